// Stand-in for the vendor framework's SendMail: an HTML mail handed to the SMTP host of the settings.
package com.daltafen.library.mail;

import com.daltafen.library.database.DbConnection;
import com.daltafen.library.utilities.MyLog;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendMail {

	private final String from;
	private final String to;
	private final String subject;
	private final String body;

	public SendMail(String unused1, String from, String to, String unused2, String subject, String body) {
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.body = body;
	}

	public void send() {
		Properties props = new Properties();
		props.put("mail.smtp.host", DbConnection.setting("mail.smtp.host"));
		props.put("mail.smtp.port", DbConnection.setting("mail.smtp.port"));
		try {
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			msg.setSubject(subject, "UTF-8");
			msg.setContent(body, "text/html; charset=UTF-8");
			Transport.send(msg);
		} catch (MessagingException e) {
			MyLog.error("Mail to " + to + " not sent: " + e.getMessage());
		}
	}
}
