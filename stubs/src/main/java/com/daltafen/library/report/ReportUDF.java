// Stand-in for the vendor framework's ReportUDF: the label of a code in a SystemCode code set.
package com.daltafen.library.report;

import com.daltafen.library.database.SystemCode;

public class ReportUDF {

	public String getSystemCode(String codeSet, String lang, String code) throws Exception {
		return SystemCode.getValue(codeSet, code, lang);
	}
}
