package com.ibm.esa.trans;

import com.ibm.esa.util.Utility;

/**
 * <p>
 * Verify transaction
 * </p>
 */
public class VerifyTransaction extends com.ibm.esa.trans.Transaction {
	
	private static final String copyr = 
	    "Licensed Materials - Property of Sample Vendor\n" +
	    "5655-F17\n" +
	    "(c) Copyright Sample Vendor 2001-2004. All rights reserved.\n" +
	    "\n" +
        "US Government Users Restricted Rights - Use,\n" +
        "duplication or disclosure restricted by GSA\n" +
        "ADP Schedule Contract with Sample Vendor.\n";
	
	/**
	 * Package-private, so only code in this package can create it.
	 */
	VerifyTransaction() {	
		// Set program name, pgname is declared on class Transaction 
		pgname = "VerifyTransaction";		
		Utility.DEBUG(pgname, "", "created.");
	}
	
	/**
	 * Build method
	 * @return returned code
	 * @throws Exception
	 */	
	public int build() throws Exception{

		String mname = "build";
		if (debug) { 
		  Utility.DEBUG(pgname, mname, "Build transaction started..");
		}
		int rc=0;
	
		if (debug) { 
		  Utility.DEBUG(pgname, mname, "buld XML content");
		}			
		// build header elements for document
		super.buildXMLHeader(true);
		addVerifyHeader();
		
		String trans = xmlToStringPrettyFormat();
		if (debug) { 
		  Utility.DEBUG(pgname, mname, "write Verfy XML content");
		}		
		if (trace) { 
			System.out.print(trans);		  
		}			
		// write content to file
		String fname="VERIFY.xml";
		// The returned rc is the result of writing VERIFY.xml.
		rc = super.writeXMLContent(trans, fname);	
		
		// return rc
		if (debug) { 
		  Utility.DEBUG(pgname, mname, "end..RC="+rc);
		}
		return rc;
	}
	
	private void addVerifyHeader() {
		
		String mname = "buildVerifyHeader";
		if (debug) { 
		  Utility.DEBUG(pgname, mname, "start..");
		}
		
		addComment("Verify connection request");
		//ADD all header elements
		
		addElement("download-menu");	
		
		// end header elements
	
		return;
	}
}
