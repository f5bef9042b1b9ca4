/*
 * Prepares a hardware data upload made of an XML descriptor and a zip file. build zips the
 * transaction file unless the ibmhes.hwdata.zipped property is TRUE. It then measures the zip and
 * writes HARDWARE.xml, whose document type gains an internal subset declaring an unparsed entity
 * and whose generic-data element names that entity and gives the zip's byte length.
 * writeDataToURLC sends the XML lines followed by the raw zip bytes over an HTTP connection, while
 * send uploads a file by FTP and logs the result. The static entityName is set in
 * addHWRawErdHeader and read by getEntity, so the header must be built before the entity text.
 * Failures raise TransactionProcessing.max_rc to 12.
 */
package com.ibm.esa.trans;

import com.ibm.esa.exceptions.ESAException;
import com.ibm.esa.exceptions.FTPException;
import com.ibm.esa.exceptions.FTPLoginException;
import com.ibm.esa.exceptions.FileInAccessibleException;
import com.ibm.esa.exceptions.FileNotFoundException;
import com.ibm.esa.network.FTPObject;
import com.ibm.esa.util.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom.Element;

/**
 * This class contains methods to support HW390Transaction processing.
 */
public class HW390Transaction extends Transaction {
  private static final String copyr = "Licensed Materials - Property of IBM\n"
	  +"5655-F17\n"
	  +"(c) Copyright IBM Corp. 2001-2004. All rights reserved.\n"
	  +"\n"
	  +"US Government Users Restricted Rights - Use,\n"
	  +"duplication or disclosure restricted by GSA\n"
	  +"ADP Schedule Contract with IBM Corp.\n";

  /**
   * The double quote, used to write the empty quoted system literals in getEntity.
   */
  private static char quote = '"';
  /**
   * Holds OS390HW_ followed by the esa.system.groupid parameter once addHWRawErdHeader has run,
   * and null before that.
   */
  protected static String entityName=null;
// constructor
  HW390Transaction() {
    pgname = "HW390Transaction";
    Utility.DEBUG(pgname, "", "created.");
  }
  
/**
 * This method builds both a XML file and a compressed zip file for transmission to IBM. 
 * 
 * @return rc  
 * 
 */
  public int build() 
  throws Exception {
    String mname = "build";
    int rc = 0;
    boolean hwdata_zipped=false;
    if (debug) {
      Utility.DEBUG(pgname, mname, "entity name:"+ entityName);
    }
    String hwtest=TransactionProcessing.getPropertyValue("ibmhes.hwdata.zipped");
    if (debug) {
      Utility.DEBUG(pgname, mname, "hwtest:"+ hwtest);
    }
    // The comparison is exact and case-sensitive, so any value other than TRUE causes a new zip to
    // be built.
    if(hwtest.equals("TRUE") )
      hwdata_zipped=true;
    // For example, data type X gives X.zip. writeDataToURLC derives the same name again, so both
    // places must stay in step.
    String fzip = TransactionProcessing.getParmValue("esa.data.type") + "." + "zip";
    
    if (!hwdata_zipped) {
      // input is not a zip file, create the zip file
      String ferep = TransactionProcessing.getParmValue("esa.transaction.file");
      doCreateZipFile( ferep, fzip);
    }
    // build the XML header and its associated processing instruction section
    buildXMLHeader(true);
   
    // This call needs the root element from buildXMLHeader and an existing zip, because it
    // measures the zip's size.
    addHWRawErdHeader(fzip);
    // format the header
    String t  = xmlToStringPrettyFormat();
    
    //
    // Write transaction XML file
    //
    
    // insert the entity declarations right after the DTD name
    int i = t.indexOf("sessionless-sdr-request-v2.dtd") +
            "sessionless-sdr-request-v2.dtd".length() + 1;
    
    // The split keeps the character right after the DTD name and drops the next one. getEntity's
    // subset and closing > take the place of the dropped character.
    String xml_h1 = t.substring(0, i) + getEntity() + "\n";	
    String xml_h2 = t.substring(i+1).trim();
    String tt     = xml_h1 + xml_h2 + "\n"; 
    if (trace)  System.out.print(tt);
    String fxml  =  "HARDWARE.xml";	
    // This calls the two-argument overload below, which writes the whole text as one file.
    rc = writeTransaction( tt ,fxml);
    if (debug) {
      Utility.DEBUG(pgname, mname, "end..RC=" + rc);
    }
    return rc;
  } // End of build() 

/**
 * Add group portion of transaction  
 * 
 * @param fzip compressed file name
 */
  private void addHWRawErdHeader(String fzip) 
  throws Exception {
    String mname = "addHWRawErdHeader";
    if (debug) {
      Utility.DEBUG(pgname, mname, "start..");
    }
    
    if (debug) {
      Utility.DEBUG(pgname, mname, "Build transaction started..");
    }

    entityName = "OS390HW_" +TransactionProcessing.getParmValue("esa.system.groupid");
    //Create transaction header 
    addComment("HW390 Transaction header");
    // determine file size
    String datasize = Long.toString(determineFileSize(fzip));
    addGenericData(entityName,datasize);
    
    // Add the generic-data element created above to the XML.
    root.addContent(generic_data);
    
  } // End of addHWRawErdHeader() 


  /**
   * Counts the file's bytes by reading it one byte at a time. A missing file is rethrown as the
   * esa FileNotFoundException. Any other IOException is only logged in debug mode, and the count
   * reached so far is returned.
   */
  protected long determineFileSize(String fname) 
  throws FileInAccessibleException, FileNotFoundException {
     String mname = "determineFileSize";
     if (debug) {
       Utility.DEBUG(pgname, mname, "start....");
     }
    
     long totalBytes = 0;
     InputStream brin = null;
     String msg;
     try {
       File file = new File(fname);
       File rootfile = file.getAbsoluteFile();
       // Open file to read contents
       brin = new BufferedInputStream(new FileInputStream(rootfile));
       int i = 0;
       // Read the entire file, counting its bytes
       while ((i = brin.read()) != -1) {
         totalBytes++;
       }
      
     } 
     catch (java.io.FileNotFoundException e) {
       if (debug) { Utility.DEBUG(pgname, mname, "Caught File Not Found Exception. Message = " + e.getMessage()); }
       throw new FileNotFoundException("Catch FileNotFound Exception:" + e.getMessage(), e.getMessage());
     }
     catch (IOException e) {
       if (debug) { Utility.DEBUG(pgname, mname, "Caught Security Exception. Message = " + e.getMessage()); }
     }
     finally {
       // A failure to close the stream is only logged and does not change the returned size.
       if (brin != null) {
         try {
           brin.close();
         } 
         catch (IOException e2) {
           msg = "[ERR0023]  failed to close input file: " + fname;
           Utility.LOG(System.out, msg, e2);
         }
       }
     } // End of try-finally 
     if (debug) { Utility.DEBUG(pgname, mname, "Total Bytes = " + totalBytes ); }
     return totalBytes;
  } // End of determineFileSize

/**
 * Build local entity for XML FILE 
 * 
 * @return entity and notation declarations
 */
  private static String getEntity() { 
    // For example, entityName OS390HW_G1 yields "[", an ENTITY declaration of OS390HW_G1 with an
    // empty SYSTEM literal and NDATA SA390RawErd, a matching NOTATION declaration, "]" and ">",
    // each on its own line.
    StringBuffer sb = new StringBuffer();
    sb.append("\n");
    sb.append( "[ " ).append("\n");
    sb.append( "<!ENTITY " + entityName + " SYSTEM "+quote+quote+" NDATA SA390RawErd>" ).append("\n");
    sb.append( "<!NOTATION SA390RawErd SYSTEM "+quote+quote+">" ).append("\n");
    sb.append( "]").append("\n");
    sb.append( ">" );
    return sb.toString();
  } // End of getEntity 

  /**
   * Replaces the inherited generic_data element. Its name attribute must equal the entity declared
   * by getEntity, and its length is the zip's byte count.
   */
  protected void addGenericData(String ename, String datasize) {
    generic_data = new Element("generic-data");
    generic_data.setAttribute("external", "TRUE");
    generic_data.setAttribute("name", ename);
    generic_data.setAttribute("length", datasize);
  } // End of addGenericData()

/**
 * Build raw physical config data transmit file 
 * 
 * 
 * @param xmlheader
 * @param xmlFile 
 *  
 * @return rc 
 * 
 */
  protected int writeTransaction(String xmlheader,String xmlFile) 
  throws Exception {
    // Removes any existing file first, then writes the header's bytes in the platform default
    // charset. A write failure raises max_rc to at least 12 and throws ESAException. A close
    // failure is logged and reported as return code 12.
    String mname = "writeTransaction:";
    FileInputStream in=null;
    FileOutputStream out=null;
    int rc = 0;
    if (debug) {
      Utility.DEBUG(pgname, mname, "start..");
    }
    File file  = new File(xmlFile);
    File rootfile = file.getAbsoluteFile();
    if (debug) {
      Utility.DEBUG(pgname, mname, "output file.." + rootfile.getAbsolutePath() );
    }
    // delete it in case it exists
    Utility.fileRemove(rootfile.getAbsolutePath());  
    try {
      out = new FileOutputStream(rootfile);
      out.write(xmlheader.getBytes());
      out.close();
    } 
    catch (IOException e) {
      Utility.LOG(System.out, "[ERR00021] FAILED TO WRITE TRANSACTION FILE: "+ rootfile.getAbsolutePath(), e);
      rc = 12;
      // max_rc is only ever raised here, never lowered.
      if (rc > TransactionProcessing.max_rc) {
        TransactionProcessing.max_rc = rc;
      }
      throw new ESAException(e.getMessage());    
    }
    finally {
      if (out != null)
       try {
       out.close();
     } 
     catch (Exception e) {
       Utility.LOG(System.out,"[ERR0022] FAILED TO CLOSE TRANSACTION FILE: "+ rootfile.getAbsolutePath(), e);
       rc = 12;
       if (rc > TransactionProcessing.max_rc) {
           TransactionProcessing.max_rc = rc;
       }
     } 
   }
   if (debug) {
     Utility.DEBUG(pgname, mname, "end..");
   }
   return rc;
 }
 
 /**
  * Deletes any earlier zip and writes a single entry named after the input file's base name,
  * copying the data in 1024-byte chunks.
  */
 private static void doCreateZipFile(String efile, String zfile) 
 throws Exception {
   final String mname = "doCreateZipFile:";
  
   if (debug) { 
     Utility.DEBUG(pgname, mname, "start..");
   } 
   File file  = new File(zfile);
   File zipfile = file.getAbsoluteFile();
   if (debug) { 
     Utility.DEBUG(pgname, mname, "output archive zip file.." + zipfile.getAbsolutePath() ); 
   }
   file  = new File(efile);
   File erepfile = file.getAbsoluteFile();

   byte[] buf = new byte[1024];
   FileInputStream in;
   int len = 0;

   try {
     Utility.fileRemove(zipfile.getAbsolutePath());
     in = new FileInputStream(erepfile);
     if (debug) { 
       Utility.DEBUG(pgname, mname, "adding input erep file.." + erepfile.getAbsolutePath() ); 
     }
     ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile));

     out.putNextEntry(new ZipEntry(erepfile.getName()));
 
     while ((len = in.read(buf)) > 0) {
       out.write(buf, 0, len);
     }

     out.closeEntry();
     in.close();
     out.close();   
   } 
   catch (IOException e) {
     int rc = 12;
     if (rc > TransactionProcessing.max_rc) {
       TransactionProcessing.max_rc = rc;
     }
     Utility.LOG(System.out, "[ERR00021] FAILED TO CREATE ZIP FILE: ", e);
     throw new ESAException(e.getMessage());
   }
 }   
 

  /**
   * The XML is read line by line in the default charset and written as UTF-8 with each line ending
   * in a newline. The zip bytes then go to the same output stream unchanged.
   */
  protected void writeDataToURLC(HttpURLConnection urlc, String fxml)
  throws IOException {
    final String mname = "writeDataToURLC";
    if (debug) { 
      Utility.DEBUG(pgname, mname, "start..");
    }  
    // Open an input stream for the XML
    System.setProperty("user.dir", TransactionProcessing.getPropertyValue("ibmhes.data"));
    String encodingName = "UTF8";
    InputStreamReader inr = null;
    FileInputStream fileIn = new FileInputStream(fxml);
    inr = new InputStreamReader(fileIn);
    BufferedReader inbr = new BufferedReader(inr);  

    // Open an output stream for the URL connection
    OutputStream os = urlc.getOutputStream();
    OutputStreamWriter out = new OutputStreamWriter(os, encodingName); 

    // read and write XML header data
    if (debug) { 
      Utility.DEBUG(pgname, mname, "read and write XML data..");
    }
    String inputLine;
    while ((inputLine = inbr.readLine()) != null) {
      out.write(inputLine);
      out.write("\n");
    }
    // The writer buffers its output, so this flush must happen before the binary bytes are written
    // directly to os. Without it, text could arrive after the zip data.
    out.flush();
    
    // read and write compressed binary data
    if (debug) { 
      Utility.DEBUG(pgname, mname, "read and write binary data..");
    }
    String zipFile = TransactionProcessing.getParmValue("esa.data.type") + "." + "zip";
    File file  = new File(zipFile);
    File rootfile = file.getAbsoluteFile();
    if (debug) { 
      Utility.DEBUG(pgname, mname, "zip file.." + rootfile.getAbsolutePath() );
    }
    FileInputStream in = new FileInputStream(rootfile);
    //  length is limited to 2^31
    long length = rootfile.length();
    // The buffer usually matches the zip's size, so a 5000-byte file takes one 5000-byte buffer. A
    // file larger than Integer.MAX_VALUE falls back to a 1024-byte buffer that is reused across
    // reads.
    if (length > Integer.MAX_VALUE) {
      length=1024;
    }
    byte[]  buf = new byte[(int) length];
    int len = 0;
    
    // write the zip file to the connection
    while ((len = in.read(buf)) > 0) {
      os.write(buf, 0, len);
      if (debug) { 
        Utility.DEBUG(pgname, mname,"len.."+len);
      }
    }

    in.close();
    os.flush();
    // Release JVM resources
    out.close();
    os.close();
    inr.close();
    fileIn.close();
  } // End of writeDataToURLC()

  /**
   * Logs on by FTP with the logon, user and password parameters and puts the source file under the
   * target name. A logon failure is rethrown as FTPLoginException, and a put failure as
   * FTPException with a prefix. On success, the send is appended to esa.send.log.
   */
  public void send()
  throws Exception,FTPLoginException  {
    final String mname = "send";
    if (debug) { 
      Utility.DEBUG(pgname, mname, "start..");
    }
   
    boolean append=true;
    FTPObject ftp = null;
    System.setProperty("user.dir", TransactionProcessing.getPropertyValue("ibmhes.data"));
    String ftp_logon = TransactionProcessing.getParmValue("esa.ftp.logon");
    String ftp_user  = TransactionProcessing.getParmValue("esa.ftp.user");
    String ftp_pw    = TransactionProcessing.getParmValue("esa.ftp.password");
    
    try {
      ftp = ftpLogon(ftp_logon, ftp_user, ftp_pw);
      // put the local transaction file
      File sfile = new File(TransactionProcessing.getParmValue("esa.ftp.source"));
      File tfile = new File(TransactionProcessing.getParmValue("esa.ftp.target"));

      // getName keeps only the file names and drops any directories, so putTransactionFile
      // receives bare names.
      String sfileName = sfile.getAbsoluteFile().getName();
      String tfileName = tfile.getAbsoluteFile().getName();

      putTransactionFile(ftp, sfileName, tfileName, true);
      ftp.quit();
    }
    catch (FTPLoginException e) {
          System.out.println("FAILED TO LOGON TO HOST: " + e.getMessage());
          throw new FTPLoginException(e.getMessage(), e.getMessage() );
      }
      catch (FTPException e) {
          throw new FTPException("FAILED TO FTP PUT: " + e.getMessage(),e.getMessage() );
     }
     String logfn = TransactionProcessing.getPropertyValue("ibmhes.log") 
                    + File.separator +"esa.send.log";
     logSendTr(logfn,append);
     // A completed send resets the overall return code to zero, whatever earlier steps had set.
     TransactionProcessing.max_rc=0;
  }  
  
    
}

//End of HW390Transaction()
