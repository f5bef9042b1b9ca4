package com.ibm.esa.trans;

import com.ibm.esa.exceptions.ESAException;
import com.ibm.esa.exceptions.XMLParsingException;
import com.ibm.esa.util.Utility;

import java.io.File;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class AccessRenewTransaction extends Transaction{

  private static final String copyr =
        "Licensed Materials - Property of IBM\n" +
        "5655-F17\n" +
        "(c) Copyright IBM Corp. 2001-2004. All rights reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use,\n" +
        "duplication or disclosure restricted by GSA\n" +
        "ADP Schedule Contract with IBM Corp.\n";

  /***
 	 * Build access code renewal transaction content format
   */
  public int build() throws Exception {

    String mname = "build";
    int rc = 0;
    if (debug) Utility.DEBUG(pgname, mname, "Build transaction started..");

    String chome = TransactionProcessing.getPropertyValue("ibmhes.data");
    // set to default directory
    System.setProperty("user.dir", chome);

    // The header is built first and the renewal element is added after it, so the element follows
    // the header in the document.
    buildXMLHeader(true);
    addAccessRenewHeader();

    String trans = xmlToStringPrettyFormat();
    if (trace) System.out.print(trans);
    String fname = "ENROLL.ACRENEW.xml";
    rc = writeXMLContent(trans, fname);
    if (debug) Utility.DEBUG(pgname, mname, "end..RC="+rc);
    return rc;
  }


	/**
 	 * Receive the SDR Responses
	 * @throws Exception
	 */
  public void receive() throws Exception {

    String mname = "recive";
    if (debug) Utility.DEBUG(pgname, mname, "start..");

    boolean append = true;

  	receiveResponse();

  	// now response file is name equal to target
  	String tfn = TransactionProcessing.getPropertyValue("ibmhes.data")
    + File.separator + TransactionProcessing.getParmValue(CONSTANT.PARM_FTP_TARGET);

  	String response = Transaction.readResponseFile(tfn);
  	InputSource isres = new InputSource(new StringReader(response));
  	// set to inventory DTD directory
  	String chome = TransactionProcessing.getPropertyValue("ibmhes.dtd");
  	// user.dir is switched to the DTD directory before parsing. build() sets it to the data
  	// directory, so each step sets the value it relies on.
  	System.setProperty("user.dir", chome);

  	parseResponse(isres);
  	isres=null;
    Transaction.doc = null;

    String logfn = TransactionProcessing.getPropertyValue("ibmhes.log") + File.separator
    							+ CONSTANT.ESA_RECEIVE_LOG;
    logResponseTr(logfn, append);
    // This sets max_rc again after logging and overwrites the value that parseResponse stored.
    TransactionProcessing.max_rc = Transaction.setRC();

  }

	/**
 	 * Receive the SDR Responses XML elements
	 * @param InputSource - response XML
	 * @throws Exception
	 */
  protected void parseResponse(InputSource res) throws Exception {

    String mname = "parseResponse";
    // default both response to FALSE
    sdr_response = false;
    hmc_response = false;
    if (debug) Utility.DEBUG(pgname, mname, "start..");
    try {
      // Build a JDOM Document from the InputSource
      SAXBuilder builder = newResponseBuilder();
      Document doc = builder.build(res);
	    Element root = doc.getRootElement();

	    // The root element name picks the header parser, and the names are compared exactly.
	    if (root.getName().equals(CONSTANT.SDR_HEADER_ROOT)) {
	    	this.parseSDRHeader(root);
	    } else if (root.getName().equals(CONSTANT.HMC_HEADER_ROOT)) {
	    	this.parseHMCHeader(root);
	    } else {
        /*
         * for unknown the response
         */
        String msg = "[ERR0006] Not supported XML response content header type";
        Utility.LOG(System.out, msg);
        // This exception is caught by the catch below, so an unknown root is logged as ERR0006 and
        // again as ERR0007 and leaves as XMLParsingException.
        throw new ESAException("NOT SUPPORTED XML RESPONSE CONTENT: ");
	    }

	    TransactionProcessing.max_rc = Transaction.setRC();

	    // Parse the content
      if (TransactionProcessing.max_rc == 0) {
    	  parseErollmentOutput(root);
      }
    } catch (Exception e){
      String msg = "[ERR0007] Failed to parse XML response content";
      Utility.LOG(System.out, msg, e);
      throw new XMLParsingException("FAILED TO PARSE XML RESPONSE CONTENT: ", e.getMessage());
    }
  }


	/**
 	 * Receive the SDR Responses XML elements
	 * @param InputSource - response XML
	 * @throws Exception
	 */
  protected void parseSDRResponse(InputSource res) throws Exception
  {

    String mname = "parseSDRResponse";
    // default HMC response to FALSE
    hmc_response = false;
    if (debug) Utility.DEBUG(pgname, mname, "start..");
    try {
      // Build a JDOM Document from the InputSource
      SAXBuilder builder = newResponseBuilder();
      Document doc = builder.build(res);
	    Element root = doc.getRootElement();
			// There is no root name check here, so any root is treated as an SDR header.
			parseSDRHeader(root);
	    TransactionProcessing.max_rc = Transaction.setRC();
	    // Parse the content
      if (TransactionProcessing.max_rc == 0) {
    	  parseErollmentOutput(root);
      }
    } catch (Exception e){
      String msg = "[ERR0013] Failed to parse XML response content";
      Utility.LOG(System.out, msg, e);
      throw new XMLParsingException("FAILED TO PARSE XML RESPONSE CONTENT: ", e.getMessage());
    }
  }

  /**
   * parseErollmentOutput
   * @param root <Element> contains details of the XML enrollment response
   */
  protected static void parseErollmentOutput(Element root) throws Exception {
    try {
      String mname = "parseErollmentOutput";
      if (debug) Utility.DEBUG(pgname, mname, "Parsing enrollment-output response started..");

      // retrieve element enrollment-output with attribute=uid and pwd
      // there will only one and only child under <sessionless-sdr-return-v2>
      Element eo = (Element)root.getChildren("enrollment-output").get(0);
      // save the elements
      String uid = eo.getAttribute("uid").getValue();
      String pwd = eo.getAttribute("pwd").getValue();

      // save ID and passowrd for later pickup by next transaction.
      TransactionProcessing.setResParmValue(CONSTANT.SDR_ENROLL_UID, uid);
      TransactionProcessing.setResParmValue(CONSTANT.SDR_ENROLL_PWD, pwd);

    } catch (Exception e){
      String msg = "[ERR0009] Failed parsing SDR XML response";
      Utility.LOG(System.out, msg, e);
      throw new ESAException("FAILED TO PARSE XML RESPONSE CONTENT: ", e.getMessage());
    }
  }




  /*
   * non-validating builder for response content that does not resolve
   * external entities
   */
  private static SAXBuilder newResponseBuilder() {
    // The builder is non-validating, and external general entities, parameter entities and the
    // external DTD are all off, so no entity or DTD named in the response is fetched.
    SAXBuilder builder = new SAXBuilder(false);
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return builder;
  }

  /*-------------------------------------------------------------------
   * XML DOM building of the access code renewal request element
   *-------------------------------------------------------------------
   */
  private void addAccessRenewHeader(){
    String mname= "addAccessRenewHeader";
    if (debug) Utility.DEBUG(pgname, mname, "start..");
    addComment("Access code renewal request");
    addElement("password-change");
  }
}
