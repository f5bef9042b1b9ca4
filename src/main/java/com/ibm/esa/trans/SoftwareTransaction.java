package com.ibm.esa.trans;

import com.ibm.esa.util.Utility;

import org.jdom.Comment;
import org.jdom.Element;

/**
 * Builds the software inventory transaction as a header and a footer split at a placeholder
 * comment. writeTransaction is given both parts to write around the inventory data.
 */
public class SoftwareTransaction extends Transaction
{

private final static String copyr = "Licensed Materials - Property of IBM\n5655-F17\n(c) Copyright IBM Corp. 2001-2004. All rights reserved.\n\nUS Government Users Restricted Rights - Use,\nduplication or disclosure restricted by GSA\nADP Schedule Contract with IBM Corp.\n";

/**
 * Quote and semicolon used when getEntity writes the DTD internal subset.
 */
private static char quote = '"';
private static char semicolon = ';';

/*-----------------------------------------------------------------------------------*/
/*                     C O N S T U C T O R                                           */
/*-----------------------------------------------------------------------------------*/
 SoftwareTransaction( ) {

 pgname = "SoftwareTransaction";
 Utility.DEBUG(pgname,"", "created.");

 } // construcor

/*-----------------------------------------------------------------------------------*/
/*                     B U I L D                                                     */
/*-----------------------------------------------------------------------------------*/
 public int build() throws Exception 
 {
   String mname = "build";
   if (debug) Utility.DEBUG(pgname, mname, "Build transaction started..");
   
   buildXMLHeader(true);

   addSoftwareHeader();

   String t = xmlToStringPrettyFormat();

   //add entity to the xml document
   int  i = t.indexOf("sessionless-sdr-request-v2.dtd") + "sessionless-sdr-request-v2.dtd".length() +1;
   String xml_h1 = t.substring(0,i)+getEntity();
   // Skips the DOCTYPE's ">". getEntity supplies its own closing ">" after the internal subset.
   String xml_h2 = t.substring(i+1).trim();

   String tt = xml_h1+xml_h2;

   //split the string again in header and footer by find the placeholder tag
   i = tt.indexOf("<!--XML file transaction data place holder-->");

   //add the missing carrige returns
   String xml_h = tt.substring(0,i) + "\n";
   // The footer starts right after the placeholder, so it holds the closing inventory and root
   // tags.
   String xml_f = tt.substring(i +"<!--XML file transaction data place holder-->".length())+"\n";

   if (trace)
     System.out.println(tt);

   String ct = TransactionProcessing.getParmValue("esa.collection.type");
   // For example, a collection type of DELTA gives SOFTWARE.DELTA.xml.
   String fname = "SOFTWARE"+"."+ct+"."+"xml";
   int rc = writeTransaction(xml_h, xml_f, fname, 100);
   if (debug) Utility.DEBUG(pgname, mname, "end..RC="+rc);
   return rc;
 } // build

/*-----------------------------------------------------------------------------------*/
/*                     A D D   S O F T W A R E   H E A D E R                         */
/*-----------------------------------------------------------------------------------*/
 private void addSoftwareHeader() 
 {
   String mname = "addSoftwareHeader";
   if (debug) Utility.DEBUG(pgname, mname, "start..");

   addComment("Software Inventory transaction header");
   addInventory();

 } // addSoftware header
 
 private void addInventory() 
 {
   String mname = "addInventory";
   if (debug) Utility.DEBUG(pgname, mname, "Add inventory elements.");

   // Add the inventory element
   Element inventory = new Element("inventory");
   String ct = TransactionProcessing.getParmValue("esa.collection.type");
   inventory.setAttribute("date-collected",
       TransactionProcessing.getParmValue("esa.collection.time"));
   // The match is case-sensitive. A null collection type throws NullPointerException, and any
   // value other than DELTA or INITIAL is reported as CUSTOMER-REQUEST.
   if (ct.equals("DELTA"))
   {
     //if delta transaction
     inventory.setAttribute("is-delta","TRUE");
   }
   else
   {
     inventory.setAttribute("is-delta","FALSE");
     if (ct.equals("INITIAL")) {
       inventory.setAttribute("nondelta-reason", "INITIAL");
     }
     else {
       inventory.setAttribute("nondelta-reason", "CUSTOMER-REQUEST");
     }
   }

   //add the placeholder comment for the transaction data
   Comment c= new Comment("XML file transaction data place holder");
   inventory.addContent(c);
   root.addContent(inventory);
 } // addinventory

 /**
 * Method get the Software entity in String format
 * @return String entity data
 */
 private static String getEntity(){
	// Internal DTD subset that declares the S390-inventory-v2 parameter entity and expands it. The
	// final ">" closes the DOCTYPE that build cut open.
	StringBuffer sb = new StringBuffer();
 	sb.append("\n");
 	sb.append("[ ").append("\n");  		
 	sb.append("<!ENTITY % S390-inventory-v2 SYSTEM ").append(quote).append("S390-inventory-v2.dtd").append(quote).append(">").append("\n");	
 	sb.append(" %S390-inventory-v2").append(semicolon).append("\n");	
 	sb.append("]").append("\n");
 	sb.append(">").append("\n");
 	return (sb.toString());	
 	
 } // getEntity

} // class SoftwareTransaction
