/*
 * Builds a small ping request as a JDOM document and either writes it to a file or posts it to a
 * server over HTTP. Both build and transmit start from buildPingHeader, which creates a
 * sessionless-sdr-request-v2 root tied to its DTD, holding a comment and an empty ping element,
 * and then pretty-print it to a string. build writes that string to PING.xml and returns the write
 * status. transmit loads the transmit configuration and sets up the secure connection before
 * posting to httpURL, then processes the reply, logs it under "softbeat" and stores the resulting
 * code in TransactionProcessing.max_rc.
 */
package com.ibm.esa.trans;

import com.ibm.esa.exceptions.ESAException;
import com.ibm.esa.util.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

public class SoftBeatTransaction extends Transaction
{

private final static String copyr = "Licensed Materials - Property of IBM\n5655-F17\n(c) Copyright IBM Corp. 2000-2002. All rights reserved.\n\nUS Government Users Restricted Rights - Use,\nduplication or disclosure restricted by GSA\nADP Schedule Contract with IBM Corp.\n";

/*-----------------------------------------------------------------------------------*/
/*                     C O N S T U C T O R                                           */
/*-----------------------------------------------------------------------------------*/
 SoftBeatTransaction( ) 
 {
	 // Debug and log lines from this class carry the label "PingTransaction", not the class name.
	 pgname = "PingTransaction";
	 Utility.DEBUG(pgname,"", "created.");
 } // constuctor

/*-----------------------------------------------------------------------------------*/
/*                                     B U I L D                                     */
/*-----------------------------------------------------------------------------------*/
 public int build() throws Exception 
 {
   String mname = "build";
   if (debug) Utility.DEBUG(pgname, mname, "start..");
   // Each call rebuilds the inherited root, type and doc fields from scratch, so no content
   // carries over from an earlier ping.
   Document xmlhdr= buildPingHeader();
   
   String xmltrans = xmlToStringPrettyFormat(xmlhdr);
   
   if(trace)
   {
     System.out.print(xmltrans);
   }
   
   String fname = "PING.xml";
   // The status from writeXMLContent is passed back to the caller unchanged.
   int rc = writeXMLContent(xmltrans, fname);
   
   if (debug) Utility.DEBUG(pgname, mname, "end..RC="+rc);
   return rc;
 } // build

/*-----------------------------------------------------------------------------------*/
/*                     T R A N S M I T                                               */
/*-----------------------------------------------------------------------------------*/
public void transmit() throws Exception
{
  String mname = "transmit";
  if (debug) Utility.DEBUG(pgname, mname, "start..");

  // The configuration load comes before setSecureConnection and the post, because those steps read
  // the inherited fileJKS and httpURL values.
  loadTransmitConfig();
  setSecureConnection(fileJKS);

  // Build the transaction
  Document xmlhdr= buildPingHeader();
  String xmltrans = xmlToStringPrettyFormat(xmlhdr);
  if (trace)
  {
    System.out.print(xmltrans);
  }

  // Connect to the URL
  StringBuffer response = doPostTransction(httpURL, xmltrans);

  // Parse the returned XML data
  doProcessResponse(response);

  // Log the response.
  setLogFile("softbeat");
  logResponseTr(fileLOG, true);

  // Establish the RC and return to the caller.
  TransactionProcessing.max_rc = setRC();

} // transmit

/*-----------------------------------------------------------------------------------*/
/*                     D O P O S T T R A N S C T I O N                                */
/*-----------------------------------------------------------------------------------*/
protected StringBuffer doPostTransction(String WebURL, String trans) throws Exception
{
  String mname = "doPostTransaction";
  if (debug) Utility.DEBUG(pgname, mname, "start..");

  String msg=null;
  StringBuffer response = new StringBuffer();

  HttpURLConnection urlc = null;
  OutputStreamWriter oswn =null;
  Writer out = null;

  InputStreamReader isr =null;
  BufferedReader in = null;
  OutputStream outStream =null;
  OutputStreamWriter osw =null;
  PrintWriter pw =null;
  String inputLine = null;

  String encodingName = "UTF8";

  try
  {
    // A URL that is not http or https fails the cast with a ClassCastException, which only the
    // final catch handles, as HTTP006. A badly formed URL is reported as HTTP003 instead.
    urlc = (HttpURLConnection)(new URL(WebURL)).openConnection();
    setURLConnection(urlc, WebURL);
    // A ProtocolException from setting the method is reported through the HTTP003 handler.
    urlc.setRequestMethod("POST");

    // Get an outputstream writer to the connection's outputstream
    // with the correct character encoding
    if (debug) Utility.DEBUG(pgname, mname, "get URL output stream...");
    try
    {
      // Getting the output stream opens the connection. On failure the connection is dropped and a
      // new IOException is thrown, which the outer IOException handler turns into a proxy or
      // unreachable-server message.
      outStream = urlc.getOutputStream();
      oswn = new OutputStreamWriter(outStream, encodingName);
    }
    catch(IOException ioe)
    {
      if (debug) Utility.DEBUG(pgname, mname, "failed to get URL output stream...");
      System.out.flush();
      urlc.disconnect();
      throw new IOException(ioe.toString());
    }
    if (debug) Utility.DEBUG(pgname, mname, "ready to write data...");
    // Send the XML data to the host

    out = new BufferedWriter(oswn);
    // The body is written as UTF-8 and the writer is closed before the response code is read, so
    // the whole request has been sent by then.
    out.write(trans);
    out.flush();
    out.close();

    //Start get server response
    if (debug) Utility.DEBUG(pgname, mname, "Waiting for reply ...... ");
    // Any status other than 200 stops here with an HTTP001 message that carries the code and
    // reason text.
    int responseCode = getHTTPResponseCode(urlc);

    // check for http result code
    if (responseCode != HttpURLConnection.HTTP_OK) {
      if (debug) getHTTPHeaderFileds(urlc);
      msg = "[HTTP001] HTTP Response code not OK. The Response-code:" + urlc.getResponseCode() +
        " Response-message:" + urlc.getResponseMessage();
      Utility.LOG(System.out, msg);
      throw new ESAException(msg);
    }

    //get the response...
    if (debug) Utility.DEBUG(pgname, mname, "HTTP getInputStream()");
    try
    {
    	// The reply is decoded as ISO-8859-1 even though the request went out as UTF-8.
    	isr = new InputStreamReader (urlc.getInputStream(),"8859_1");
        in = new BufferedReader(isr);
    }

    catch ( IOException e )
    {
      // On failure the error stream is wrapped, but the method still throws HTTP002 and never
      // reads that stream.
      InputStream err = urlc.getErrorStream();
      in = new BufferedReader( new InputStreamReader( err ) );
      if (isr != null) isr.close();
      msg = "[HTTP002] IOException when trying to get server response";
      Utility.LOG(System.out, msg, e);
      throw new ESAException(e.getMessage());
    }

    // process html body - get the next string from the inputstream
    if (debug) Utility.DEBUG(pgname, mname, "HTTP Body");
    osw = new OutputStreamWriter(System.out);
    pw = new PrintWriter(osw, true);
    inputLine = null;
    // Each line is echoed to standard output and stored with a trailing newline. A two-line body
    // "a", "b" gives "a\nb\n", and an empty body gives an empty buffer.
    while ( (inputLine = in.readLine()) != null )
    {
      //print it
      pw.println(inputLine);
      response.append(inputLine +"\n" );
    } // while

    // done processing
    return response;

  }
  catch ( MalformedURLException mue )
  {
    msg = "[HTTP003] is not a URL that can be resolved: " + WebURL;
    Utility.LOG(System.out,msg, mue);
    throw new ESAException(mue. getMessage());
  }
  catch ( ProtocolException pe ) 
  {
    msg = "[HTTP003] Protocol exception: ";
    Utility.LOG(System.out,msg, pe);
    throw new ESAException(pe. getMessage());
  }
  catch ( IOException ie )
  {
	  String proxyauth = null;
	  // Only with an HTTP proxy configured is the proxy's authentication scheme checked. A scheme
	  // other than Basic produces an "only Basic" message, while Basic or no scheme gives a plain
	  // tunnel failure.
	  if(useHttpProxy == true ){
		  proxyauth = getProxyAuthMethod(urlc);
		  Utility.DEBUG(pgname, mname, "Proxy-Authentication method = " + proxyauth );
		  if (proxyauth != null){
	    		if (proxyauth.startsWith("Basic") == false)	{
	    			msg = "[HTTP004] IO Exception, unable to tunnel through http proxy. ";
	    			Utility.LOG(System.out,msg, ie);
	    			throw new ESAException( "Detected Proxy Server Proxy-Authentication method (" + proxyauth +
	    					") is not supported, only Basic. " + ie.getMessage() );
	        	}
	    		else {
	        		msg = "[HTTP004] IOException, unable to tunnel through http proxy. " +
	    			      "Detected Proxy Server Proxy-Authentication method (" + proxyauth + ").";
	    			Utility.LOG(System.out,msg, ie);
	    			throw new ESAException( ie.getMessage() );
	        	}
		  }else{
			  msg = "[HTTP004] IOException, unable to tunnel through http proxy. ";
				Utility.LOG(System.out,msg, ie);
				throw new ESAException( ie.getMessage() );
		  }
	  }
	  else{
		  // Without an HTTP proxy, the message names either the SOCKS proxy or the server itself,
		  // and the original exception text is appended to it.
		  if (useSocksProxy == true)
            msg = "[HTTP005] IOException, unable to tunnel through socks proxy. ";
          else
            msg = "[HTTP005] IOException, unable to reach the server. ";
    	  Utility.LOG(System.out,msg, ie); 
          throw new ESAException( msg + ie.getMessage());
	  }    
  }
  
  catch ( Exception e )
  {
    // Any other exception, including a runtime one, is logged and rethrown as HTTP006 with its
    // message appended.
    msg = "[HTTP006] Exception cought when trying to connect and send transaction: " ;
    Utility.LOG(System.out, msg, e);
    throw new ESAException( msg + e.getMessage());
  }
}  // doPostTransction

/*-----------------------------------------------------------------------------------*/
/*                     B U I L D P I N G H D R                                       */
/*-----------------------------------------------------------------------------------*/
 private Document buildPingHeader() 
 {
   String mname = "buildPingHeader";
   if (debug) Utility.DEBUG(pgname, mname, "start..");

    //root initialization
    root=new Element("sessionless-sdr-request-v2");
    //Document type
    type=new DocType("sessionless-sdr-request-v2", "sessionless-sdr-request-v2.dtd");
    //Document initzialization
    doc=new Document(root,type);
    //Add comment to the document
    Comment comment=new Comment("Ping connection request");
    // The comment is added before the ping element, so it comes first under the root in the
    // output.
    root.addContent(comment);

    //Add the "ping" element
    Element ping=new Element("ping");
    root.addContent(ping);

  	if (debug) Utility.DEBUG(pgname, mname, "end..");
	// The returned document is the same object now held in the doc field.
	return doc;
  }

} // class SoftBeatTransaction
