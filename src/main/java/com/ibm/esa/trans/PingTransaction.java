/*
 * Builds a minimal connectivity request and writes it as PING.xml. Unlike the other requests,
 * buildPingHeader creates its own root, DOCTYPE and document instead of calling buildXMLHeader. It
 * then adds a comment and an empty ping element before build serializes and writes the tree.
 */
package com.ibm.esa.trans;

import com.ibm.esa.util.Utility;

import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

public class PingTransaction extends Transaction {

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

        PingTransaction()  {
            super();
            pgname = "PingTransaction";
            DEBUG(pgname,"","created.");
        }

    public int build() throws Exception  {

        String mname = "build";

        if (debug) { DEBUG(pgname,mname,"start.."); }
        // ping header
        buildPingHeader();
        String trans = xmlToStringPrettyFormat();
        if(trace) { System.out.print(trans); }
        String fname = "PING.xml";
        // The result of writeXMLContent is returned as build's return code.
        int rc = writeXMLContent(trans,fname);

        if (debug) { DEBUG(pgname,mname,"end.." + "RC=" + rc); }
        return rc;
    }

    // ping header
    private void buildPingHeader() {

        String mname = "buildPingHeader";
        if (debug) { DEBUG(pgname,mname,"start.."); }
        // ping transaction header
        root = new Element("sessionless-sdr-request-v2");
        type = new DocType("sessionless-sdr-request-v2", "sessionless-sdr-request-v2.dtd");
        doc = new Document(root, type);

        // Application header
        Comment comment = new Comment("Ping connection request");
        root.addContent(comment);

        // Application data
        Element ping = new Element("ping");
        root.addContent(ping);
        if (debug) { DEBUG(pgname,mname,"end.."); }
    }
}
