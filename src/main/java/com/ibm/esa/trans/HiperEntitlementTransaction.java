/*
 * Builds an entitlement-check request for one system and reads back its reply. build appends a
 * zseries-entitlement-check element to the standard header and writes the result as
 * HIPER.LICENSE.xml. The element carries the customer number, country code and system serial taken
 * from parameters. receive reads the reply file, parses it and logs it. Parsing picks the SDR or
 * HMC header parser by root name, and only when setRC yields 0 does parseEntitlementResponse copy
 * the entitlement status into the result parameters, adding the contract end date for status "1".
 */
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

public class HiperEntitlementTransaction extends Transaction {

    private static final String copyr =
        "Licensed Materials - Property of Example Corp" +
        Utility.NL +
        "5655-F17" +
        Utility.NL +
        "(c) Copyright Example Corp. 2001-2004. All rights reserved." +
        Utility.NL+ NL +
        "US Government Users Restricted Rights - Use," +
        Utility.NL +
        "duplication or disclosure restricted by GSA" +
        Utility.NL +
        "ADP Schedule Contract with Example Corp." +
        Utility.NL;

    HiperEntitlementTransaction()  {
        super();
        pgname = "HiperEntitlementTransaction";
        DEBUG(pgname,"","created.");
    }

    public int build() throws Exception {

        String mname = "build";

        if (debug) { DEBUG(pgname,mname,"Build transaction started.."); }

        // Hiper Entitlement transaction header
        buildXMLHeader(true);
        addHiperEntitlementHeader();

        // Serializes the tree built by the two calls above, so the order buildXMLHeader, then
        // addHiperEntitlementHeader, then serialize must hold.
        String trans = xmlToStringPrettyFormat();

        if (trace) { System.out.print(trans); }
        String fname = "HIPER.LICENSE.xml";
        int rc = writeXMLContent(trans,fname);

        if (debug) { DEBUG(pgname,mname,"end.." + "RC=" + rc); }
        return rc;
    }

    public void receive() throws Exception {

        String mname = "recive";

        if (debug) { DEBUG(pgname,mname,"Recive transaction resonse started.."); }
        boolean append = true;
        // receiveResponse runs before the file read, and the reply is then read from the data
        // directory property joined with the esa.ftp.target parameter.
        receiveResponse();
        String tfn = getPropertyValue("ibmhes.data") + File.separator + getParmValue("esa.ftp.target");
        String response = readResponseFile(tfn);

        InputSource isres = new InputSource(new StringReader(response));
        // Sets the JVM-wide user.dir to the DTD directory property before parsing; it is not
        // restored afterwards, so it stays in effect for the process.
        System.setProperty("user.dir",getPropertyValue("ibmhes.dtd"));
        parseResponse(isres);
        isres=null;
        // Clears the shared doc field; parseResponse parses into a local Document, so this field
        // never held the parsed reply.
        doc = null;
        String logfn = getPropertyValue("ibmhes.log") + File.separator + "esa.receive.log";
        logResponseTr(logfn,append);
    }

    protected void parseResponse(InputSource res) throws Exception  {

        String mname = "parseResponse";
        sdr_response = false;
        hmc_response = false;

        if (debug) { DEBUG(pgname,mname,"Parsing of transaction response started.."); }

        try {
            // this one is SDR and / or HMC
            sdr_response = false;
            hmc_response = false;

            SAXBuilder builder = new SAXBuilder(false);
            // The builder is created non-validating, and these two features stop external general
            // and parameter entities from being resolved while the reply is parsed.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(res);
            Element root = doc.getRootElement();

            // The root name picks the header parser: "sessionless-sdr-return-v2" goes to
            // parseSDRHeader and "sessionless-hmc-return" goes to parseHMCHeader; any other root
            // is logged and rejected.
            if ( root.getName().equals("sessionless-sdr-return-v2")) {
                parseSDRHeader(root);
            } else if ( root.getName().equals("sessionless-hmc-return") ) {
                parseHMCHeader(root);
            } else {
                  String msg = "[ERR0006] Not supported XML response content header type";
                  LOG(System.out, msg);
                  // This ESAException is caught by the catch below and rethrown as an
                  // XMLParsingException, so callers see that type for an unsupported root too.
                  throw new ESAException("NOT SUPPORTED XML RESPONSE CONTENT: ");
            }

            // Entitlement data is read only when setRC reports 0; for any other code, the hiper
            // result parameters are not set here.
            max_rc = setRC();

            if (max_rc == 0) {
                parseEntitlementResponse(root);
            }

        } catch (Exception e) {
            String msg = "[ERR0007] Failed to parse XML response content";
            LOG(System.out,msg,e);
            // Every failure in the block leaves as XMLParsingException carrying the original
            // message.
            throw new XMLParsingException("FAILED TO PARSE XML RESPONSE CONTENT: ", e.getMessage());
        }
    }

    /**
     * Same flow as parseResponse, but it always uses parseSDRHeader whatever the root name is, and
     * it resets only hmc_response, leaving sdr_response as it was.
     */
    protected void parseSDRResponse(InputSource res) throws Exception  {

        String mname = "parseSDRResponse";
        hmc_response = false;

        if (debug) { DEBUG(pgname,mname,"Parsing of transaction response started.."); }

        try {
            // this one is SDR only
            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(res);
            Element root = doc.getRootElement();
            parseSDRHeader(root);
            max_rc = setRC();

            if (max_rc == 0) {
                parseEntitlementResponse(root);
            }
        } catch (Exception e) {
            String msg = "[ERR0013] Failed to parse XML response content";
            LOG(System.out,msg,e);
            throw new XMLParsingException("FAILED TO PARSE XML RESPONSE CONTENT: ", e.getMessage());
        }

    }

    private void addHiperEntitlementHeader() {

        String mname = "addHiperEntitlementHeader";

        if (debug) { DEBUG(pgname,mname,"start.."); }
        addComment("Hiper Entitlement transaction request");
        // Appends to the root field, so it relies on buildXMLHeader having run first in build.
        addEntitlementCheck();
    }

    private void addEntitlementCheck() {

        String mname = "addEntitlementCheck";

        if (debug) { DEBUG(pgname,mname,"Add Entitlement check element."); }

        Element entitlement_check = new Element("zseries-entitlement-check");
        entitlement_check.setAttribute("customer-number",getParmValue("esa.customer.number"));
        entitlement_check.setAttribute("country-code",getParmValue("esa.country.code"));
        entitlement_check.setAttribute("country-code-type","ISO2CH");
        entitlement_check.setAttribute("system-serial",getParmValue("esa.serial.number"));
        root.addContent(entitlement_check);
    }

    protected static void parseEntitlementResponse(Element root) throws Exception  {

        try {
            String mname = "parseEntitlementResponse";
            if (debug) { DEBUG(pgname,mname,"Parsing entitlement-response started.."); }
            // If there is no zseries-entitlement-response child, get(0) throws; a missing
            // attribute fails through the null getAttribute result. Both errors become an
            // ESAException.
            Element zer = (Element)root.getChildren("zseries-entitlement-response").get(0);
            String est = zer.getAttribute("entitlement-status").getValue();
            // A status of "1" also requires contract-end-date; for any other status,
            // hiper.contract.enddate is not written here.
            if (est.equals("1")) {   // contract end date only present for status 1
                String eed = zer.getAttribute("contract-end-date").getValue();
                setResParmValue("hiper.contract.enddate", eed);
            }
            setResParmValue("hiper.entitlement.status", est);
        } catch (Exception e) {
            String msg = "[ERR0008] Failed parsing SDR XML response";
            LOG(System.out,msg,e);
            throw new ESAException("FAILED TO PARSE XML RESPONSE CONTENT: ",e.getMessage());
        }
    }
}
