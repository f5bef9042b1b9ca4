package com.ibm.esa.trans;

import com.ibm.esa.util.Utility;

/**
 * This class contains methods to support Enrollment Update Transaction processing.
 */
public class EnrollmentUpdateTransaction extends Transaction {
  private static final String copyr =
   "Licensed Materials - Property of IBM\n"
  +"5655-F17\n"
  +"(c) Copyright IBM Corp. 2001-2004. All rights reserved.\n"
  +"\n"
  +"US Government Users Restricted Rights - Use,\n"
  +"duplication or disclosure restricted by GSA\n"
  +"ADP Schedule Contract with IBM Corp.\n";

// constructor
  EnrollmentUpdateTransaction() {
    pgname = "EnrollmentUpdateTransaction";
    Utility.DEBUG(pgname, "", "created.");
  }
  
/** 
 * Build the Enrollment Update XML file. 
 * 
 * @return rc
 */
  public int build() 
  throws Exception {
    String mname = "build";
    if (debug) {
      Utility.DEBUG(pgname, mname, "start..");
    }

    // build the XML header and its associated processing instruction section
    buildXMLHeader(true);
    
    // Add the transaction header information to the XML
    addEnrollmentUpdateHeader();
    
    // format the XML
    String t = xmlToStringPrettyFormat();
    
    //
    // Write Enrollment Update transaction XML file
    //

    int i = t.indexOf("<!--XML file transaction data place holder-->");
    // If the placeholder is absent, indexOf returns -1 and substring throws.
    String xml_h = t.substring(0,i).trim() + "\n";
    String xml_f = t.substring(i + "<!--XML file transaction data place holder-->".length()).trim() + "\n";
    // The file name is fixed, and user.dir is not changed here, so it keeps whatever value earlier
    // code set.
    String fname = "ENROLL.UPDATE" + "."
    +"xml";
    int rc=writeTransaction(xml_h,xml_f,fname,300);
    if (debug) {
      Utility.DEBUG(pgname, mname, "end..RC=" + rc);
    }
    return rc;
  }
  
/**
 * Add transaction header 
 * 
 * 
 */
 private void addEnrollmentUpdateHeader() {
    String mname = "addEnrollmentUpdateHeader";
    if (debug) {
      Utility.DEBUG(pgname, mname, "start..");
    }
    
    // This comment must precede the placeholder so that it falls in the header part.
    addComment("Enrollment Update transaction");
    
    // add a place holder comment so the XML data can later be positioned properly within this header
    addComment("XML file transaction data place holder");
  } // End of addEnrollmentUpdateHeader() 

} //End of EnrollmentUpdateTransaction()
