/*
 * Builds a PM390 data-upload request. It adds a generic-data element named PM390-DATA with the
 * input file's size and two processing parms, the collection time and the company name. An
 * internal DTD subset declaring the matching unparsed entity is spliced into the DOCTYPE, and the
 * result is written as PM390.xml.
 */
package com.ibm.esa.trans;

import com.ibm.esa.util.Utility;

import org.jdom.Element;

public class PM390Transaction extends Transaction {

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

    private static char quote = '"';

    PM390Transaction()  {
        super();
        pgname = "PM390Transaction";
        DEBUG(pgname,"","created.");
    }

    public int build() throws Exception {

        String mname = "build";

        if (debug) { DEBUG(pgname,mname,"Build transaction started.."); }
        int i;
        String t;

        // create standard sdr header
        buildXMLHeader(true);
        // pm390 transaction header
        addPM390Header(getParmValue("esa.transaction.file"));

        t = xmlToStringPrettyFormat();
        // i points one past the closing quote of the 30-character DTD name, the DOCTYPE's '>' at i
        // is dropped, and getEntity supplies the bracketed subset ending in '>'. Here a newline
        // follows the subset and the remainder is trimmed before joining.
        i = t.indexOf("sessionless-sdr-request-v2.dtd") + "sessionless-sdr-request-v2.dtd".length() + 1;
        String xml_h1 = t.substring(0,i) + getEntity() + NL;
        String xml_h2 = t.substring(i+1).trim();
        String tt = xml_h1 + xml_h2 + NL;

        if(trace) { System.out.print(tt); }
        String fname = "PM390.xml";
        int rc = writeTransaction(tt,fname,1028);

        if (debug) { DEBUG(pgname,mname,"end.." + "RC=" + rc); }
        return rc;
    }

    // add PM390 header
    private void addPM390Header(String fname) throws Exception {

        String mname = "addPM390Header";

        if (debug) { DEBUG(pgname,mname,"start.."); }
        addComment("PM390 transaction header");
        String datasize = Long.toString(determineFileSize(fname));
        addGenericData("PM390-DATA",datasize);
        // The collection time from esa.collection.time goes through formatDate before becoming the
        // TIMESTAMP value.
        addProcessingParm("date-collected", "TIMESTAMP", formatDate(getParmValue("esa.collection.time")));
        addProcessingParm("customer-name", "CHAR", getParmValue("esa.company.name"));
        // addGenericData has to run before addProcessingParm, since each parm is added to the
        // current generic_data, which is then attached to root.
        root.addContent(generic_data);
    }

    private static String getEntity() {

        StringBuffer sb = new StringBuffer();
        sb.append(NL);
        sb.append("[ ").append(NL);
        // The entity name matches the name attribute set on generic-data in addPM390Header.
        sb.append("<!ENTITY PM390-DATA SYSTEM " + quote + quote + " NDATA PM390>").append(NL);
        sb.append("<!NOTATION PM390 SYSTEM " + quote + quote + ">").append(NL);
        sb.append("]").append(NL);
        sb.append(">");
        return sb.toString();
    }

    protected void addGenericData(String name, String datasize) {

        // Each call replaces the shared generic_data field with a new, unattached element.
        generic_data = new Element("generic-data");
        generic_data.setAttribute("external","TRUE");
        generic_data.setAttribute("name",name);
        generic_data.setAttribute("length",datasize);
    }

    protected void addProcessingParm(String name, String type, String value) {

        Element processing_parm = new Element("processing-parm");
        processing_parm.setAttribute("name",name);
        processing_parm.setAttribute("type",type);
        processing_parm.setAttribute("value",value);
        generic_data.addContent(processing_parm);
    }
}
