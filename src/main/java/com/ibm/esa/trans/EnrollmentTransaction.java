/*
 * Builds an enrollment request XML file and processes the enrollment response. build creates a
 * document rooted at sessionless-sdr-request-v2 that holds a placeholder comment, splits its
 * formatted text at that comment, and passes both halves to writeTransaction. receive reads the
 * downloaded response, parses it, logs it and records the return code in
 * TransactionProcessing.max_rc. Parsing dispatches on the root element name, and when setRC yields
 * zero it copies the enrollment-output attributes into response parameters.
 */
package com.ibm.esa.trans;

import com.ibm.esa.exceptions.ESAException;
import com.ibm.esa.exceptions.XMLParsingException;
import com.ibm.esa.util.Utility;

import java.io.File;
import java.io.StringReader;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * This class contains methods to support EnrollmentTransaction processing.
 */
public class EnrollmentTransaction extends Transaction {
  private static final String copyr =
   "Licensed Materials - Property of IBM\n"
  +"5655-F17\n"
  +"(c) Copyright IBM Corp. 2001-2004. All rights reserved.\n"
  +"\n"
  +"US Government Users Restricted Rights - Use,\n"
  +"duplication or disclosure restricted by GSA\n"
  +"ADP Schedule Contract with IBM Corp.\n";

// constructor
  EnrollmentTransaction() {
    pgname = "EnrollmentTransaction";
    Utility.DEBUG(pgname, "", "created.");
  }
  
/** 
 * This method builds an Enrollment XML file. 
 * 
 * @return rc
 * 
 */
  public int build() 
  throws Exception {
    String mname = "build";
    if (debug) {
      Utility.DEBUG(pgname, mname, "start..");
    }
    
    // build the XML header and its associated processing instruction section
    buildXMLHeader();
    
    // format the XML
    String t = xmlToStringPrettyFormat();
    
    // create transaction XML file
    int i = t.indexOf("<!--XML file transaction data place holder-->");
    // xml_h is the text before the placeholder comment and xml_f the text after it, each trimmed
    // and given a newline. buildXMLHeader must have added the placeholder; otherwise indexOf
    // returns -1 and substring throws.
    String xml_h = t.substring(0,i).trim() + "\n";
    String xml_f = t.substring(i + "<!--XML file transaction data place holder-->".length()).trim() + "\n";
    // For example, data type X and collection type HARDWARE give the name X.HARDWARE.xml.
    String fname = TransactionProcessing.getParmValue("esa.data.type") + "." 
    +TransactionProcessing.getParmValue("esa.collection.type")+"."
    +"xml"; 
    System.setProperty("user.dir", TransactionProcessing.getPropertyValue("ibmhes.data"));
    int rc=writeTransaction(xml_h,xml_f,fname,300);
    if (debug) {
      Utility.DEBUG(pgname, mname, "end..RC=" + rc);
    }
    return rc;
  }
  
/**
 * This method receives Enrollment XML response file from IBM. 
 * 
 * 
 */ 
  public void receive() 
  throws Exception {
    String mname = "recive";
    if (debug) {
      Utility.DEBUG(pgname, mname, "start..");
    }
    boolean append = true;
    // receive the enroll response xml
    receiveResponse();
    // The response file is looked up as the ibmhes.data directory joined with the esa.ftp.target
    // file name.
    String tfn = TransactionProcessing.getPropertyValue("ibmhes.data") + File.separator
          + TransactionProcessing.getParmValue("esa.ftp.target");
    String response=readResponseFile(tfn);
    InputSource isres = new InputSource( new StringReader(response) );
    System.setProperty("user.dir", TransactionProcessing.getPropertyValue("ibmhes.dtd"));
    parseResponse(isres);
    isres=null;
    doc = null;  
    String logfn = TransactionProcessing.getPropertyValue("ibmhes.log")
                 + File.separator +"esa.receive.log";
    logResponseTr(logfn,append);
    
    // The return code is taken again from setRC after logging, replacing the value parseResponse
    // stored.
    TransactionProcessing.max_rc=setRC();
  } 
  
/**
 * Parse the enroll return XML response
 * 
 * 
 */ 

  protected void parseResponse(InputSource res)
  throws Exception {
    // Both response flags are cleared before either header parser runs, so state from an earlier
    // response does not carry over.
    sdr_response=false;
    hmc_response=false;
    try {
      String mname = "parseResponse";
      if (debug) {
        Utility.DEBUG(pgname, mname, "start..");
      }
      sdr_response=false;
      hmc_response=false;
      // The builder does not validate, and external general entities are switched off, so entity
      // references in the response are not expanded from outside resources.
      SAXBuilder builder = new SAXBuilder(false);
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
  
      // build the JDOM document tree from the response
      Document doc = builder.build(res);

      Element root = doc.getRootElement();
      
      // Only these two root names are accepted. Any other root throws ESAException, which the
      // catch below wraps again as XMLParsingException.
      if ( root.getName().equals("sessionless-sdr-return-v2") ) {
        parseSDRHeader(root);
      }
      else if ( root.getName().equals("sessionless-hmc-return") ) {
        parseHMCHeader(root);
      }
      else {
        String msg = "[ERR0006] Not supported XML response content header type";
        Utility.LOG(System.out, msg);
        throw new ESAException("NOT SUPPORTED XML RESPONSE CONTENT: ");
      }
      
      //
      // If success, parseoutput section
      //
      
      TransactionProcessing.max_rc=setRC();
      // The enrollment output is read only when the header produced return code 0.
      if (TransactionProcessing.max_rc==0)
        parseErollmentOutput(root);
    
    }
    catch (Exception e) {
        // Every failure in the block, including the ESAException for an unsupported root, leaves
        // as an XMLParsingException that carries only the original message.
        String msg = "[ERR0007] Failed to parse XML response content";
        Utility.LOG(System.out, msg, e);
        throw new XMLParsingException("FAILED TO PARSE XML RESPONSE CONTENT: ", e.getMessage() ); 
    }  
  }

  /**
  * Parse the enroll return XML response
  * 
  * 
  */ 

  protected void parseSDRResponse(InputSource res)
  throws Exception {
    // Unlike parseResponse, this variant assumes an SDR root without checking its name and clears
    // only hmc_response.
    String mname = "parseSDRResponse";
    hmc_response=false;
    if (debug) {
      Utility.DEBUG(pgname, mname, "start..");
    }
    try {
      SAXBuilder builder = new SAXBuilder(false);
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      Document doc = builder.build(res);
      Element root = doc.getRootElement();
      //
      // parseHeader section
      //
      parseSDRHeader(root);
      
      //
      // If success, parseoutput section
      //
      
      TransactionProcessing.max_rc=setRC();
      if (TransactionProcessing.max_rc==0) {
        parseErollmentOutput(root);
      }
    }
    catch (Exception e) {
      String msg = "[ERR0013] Failed to parse XML response content";
      Utility.LOG(System.out, msg, e);
      throw new XMLParsingException("FAILED TO PARSE XML RESPONSE CONTENT: ", e.getMessage());
    }
    // end of parseSDRResponse()  
  }  
  
  /**
   * Reads the first enrollment-output child. A missing child makes get(0) throw, and a missing uid
   * or pwd attribute makes getAttribute return null. Either failure is reported as ESAException.
   */
  protected static void parseErollmentOutput(Element root) 
  throws Exception {
    // content attributes
    String uid = null;
    String pwd = null;
    String groupid=null;
    try {
      String mname = "parseErollmentOutput";
      if (debug) {
        Utility.DEBUG(pgname, mname, "Parsing enrollment-output response started..");
      }
      Element eo = (Element) root.getChildren("enrollment-output").get(0);
      //
      // get mandatory attributes
      //
      uid = eo.getAttribute("uid").getValue();
      pwd = eo.getAttribute("pwd").getValue();
      // put the uid and pwd on the response parameters
      TransactionProcessing.setResParmValue("sdr.enroll.uid", uid);
      TransactionProcessing.setResParmValue("sdr.enroll.pwd", pwd);
      //customer data type section
      String ct =TransactionProcessing.getParmValue("esa.collection.type");
      // The group id attribute is required and stored only when the collection type is exactly
      // HARDWARE.
      if(ct.equals("HARDWARE") ) {
        if (debug) {        
          Utility.DEBUG(pgname, mname,"Parsing IBM system group-id");
        }
         groupid = eo.getAttribute("ibm-system-groupid").getValue();
        TransactionProcessing.setResParmValue("sdr.enroll.ibm.system.groupid", groupid);
    }
      return;
    }    
    catch (Exception e) {
      String msg = "[ERR0008] Failed parsing SDR XML response";
      Utility.LOG(System.out, msg, e);
      throw new ESAException("FAILED TO PARSE XML RESPONSE CONTENT: ", e.getMessage() );   
    }
  } 
  
  /**
   * This method builds the XML header. 
   * 
   */
    protected void buildXMLHeader() {
      String mname = "buildXMLHeader()";
      if (debug) {
        Utility.DEBUG(pgname, mname, "start..");
      }
      // DOCTYPE statement
      root = new Element("sessionless-sdr-request-v2");
      // The placeholder comment is added after the descriptive comment, so build's split leaves
      // that comment in the header half.
      type = new DocType("sessionless-sdr-request-v2", "sessionless-sdr-request-v2.dtd");
      doc = new Document(root, type);
      
      addComment("Enrollment transaction");

      // add a place holder comment so the XML data can later be positioned properly within this header
      addComment("XML file transaction data place holder");
    }

} //End of EnrollmentTransaction()
