/*
 * Builds a report-upload request that describes an external data file. build adds a generic-data
 * element named HIPE390-DATA whose length is the file's size and whose processing-parm children
 * carry the collection time and customer details. It then serializes the tree, splices an internal
 * DTD subset declaring the matching unparsed entity into the DOCTYPE, and writes HIPER.REPORT.xml.
 * addGenericData must run before addProcessingParm, since each parm is added to whatever
 * generic_data currently holds.
 */
package com.ibm.esa.trans;

import com.ibm.esa.util.Utility;

import org.jdom.Element;

public class HiperReportTransaction extends Transaction {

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

    HiperReportTransaction() {
        super();
        pgname = "HiperReportTransaction";
        DEBUG(pgname,"","created.");
    }

    public int build() throws Exception {

        String mname = "build";

        if (debug) { DEBUG(pgname,mname,"Build transaction started.."); }
        int i;
        String t;

        // Hiper Analyzer data upload transaction header
        buildXMLHeader(true);
        addHiperReportHeader(getParmValue("esa.transaction.file"));

        t = xmlToStringPrettyFormat();
        // With the DTD name found at k, i = k + 30 + 1, one past its closing quote; the DOCTYPE's
        // '>' at i is skipped by substring(i+1) and replaced by the '>' that getEntity ends with.
        // This relies on the serialized DOCTYPE ending in the quoted DTD name followed directly by
        // '>'.
        i = t.indexOf("sessionless-sdr-request-v2.dtd") + "sessionless-sdr-request-v2.dtd".length() + 1;
        String xml_h1 = t.substring(0,i) + getEntity();
        String xml_h2 = t.substring(i+1);
        String tt = xml_h1 + xml_h2.trim() + NL;

        if(trace) { System.out.print(tt); }
        String fname = "HIPER.REPORT.xml";
        int rc = writeTransaction(tt,fname,100);

        if (debug) { DEBUG(pgname,mname,"end.." + "RC=" + rc); }
        return rc;
    }

    protected void addGenericData(String name, String datasize) {

        // Replaces any previous generic_data, so each call starts a fresh element; it is not
        // attached to root until addHiperReportHeader does so.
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

    // add Hiper Report header
    private void addHiperReportHeader(String fname) throws Exception {

        String mname = "addHiperEntitlementHeader";

        if (debug) { DEBUG(pgname,mname,"start.."); }
        addComment("Hiper Report transaction");
        // The length attribute is the value from determineFileSize as a decimal string; for
        // example, 4096 gives "4096".
        String datasize = Long.toString(determineFileSize(fname));
        if (debug) { DEBUG(pgname,mname,"data size.." + datasize); }
        addGenericData("HIPE390-DATA",datasize);
        addProcessingParm("date-collected", "TIMESTAMP", formatDate(getParmValue("esa.collection.time")));
        addProcessingParm("customer-name", "CHAR", getParmValue("esa.company.name"));
        addProcessingParm("customer-email", "CHAR", getParmValue("esa.customer.email"));
        addProcessingParm("customer-number", "CHAR", getParmValue("esa.customer.number"));
        addProcessingParm("country-code", "CHAR", getParmValue("esa.country.code"));
        addProcessingParm("country-code-type", "CHAR", "ISO2CH");

        root.addContent(generic_data);
    }

    private static String getEntity() {

        StringBuffer sb = new StringBuffer();
        sb.append(NL);
        sb.append("[ ").append(NL);
        // The entity name matches the name given to generic-data, and the entity refers to the
        // HIPE390 notation declared on the next line.
        sb.append("<!ENTITY HIPE390-DATA SYSTEM " + quote + quote + " NDATA HIPE390>").append(NL);
        sb.append("<!NOTATION HIPE390 SYSTEM " + quote + quote + ">").append(NL);
        sb.append("]").append(NL);
        sb.append(">");
        return sb.toString();
    }
}
