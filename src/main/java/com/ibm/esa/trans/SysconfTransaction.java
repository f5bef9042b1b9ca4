package com.ibm.esa.trans;

import com.ibm.esa.exceptions.ESAException;
import com.ibm.esa.exceptions.FTPException;
import com.ibm.esa.exceptions.FTPLoginException;
import com.ibm.esa.exceptions.FileInAccessibleException;
import com.ibm.esa.exceptions.FileNotFoundException;
import com.ibm.esa.network.FTPObject;
import com.ibm.esa.util.Utility;
import com.ibm.recordio.FileInputRecordStream;
import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.RecordFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import org.jdom.Element;

/**
 * @(#) com.ibm.esa.trans.SysconfTransaction
 * <pre><b>NAME:</b>SysconfTransaction</pre>
 *
 * <pre>
 * <b>DESCRIPTION:</b><p>
 * The Sysconf transaction is a build transaction and a send transaction.
 * This is the entry point for processing the Sysconf transaction.
 * </pre>
 */

public class SysconfTransaction extends Transaction {
	
  // copyright notice
  private final static String copyr =
		"Licensed Materials - Property of Example Corp.\n(c) Copyright Example Corp. All rights reserved.\n";
  // quote
  private static char quote = '\"';
	
  /**
   * The constructor.
   */
  SysconfTransaction() {
    super();
    pgname = "SysconfTransaction";
    Utility.DEBUG(pgname, "", "created.");
  }
  
  /**
   * Build and write Sysconf transaction.
   * @return  RC
   * @exception Exception thrown by any methods.
   */
  public int build() throws Exception {
    // local data
    String infname = null;
    String outfile = null;
    String trans = null;
    String trfname = null;
    int rc = 0;
    String mname = "build";

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"Build transaction started..");

    // get file name from property file
    infname = TransactionProcessing.getParmValue("esa.transaction.file");
    outfile = "EXTERNAL.SYSCONF.DATA";

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"buld XML content");

    String t = null;
    // copy the data set to the output data file unless running on x86
    if(!System.getProperty("os.arch").equals("x86")) {
      // On x86 no copy is made, so EXTERNAL.SYSCONF.DATA must already exist, because its size is
      // read in addExternalSysconfHeader and sent as the length attribute.
      doCopyDataFile(infname, outfile);
    }
    // create XML header root
    buildXMLHeader(true);

    // add generic data load
    addExternalSysconfHeader(outfile);

    // generate XML parse tree and add entity
    t = xmlToStringPrettyFormat();
    
    // get DTD
    int i = t.indexOf("sessionless-sdr-request-v2.dtd")
        +"sessionless-sdr-request-v2.dtd".length()+1;

    // build parse transaction
    String xml_h1 = t.substring(0,i)+getEntity()+"\n"; // header
    // i is the index just past the quote that closes the DTD name (match start + 30 + 1). The
    // header keeps that quote, and the trailer skips the one character at i, expected to be the
    // DOCTYPE's closing '>'. The DTD name must occur in t, or i becomes 30 and the split falls at
    // a fixed offset unrelated to the DOCTYPE.
    String xml_h2 = t.substring(i+1).trim(); // trailer
    trans = xml_h1+xml_h2+"\n";

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"write Sysconf XML content");
    // With trace on, the whole transaction goes to standard output.
    if(trace)
      System.out.print(trans);

    // transaction file name
    trfname = "EXTERNAL.SYSCONF.xml";
    // The return code of writeTransaction becomes the result of build().
    rc = writeTransaction(trans,trfname);

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"end..RC="+rc);
    
    // return RC
    return rc;
  }
  
  /**
   * The transaction between URL and server is established.
   * This method adds the XML transaction and the EXTERNAL-SYSCONF data load to the send buffer.
   * @exception IOException thrown by any methods.
   */
  protected void writeDataToURLC(HttpURLConnection urlc, String fxml)
                                      throws IOException {
    // file data
    FileInputStream in = null;
	String dataFile = null;
    File file, rootfile;
    long length;
    byte[] buf;
    int len;
    // input stream reader
    InputStreamReader inr = null;
    BufferedReader inbr = null;
    // input data
    FileInputStream fileIn = null;
    String inputLine;
    // output stream writer 
    String encodingName;
    OutputStreamWriter out = null;

    String mname = "writeDataToURLC";

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"start..");

    // switch to data root directory
    System.setProperty("user.dir",TransactionProcessing.getPropertyValue("ibmhes.data"));
    
    // encoding of the posted data
    encodingName = "UTF8";
    
    // read XML transaction
    fileIn = new FileInputStream(fxml);
    // INPUT
    inr = new InputStreamReader(fileIn);
    inbr = new BufferedReader(inr);
    
    // get output stream for posting data
    // OUTPUT
    OutputStream os = urlc.getOutputStream();
    out = new OutputStreamWriter(os,encodingName);

    if(debug)
      Utility.DEBUG(pgname,mname,"read and write XML data..");
    
    // Lines are re-terminated with "\n" only, so CRLF input is sent with LF endings. The XML is
    // read in the platform default charset and re-encoded as UTF-8.
    while ((inputLine = inbr.readLine()) != null) {        
      out.write(inputLine);
      out.write("\n");
    }

	// flush output 
    out.flush();

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"read and write binary data..");
    
    // Read and write binary data
    dataFile = TransactionProcessing.getParmValue("esa.data.type")+"."+
	TransactionProcessing.getParmValue("esa.collection.type")+"."+
		"DATA";

    // resolve data file abstract path name
    file = new File(dataFile);
    rootfile = file.getAbsoluteFile();
    if(debug) Utility.DEBUG(pgname,mname,"data file.."+rootfile.getAbsolutePath());

    // start reading bytes
    in = new FileInputStream(rootfile);
    length = rootfile.length();
    // The buffer is sized to the whole file so one read usually moves it all. An int array cannot
    // hold more than Integer.MAX_VALUE bytes, so a 1024-byte buffer is looped instead. For an
    // empty file buf has length 0, read returns 0 and nothing is written.
    if(length > Integer.MAX_VALUE) length = 1024L;
    buf = new byte[(int)length];
    // Binary bytes go straight to os and bypass the writer, so the XML must already be flushed out
    // of the writer, or it would arrive after the data.
    while ( (len = in.read(buf)) > 0 )
    {
     os.write(buf, 0, len);
     if(debug)
      Utility.DEBUG(pgname,mname,"len.."+len);
    }

    // close the files
    inbr.close();
    in.close();
    
    // close output stream
    os.flush();
    // Closing os ends the request body. The XML reader chain is closed through inbr.
    os.close();
  }


  /**
   * Utility method to add a processing parm to the generic data load.
   */
  protected void addProcessingParm(String name, String type, String value) {
	Element processing_parm = new Element("processing-parm");
	processing_parm.setAttribute(
		"name",name);
	processing_parm.setAttribute(
		"type",type);
	processing_parm.setAttribute(
		"value",value);
    // This adds to whatever element addGenericData last created, so it must run after
    // addGenericData, which replaces generic_data on each call.
    generic_data.addContent(processing_parm);
  }

  /**
   * Utility method to copy data file.
   */
  private static void doCopyDataFile(String infile,String outfile)
    throws Exception {

	// local data
	IFileInputRecordStream in = null;
	long totalBytes = 0;
	BufferedOutputStream bufOutput = null;
    int record_len = 1024;
	File file, toFile;
	String mname = "doCopyDataFile:";

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"start..");

    // define input and output stream
    try{
	  // input file
      IRecordFile srcFile = RecordFile.getInstanceOf(infile);
      in = FileInputRecordStream.getInstanceOf(srcFile);
      Utility.DEBUG(pgname,mname,"The file:"
        +srcFile.getName()
          +" Record length..."+srcFile.getRecordLength());

      // use the default buffer length unless the data set's
      // record length is larger
      if(srcFile.getRecordLength() < record_len) {
        Utility.DEBUG(pgname,mname," Used passed record length..."+
			record_len);
	  } else {
        // length of physical record
		record_len = srcFile.getRecordLength();
        Utility.DEBUG(pgname,mname," Used getRecordLength() record length..."+
			record_len);
	  }

      // The buffer is at least 1024 bytes, or the record length when that is larger: a record
      // length of 80 gives 1024, and 4096 gives 4096.
      byte[] buffer = new byte[record_len];
  
	  // output file
	  // resolve output file abstract path name
	  file = new File(outfile);
	  toFile = file.getAbsoluteFile();
	  if(debug) Utility.DEBUG(pgname,mname,"Output data file.."+
	    toFile.getAbsolutePath());

      // create output stream
      FileOutputStream theOutput = new FileOutputStream(toFile);
      bufOutput = new BufferedOutputStream(theOutput);      

      // read records
      int bytesRead = 0;

      while ( (bytesRead = in.read(buffer)) != -1) {
        bufOutput.write(buffer, 0, bytesRead);
        totalBytes +=bytesRead;
      }

      // finalize output file
      in.close();
      bufOutput.flush();
      bufOutput.close();

      Utility.DEBUG(pgname,mname,"end..Total Bytes written="+totalBytes);

	}catch(IOException e) {
	  try{
	    if(in!=null) in.close();
	    if(bufOutput!=null) bufOutput.close();
	  }catch(IOException ignored){ }
	  // determine rc
      int rc = 12;
      // max_rc only ever rises here, so it keeps the highest return code seen; 12 marks a failed
      // copy.
      if (rc > TransactionProcessing.max_rc) {
        TransactionProcessing.max_rc = rc;
      }
      // format and print message
	  Utility.LOG(System.out,
		"[ERR00021] FAILED TO COPY DATA FILE: ",e);
	  // Only the message is carried into the ESAException; the IOException itself is logged just
	  // above.
	  throw new ESAException(e.getMessage());
	}
  }


  /**
   * Utility method to add generic data load.
   */
  private void addExternalSysconfHeader(String fname) throws Exception {
    //local data
    String datasize = null;
    String dsn = null;
    String mname ="addExternalHeader";

    // data set name prefix
    String dsnpref = "//";

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"start..");

	// add generic data
    addComment("EXTERNAL-SYSCONF transaction header");

    // File.length() returns 0 for a missing file, so a missing data file yields length "0" rather
    // than an error.
    datasize = Long.toString(getLocalFileSize(fname));
    // actual data file name
    addGenericData("SA390-EXT-SYSCONF",datasize);
    // add processing parms
    addProcessingParm(
      "external-collector-name",
         "CHAR",
             "Example Corp Customer Configuration Collector");
    addProcessingParm(
      "external-collector-type",
         "CHAR",
             "SYSCONF");
    addProcessingParm(
      "external-collector-format",
         "CHAR",
             "TERSED");
    addProcessingParm(
      "external-file-collected",
         "TIMESTAMP",
	     formatDate(TransactionProcessing.getParmValue("esa.collection.time")));

	// if starts with //
    if(TransactionProcessing.getParmValue("esa.transaction.file").startsWith(dsnpref)) {
	// transaction file
      if(debug) Utility.DEBUG(pgname,mname,"remove file prefix ..");
	  // This drops the two-character "//" prefix, so "//A.B.C" becomes "A.B.C".
	  dsn = TransactionProcessing.getParmValue("esa.transaction.file").substring(2);
	} else {
	  // transaction file
	  dsn = TransactionProcessing.getParmValue("esa.transaction.file");
    }
    addProcessingParm(
      "external-dsname",
         "CHAR",
             dsn);
    addProcessingParm(
      "customer-name",
         "CHAR",
             TransactionProcessing.getParmValue("esa.company.name"));
    addProcessingParm(
      "customer-email",
         "CHAR",
             TransactionProcessing.getParmValue("esa.customer.email"));
    addProcessingParm(
      "customer-number",
         "CHAR",
             TransactionProcessing.getParmValue("esa.customer.number"));
    addProcessingParm(
      "system-serial",
         "CHAR",
             TransactionProcessing.getParmValue("esa.serial.number"));
    addProcessingParm(
      "system-lparname",
         "CHAR",
             TransactionProcessing.getParmValue("esa.lpar.name"));
	root.addContent(generic_data);
  }
  
  /**
   * Utility method to get the DTD internal subset with entity and notation.
   */
  private static String getEntity() {
    StringBuffer sb = new StringBuffer();
    sb.append("") 
      .append("\n") 
      .append("[ ")
      .append("\n")
      .append(
        "<!ENTITY "+"SA390-EXT-SYSCONF"+
		  " SYSTEM "+quote+quote+
          " NDATA "+"SA390ExtrData"+">")
      .append("\n")
      .append(
          "<!NOTATION " +"SA390ExtrData"+
             " SYSTEM "+quote+quote+">")
      .append("\n")
      .append("]")
      .append("\n")
      .append(">");
    // This is the internal subset declaring the unparsed entity SA390-EXT-SYSCONF, whose name
    // matches the generic-data name set in addExternalSysconfHeader. The final ">" closes the
    // DOCTYPE in place of the character that build() drops from the trailer.
    return sb.toString();
  }

  /**
   * Utility method to create the generic data element.
   */
  protected void addGenericData(String name, String datasize) {
    // generic data
    generic_data = new Element("generic-data");
    generic_data.setAttribute(
	  "external","TRUE");
    // attributes name, length
    generic_data.setAttribute(
		"name",name);
    generic_data.setAttribute(
  	    "length",datasize);
  }

  /**
   * Utility method to get File size.
   */
  protected long getLocalFileSize(String fname) 
    throws FileInAccessibleException, FileNotFoundException {
    // local data
    long fileLengthLong = 0l;
	File file, inFile;
    String mname = "getLocalFileSize";

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"Get size for file = "+fname);
  
    // resolve file abstract path name
    file = new File(fname);
    inFile = file.getAbsoluteFile();
    fileLengthLong = inFile.length();
    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"Total Bytes = "+fileLengthLong);
    return fileLengthLong;
  }

  /**
   * Build the HTTP POST file and put it to the host via FTP.
   */
  public void send() throws Exception, FTPLoginException {
    // local data for create and ftp
    String sfileName = null;
    String tfileName = null;
    boolean append = true;
    // rc
    int rc = 0;
    FTPObject ftp = null;
	// trans
	String fxml, fdata, ftr;
	String ftp_logon, ftp_user, ftp_pw;
	String logfn;
	String mname = "send";
	File sfile, tfile;

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"start..");
    
	// pack POST file and perform FTP
	// switch to data root directory
    System.setProperty("user.dir",
	  TransactionProcessing.getPropertyValue("ibmhes.data"));
    // get parms
    fxml = TransactionProcessing.getParmValue("esa.transaction.file");
    // This must match the outfile name used in build(), which copied the data there.
    fdata = "EXTERNAL.SYSCONF.DATA";
    ftr = TransactionProcessing.getParmValue("esa.ftp.source");

	// pack XML and data into the POST file
	makeHttpPostFile(fxml,fdata,ftr);

    ftp_logon = TransactionProcessing.getParmValue("esa.ftp.logon");
    ftp_user = TransactionProcessing.getParmValue("esa.ftp.user");
    ftp_pw = TransactionProcessing.getParmValue("esa.ftp.password");
    try
    {
	    ftp = ftpLogon(ftp_logon, ftp_user, ftp_pw);
	    // put transaction file to the host
	    sfile = new File(TransactionProcessing.getParmValue("esa.ftp.source"));
	    tfile = new File(TransactionProcessing.getParmValue("esa.ftp.target"));
	    // Only the last path component is passed to the put, so directories in esa.ftp.source and
	    // esa.ftp.target are not used for the names.
	    sfileName = sfile.getAbsoluteFile().getName();
	    tfileName = tfile.getAbsoluteFile().getName();
	    putTransactionFile(ftp,sfileName,tfileName,true);
	    ftp.quit();
    }catch(FTPLoginException e){
	    System.out.println(
	      "FAILED TO LOGON TO HOST: "+e.getMessage());
      throw new FTPLoginException(e.getMessage(),e.getMessage());
    }catch(FTPException e){
	    throw new FTPException(
         "FAILED TO FTP PUT: "+e.getMessage(),e.getMessage());
	}
    
    // log this transaction
    // update log
    logfn =
      TransactionProcessing.getPropertyValue("ibmhes.log")+
        File.separator+"esa.send.log";
    // This is reached only after the put succeeded; FTP failures have been rethrown above.
    logSendTr(logfn,append);
    // reset max rc
    TransactionProcessing.max_rc = rc;
  }

  /**
   * Utility method to create the HTTP POST file.
   * @param xmlfile XML data file name and path.
   * @param datafile binary data file name and path.
   * @param httpfile HTTP POST pack file name and path.
   * @exception Exception any exception raised while processing.
   */
  protected void makeHttpPostFile(
	String xmlfile, String datafile, String httpfile) 
	  throws Exception
  {
    //local data
    int count;
    long contentlength = 0l;
    String mname = "makeHttpPostFile";
    int BUFFER_LEN = 1024;
    String CR = "\r";
    String CRLF = "\r\n";
    // data
    byte[] data = new byte[BUFFER_LEN];
    // buffered reader
    BufferedReader in = null;
    BufferedInputStream bin = null;
    File hfile = new File(httpfile);
    File hrfile = hfile.getAbsoluteFile();
    File xfile = new File(xmlfile);
    File xrfile = xfile.getAbsoluteFile();
    File dfile = new File(datafile);
    File drfile = dfile.getAbsoluteFile();
    RandomAccessFile file = null;
    OutputStreamWriter out = null;
    String inputLine;

    // instrumentation
    if(debug)
      Utility.DEBUG(pgname,mname,"start..");

    try{ 

	  // remove output file if it already exists
      if(debug)
        Utility.DEBUG(pgname,mname,"output file.."+hrfile.getAbsolutePath());
	    // The old POST file is removed first because the data is later written from whatever end
	    // the file has.
	    Utility.fileRemove(hrfile.getAbsolutePath());

	  // determine content length of HTTP transaction
      contentlength = getLocalFileSize(xmlfile) + getLocalFileSize(datafile);
      Utility.DEBUG(pgname,mname,"HTTP Content Lenght.."+contentlength);

      // create HTTP POST header
      StringBuffer httpbuffer = new StringBuffer();
      String http = Utility.buildHttpHeader(
        httpbuffer,contentlength,CRLF);
	  
      // create output file
      // establish connection between input and output streams
      in = new BufferedReader(
        new InputStreamReader(
          new FileInputStream(xrfile)));
      // With ASCII encoding, characters outside ASCII are written as '?'.
      out = new OutputStreamWriter(
        new BufferedOutputStream(
          new FileOutputStream(hrfile)),"ASCII");
      out.write(http);
      // This CRLF follows the header text and comes before the XML body.
      out.write(CRLF);
      out.flush();
      inputLine = null;
      while ((inputLine = in.readLine()) != null) {        
        out.write(inputLine);
        // Each XML line ends with a carriage return, not with CRLF.
        out.write(CR);
      }

      // flush
      out.flush();

      // close XML output
      out.close();

      // write datafile
      // create output stream, skip to the end of file and write
      if(debug)
        Utility.DEBUG(pgname,mname,"data file.."+drfile.getAbsolutePath());
	  bin = new BufferedInputStream(new FileInputStream(drfile));  
      // This is opened after the writer was closed, so its length includes the header and XML, and
      // the data is written from there on.
      file = new RandomAccessFile(hrfile,"rw");
      count = (int)file.length(); // skip to the end
      file.skipBytes(count);
      long num = 0;
      int bytesRead;
      while((bytesRead = bin.read(data))!=-1)
      {
        file.write(data, 0, bytesRead);
        num +=bytesRead;
      }

      // close all files
      file.close();
      if(debug)
        Utility.DEBUG(pgname,mname,"data length.."+num);

    }catch(IOException e){
      String msg = "[ERR0024] IOException cought: "+e.getMessage();
      // print log error
      Utility.LOG(
        System.out,msg,e);
      // The exception is rethrown unchanged after logging, so callers see the original
      // IOException.
      throw e;
    }finally{
	    if(in!=null) {
	      try{
	          in.close();
	          if(out!=null) out.close();
	          if(bin!=null) bin.close();
	          if(file!=null) file.close();
	      }catch(IOException ignored){
          String msg = "[ERR0023]  failed to close output file: "
		    +hrfile.getAbsolutePath();
          // print log error
          Utility.LOG(System.out,msg,ignored);
	    }
	  }
    }
  }

}
