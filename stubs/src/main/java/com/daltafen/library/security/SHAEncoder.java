// Stand-in for the vendor framework's SHAEncoder: the hex SHA-256 digest of a text.
package com.daltafen.library.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class SHAEncoder {

	public String createDigest(String plain) throws NoSuchAlgorithmException {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8)));
	}
}
