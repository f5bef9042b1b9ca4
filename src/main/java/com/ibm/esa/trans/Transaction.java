package com.ibm.esa.trans;

import com.ibm.esa.exceptions.ESAException;
import com.ibm.esa.exceptions.FTPException;
import com.ibm.esa.exceptions.FTPLoginException;
import com.ibm.esa.exceptions.FileInAccessibleException;
import com.ibm.esa.exceptions.FileNotFoundException;
import com.ibm.esa.exceptions.XMLParsingException;
import com.ibm.esa.network.FTPObject;
import com.ibm.esa.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;

import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * The base of every transaction: builds the request XML, writes the transaction
 * files, sends them to and receives the reply from the console host by FTP, or
 * transmits them to the service over HTTP, and reads the reply into the
 * response parms.
 *
 * The fields are static: the transaction that runs last owns them.
 */
public abstract class Transaction extends TransactionProcessing {

  /** program name, set by the constructor of each transaction */
  protected static String pgname = "Transaction";
  /** line separator */
  public static final String NL = Utility.NL;

  /** the request document, its root element and its DOCTYPE */
  protected static Document doc = null;
  protected static Element root = null;
  protected static DocType type = null;
  /** the generic-data element of the transactions that carry external data */
  protected static Element generic_data = null;

  /** the kind of the reply read last */
  protected static boolean sdr_response = false;
  protected static boolean hmc_response = false;

  /** transmit settings, see loadTransmitConfig and setLogFile */
  protected static String httpURL = null;
  protected static String fileJKS = null;
  protected static String fileLOG = null;
  protected static boolean useHttpProxy = false;
  protected static boolean useSocksProxy = false;

  // the request's identity parms, written as attributes of the request header
  private static final String[] HEADER_PARMS = {
    CONSTANT.PARM_CLIENT_VERSION, CONSTANT.PARM_SYSTEM_ID, CONSTANT.PARM_SYSTEM_GROUPID,
    CONSTANT.PARM_ACCESS_CODE, CONSTANT.PARM_PACKAGE_NUMBER, CONSTANT.PARM_DATA_TYPE,
    CONSTANT.PARM_COLLECTION_TYPE };

  // the reply values written to the response log
  private static final String[] REPLY_PARMS = {
    CONSTANT.PARM_SDR_RETURN_CODE, CONSTANT.PARM_SDR_REASON_CODE, CONSTANT.PARM_SDR_REQUEST_ID,
    CONSTANT.PARM_SDR_REASON_QUALIFIER, CONSTANT.PARM_SDR_RETURN_TEXT,
    CONSTANT.PARM_HMC_RETURN_CODE, CONSTANT.PARM_HMC_REASON_CODE, CONSTANT.PARM_HMC_RETURN_TEXT };

  public static void DEBUG(String pname, String mname, String msg) {
    Utility.DEBUG(pname, mname, msg);
  }

  public static void LOG(PrintStream out, String msg) {
    Utility.LOG(out, msg);
  }

  public static void LOG(PrintStream out, String msg, Exception e) {
    Utility.LOG(out, msg, e);
  }

  /**
   * Build the transaction file(s) in the data directory.
   * @return rc
   */
  public abstract int build() throws Exception;

  /**
   * Put the transaction file esa.ftp.source to the host as esa.ftp.target.
   */
  public void send() throws Exception {
    String mname = "send";
    if (debug) DEBUG(pgname, mname, "start..");
    FTPObject ftp = ftpLogon(getParmValue(CONSTANT.PARM_FTP_LOGON),
        getParmValue(CONSTANT.PARM_FTP_USER), getParmValue(CONSTANT.PARM_FTP_PASSWORD));
    try {
      // only the base names are used, the source from the working directory
      putTransactionFile(ftp, new File(getParmValue(CONSTANT.PARM_FTP_SOURCE)).getName(),
          new File(getParmValue(CONSTANT.PARM_FTP_TARGET)).getName(), true);
    } finally {
      ftp.quit();
    }
    logSendTr(getPropertyValue("ibmhes.log") + File.separator + CONSTANT.ESA_SEND_LOG, true);
    max_rc = 0;
  }

  /**
   * Get the reply file from the host and read it into the response parms.
   */
  public void receive() throws Exception {
    String mname = "receive";
    if (debug) DEBUG(pgname, mname, "start..");
    receiveResponse();
    String response = readResponseFile(getPropertyValue("ibmhes.data") + File.separator
        + getParmValue(CONSTANT.PARM_FTP_TARGET));
    // a DTD named by the reply is looked for in the DTD directory
    System.setProperty("user.dir", getPropertyValue("ibmhes.dtd"));
    parseResponse(new InputSource(new StringReader(response)));
    doc = null;
    logResponseTr(getPropertyValue("ibmhes.log") + File.separator + CONSTANT.ESA_RECEIVE_LOG, true);
    max_rc = setRC();
  }

  /**
   * Post the transaction file esa.transaction.file to the service (ibmhes.url)
   * and read its reply into the response parms.
   */
  public void transmit() throws Exception {
    String mname = "transmit";
    if (debug) DEBUG(pgname, mname, "start..");
    loadTransmitConfig();
    setSecureConnection(fileJKS);

    HttpURLConnection urlc = (HttpURLConnection) new URL(httpURL).openConnection();
    setURLConnection(urlc, httpURL);
    urlc.setRequestMethod("POST");
    int responseCode;
    try {
      writeDataToURLC(urlc, getParmValue(CONSTANT.PARM_TRANSACTION_FILE));
      responseCode = getHTTPResponseCode(urlc);
    } catch (SocketException | UnknownHostException e) {
      String msg = "[HTTP005] IOException, unable to reach the server. ";
      LOG(System.out, msg, e);
      throw new ESAException(msg + e.getMessage());
    }
    if (responseCode != HttpURLConnection.HTTP_OK) {
      if (debug) getHTTPHeaderFileds(urlc);
      String msg = "[HTTP001] HTTP Response code not OK. The Response-code:" + responseCode +
        " Response-message:" + urlc.getResponseMessage();
      LOG(System.out, msg);
      throw new ESAException(msg);
    }
    StringBuffer response = new StringBuffer();
    BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream(), "8859_1"));
    String inputLine;
    while ((inputLine = in.readLine()) != null) {
      response.append(inputLine).append("\n");
    }
    in.close();

    doProcessResponse(response);
    setLogFile("transmit");
    logResponseTr(fileLOG, true);
    max_rc = setRC();
  }

  /*-----------------------------------------------------------------------------------*/
  /*                     X M L                                                         */
  /*-----------------------------------------------------------------------------------*/

  /**
   * Start a new request document: root, DOCTYPE and the request header that
   * carries the request's identity from the parms.
   * @param sendingSystem true adds the sending system placeholders that the host fills in
   */
  protected void buildXMLHeader(boolean sendingSystem) {
    String mname = "buildXMLHeader";
    if (debug) DEBUG(pgname, mname, "start..");
    root = new Element(CONSTANT.HEADER_ROOT);
    type = new DocType(CONSTANT.HEADER_ROOT, CONSTANT.HEADER_ROOT_DTD);
    doc = new Document(root, type);

    // e.g. esa.system.groupid gives the attribute system-groupid
    Element header = new Element("request-header");
    for (int i = 0; i < HEADER_PARMS.length; i++) {
      header.setAttribute(HEADER_PARMS[i].substring(4).replace('.', '-'), getParmValue(HEADER_PARMS[i]));
    }
    root.addContent(header);

    if (sendingSystem) {
      Element sending = new Element("sending-system");
      sending.setAttribute("type", CONSTANT.SENDING_SYS_TYPE);
      sending.setAttribute("serial", CONSTANT.SENDING_SYS_SERIAL);
      sending.setAttribute("platform", CONSTANT.SENDING_SYS_PLATFORM);
      sending.setAttribute("lpar", CONSTANT.HMC_LPAR);
      root.addContent(sending);
    }
  }

  protected void addComment(String text) {
    root.addContent(new Comment(text));
  }

  protected void addElement(String name) {
    root.addContent(new Element(name));
  }

  protected String xmlToStringPrettyFormat() {
    return xmlToStringPrettyFormat(doc);
  }

  protected String xmlToStringPrettyFormat(Document document) {
    Format format = Format.getPrettyFormat();
    format.setLineSeparator(NL);
    return new XMLOutputter(format).outputString(document);
  }

  /*-----------------------------------------------------------------------------------*/
  /*                     F I L E S                                                     */
  /*-----------------------------------------------------------------------------------*/

  protected int writeXMLContent(String xml, String fname) throws Exception {
    return writeFile(fname, xml, null, null, 0);
  }

  protected int writeTransaction(String xml, String fname) throws Exception {
    return writeFile(fname, xml, null, null, 0);
  }

  /**
   * Write the XML, then the data of esa.transaction.file copied through a buffer of len bytes.
   */
  protected int writeTransaction(String xml, String fname, int len) throws Exception {
    return writeFile(fname, xml, getParmValue(CONSTANT.PARM_TRANSACTION_FILE), null, len);
  }

  /**
   * Write the header, the data of esa.transaction.file, then the footer.
   */
  protected int writeTransaction(String header, String footer, String fname, int len) throws Exception {
    return writeFile(fname, header, getParmValue(CONSTANT.PARM_TRANSACTION_FILE), footer, len);
  }

  private int writeFile(String fname, String head, String data, String foot, int len) throws Exception {
    String mname = "writeTransaction";
    File file = new File(fname).getAbsoluteFile();
    if (debug) DEBUG(pgname, mname, "output file.." + file.getPath());
    OutputStream out = null;
    InputStream in = null;
    try {
      out = new FileOutputStream(file);
      out.write(head.getBytes("UTF-8"));
      if (data != null) {
        in = new FileInputStream(data);
        byte[] buf = new byte[len];
        int n;
        while ((n = in.read(buf)) != -1) {
          out.write(buf, 0, n);
        }
      }
      if (foot != null) out.write(foot.getBytes("UTF-8"));
      out.close();
    } catch (IOException e) {
      LOG(System.out, "[ERR0021] FAILED TO WRITE TRANSACTION FILE: " + file.getPath(), e);
      if (max_rc < 12) max_rc = 12;
      throw new ESAException(e.getMessage());
    } finally {
      try {
        if (in != null) in.close();
        if (out != null) out.close();
      } catch (IOException e) {
        // already reported or written
      }
    }
    if (debug) DEBUG(pgname, mname, "end..");
    return 0;
  }

  /**
   * @return the size of the file in bytes
   */
  protected long determineFileSize(String fname)
  throws FileInAccessibleException, FileNotFoundException {
    File file = new File(fname).getAbsoluteFile();
    if (!file.isFile()) {
      throw new FileNotFoundException("Catch FileNotFound Exception:" + file.getPath(), file.getPath());
    }
    if (debug) DEBUG(pgname, "determineFileSize", "Total Bytes = " + file.length());
    return file.length();
  }

  /**
   * Turn a collection time as Utility.dateTime() prints it (yyyy/MM/dd HH:mm:ss)
   * into the TIMESTAMP form yyyy-MM-dd-HH.mm.ss.
   */
  protected static String formatDate(String time) throws ParseException {
    return new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time));
  }

  /*-----------------------------------------------------------------------------------*/
  /*                     F T P                                                         */
  /*-----------------------------------------------------------------------------------*/

  protected FTPObject ftpLogon(String logon, String user, String password) throws FTPLoginException {
    if (debug) DEBUG(pgname, "ftpLogon", "logon to " + logon + " as " + user);
    return new FTPObject(logon, user, password);
  }

  protected void putTransactionFile(FTPObject ftp, String source, String target, boolean binary)
  throws FTPException {
    if (debug) DEBUG(pgname, "putTransactionFile", "put " + source + " as " + target);
    ftp.put(source, target, binary);
  }

  /**
   * Get the reply file esa.ftp.source from the host into the data directory as esa.ftp.target.
   */
  protected void receiveResponse() throws Exception {
    String local = getPropertyValue("ibmhes.data") + File.separator + getParmValue(CONSTANT.PARM_FTP_TARGET);
    if (debug) DEBUG(pgname, "receiveResponse", "get reply into " + local);
    FTPObject ftp = ftpLogon(getParmValue(CONSTANT.PARM_FTP_LOGON),
        getParmValue(CONSTANT.PARM_FTP_USER), getParmValue(CONSTANT.PARM_FTP_PASSWORD));
    try {
      ftp.get(getParmValue(CONSTANT.PARM_FTP_SOURCE), local);
    } finally {
      ftp.quit();
    }
  }

  protected static String readResponseFile(String fname) throws IOException {
    return new String(Files.readAllBytes(Paths.get(fname)));
  }

  /*-----------------------------------------------------------------------------------*/
  /*                     R E P L Y                                                     */
  /*-----------------------------------------------------------------------------------*/

  /**
   * Read an SDR or HMC reply; any other root is rejected.
   */
  protected void parseResponse(InputSource res) throws Exception {
    String mname = "parseResponse";
    sdr_response = false;
    hmc_response = false;
    if (debug) DEBUG(pgname, mname, "start..");
    try {
      Element reply = newResponseBuilder().build(res).getRootElement();
      if (reply.getName().equals(CONSTANT.SDR_HEADER_ROOT)) {
        parseSDRHeader(reply);
      } else if (reply.getName().equals(CONSTANT.HMC_HEADER_ROOT)) {
        parseHMCHeader(reply);
      } else {
        LOG(System.out, "[ERR0006] Not supported XML response content header type");
        throw new ESAException("NOT SUPPORTED XML RESPONSE CONTENT: ");
      }
      max_rc = setRC();
    } catch (Exception e) {
      LOG(System.out, "[ERR0007] Failed to parse XML response content", e);
      throw new XMLParsingException("FAILED TO PARSE XML RESPONSE CONTENT: ", e.getMessage());
    }
  }

  /**
   * Read an SDR reply, as the service sends it.
   */
  protected void parseSDRResponse(InputSource res) throws Exception {
    hmc_response = false;
    if (debug) DEBUG(pgname, "parseSDRResponse", "start..");
    try {
      parseSDRHeader(newResponseBuilder().build(res).getRootElement());
      max_rc = setRC();
    } catch (Exception e) {
      LOG(System.out, "[ERR0013] Failed to parse XML response content", e);
      throw new XMLParsingException("FAILED TO PARSE XML RESPONSE CONTENT: ", e.getMessage());
    }
  }

  // non-validating, and no external entity of the reply is fetched
  private static SAXBuilder newResponseBuilder() {
    SAXBuilder builder = new SAXBuilder(false);
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    return builder;
  }

  protected static void parseSDRHeader(Element reply) {
    setReplyParm(reply, "return-code", CONSTANT.PARM_SDR_RETURN_CODE);
    setReplyParm(reply, "reason-code", CONSTANT.PARM_SDR_REASON_CODE);
    setReplyParm(reply, "request-id", CONSTANT.PARM_SDR_REQUEST_ID);
    setReplyParm(reply, "reason-qualifier", CONSTANT.PARM_SDR_REASON_QUALIFIER);
    setReplyParm(reply, "return-text", CONSTANT.PARM_SDR_RETURN_TEXT);
    sdr_response = true;
  }

  protected static void parseHMCHeader(Element reply) {
    setReplyParm(reply, "return-code", CONSTANT.PARM_HMC_RETURN_CODE);
    setReplyParm(reply, "reason-code", CONSTANT.PARM_HMC_REASON_CODE);
    setReplyParm(reply, "return-text", CONSTANT.PARM_HMC_RETURN_TEXT);
    hmc_response = true;
  }

  private static void setReplyParm(Element reply, String attribute, String key) {
    String value = reply.getAttributeValue(attribute);
    if (value != null) setResParmValue(key, value);
  }

  /**
   * @return the return code of the SDR or HMC reply read last; without a reply, max_rc
   */
  protected static int setRC() {
    if (sdr_response) return Integer.parseInt(getResParmValue(CONSTANT.PARM_SDR_RETURN_CODE).trim());
    if (hmc_response) return Integer.parseInt(getResParmValue(CONSTANT.PARM_HMC_RETURN_CODE).trim());
    return max_rc;
  }

  /*-----------------------------------------------------------------------------------*/
  /*                     L O G S                                                       */
  /*-----------------------------------------------------------------------------------*/

  protected void logSendTr(String fname, boolean append) throws IOException {
    logLine(fname, append, getParmValue(CONSTANT.PARM_FTP_SOURCE) + " -> " + getParmValue(CONSTANT.PARM_FTP_TARGET));
  }

  protected static void logResponseTr(String fname, boolean append) throws IOException {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < REPLY_PARMS.length; i++) {
      if (resparm.containsKey(REPLY_PARMS[i])) {
        sb.append(' ').append(REPLY_PARMS[i]).append('=').append(resparm.get(REPLY_PARMS[i]));
      }
    }
    logLine(fname, append, sb.toString().trim());
  }

  // one line: time, data type, collection type, text
  private static void logLine(String fname, boolean append, String text) throws IOException {
    PrintWriter pw = new PrintWriter(new FileWriter(fname, append));
    pw.println(Utility.dateTime() + " " + getParmValue(CONSTANT.PARM_DATA_TYPE) + " "
        + getParmValue(CONSTANT.PARM_COLLECTION_TYPE) + " " + text);
    pw.close();
  }

  /*-----------------------------------------------------------------------------------*/
  /*                     H T T P                                                       */
  /*-----------------------------------------------------------------------------------*/

  /**
   * Read the service URL, the trust store and the proxies from the envars;
   * a proxy that is set becomes the JVM's proxy.
   */
  protected void loadTransmitConfig() {
    httpURL = getPropertyValue(CONSTANT.PROP_IBMHES_URL);
    fileJKS = getPropertyValue(CONSTANT.PROP_IBMHES_JKS);

    String host = getPropertyValue(CONSTANT.PROP_IBMHES_HTTP_PROXY_HOST);
    useHttpProxy = host.length() > 0;
    if (useHttpProxy) {
      String port = getPropertyValue(CONSTANT.PROP_IBMHES_HTTP_PROXY_PORT);
      System.setProperty("http.proxyHost", host);
      System.setProperty("http.proxyPort", port);
      System.setProperty("https.proxyHost", host);
      System.setProperty("https.proxyPort", port);
    }
    host = getPropertyValue(CONSTANT.PROP_IBMHES_SOCKS_PROXY_HOST);
    useSocksProxy = host.length() > 0;
    if (useSocksProxy) {
      System.setProperty("socksProxyHost", host);
      System.setProperty("socksProxyPort", getPropertyValue(CONSTANT.PROP_IBMHES_SOCKS_PROXY_PORT));
      if (getPropertyValue(CONSTANT.PROP_IBMHES_SOCKS_USERNAME).length() > 0) {
        System.setProperty("java.net.socks.username", getPropertyValue(CONSTANT.PROP_IBMHES_SOCKS_USERNAME));
        System.setProperty("java.net.socks.password", getPropertyValue(CONSTANT.PROP_IBMHES_SOCKS_PASSWORD));
      }
    }
    if (debug) DEBUG(pgname, "loadTransmitConfig", "url=" + httpURL + " jks=" + fileJKS
        + " http proxy=" + useHttpProxy + " socks proxy=" + useSocksProxy);
  }

  protected void setSecureConnection(String jks) {
    if (jks != null && jks.length() > 0) {
      System.setProperty("javax.net.ssl.trustStore", jks);
    }
  }

  protected void setURLConnection(HttpURLConnection urlc, String url) {
    if (debug) DEBUG(pgname, "setURLConnection", url);
    urlc.setDoOutput(true);
    urlc.setDoInput(true);
    urlc.setUseCaches(false);
    urlc.setDefaultUseCaches(false);
    String[] headers = { CONSTANT.HTTP_HL2, CONSTANT.HTTP_HL3, CONSTANT.HTTP_HL4 };
    for (int i = 0; i < headers.length; i++) {
      int c = headers[i].indexOf(':');
      urlc.setRequestProperty(headers[i].substring(0, c), headers[i].substring(c + 1).trim());
    }
    String user = getPropertyValue(CONSTANT.PROP_IBMHES_HTTP_USERNAME);
    if (user.length() > 0) {
      String credentials = user + ":" + getPropertyValue(CONSTANT.PROP_IBMHES_HTTP_PASSWORD);
      urlc.setRequestProperty("Proxy-Authorization",
          "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
    }
  }

  protected int getHTTPResponseCode(HttpURLConnection urlc) throws IOException {
    return urlc.getResponseCode();
  }

  protected void getHTTPHeaderFileds(HttpURLConnection urlc) {
    for (int i = 0; urlc.getHeaderField(i) != null; i++) {
      DEBUG(pgname, "getHTTPHeaderFileds", urlc.getHeaderFieldKey(i) + ": " + urlc.getHeaderField(i));
    }
  }

  protected String getProxyAuthMethod(HttpURLConnection urlc) {
    return urlc.getHeaderField("Proxy-Authenticate");
  }

  protected void doProcessResponse(StringBuffer response) throws Exception {
    parseSDRResponse(new InputSource(new StringReader(response.toString())));
  }

  protected void setLogFile(String name) {
    fileLOG = getPropertyValue("ibmhes.log") + File.separator + "esa." + name + ".log";
  }

  /**
   * Post the transaction file as it is.
   */
  protected void writeDataToURLC(HttpURLConnection urlc, String fxml) throws IOException {
    InputStream in = new FileInputStream(fxml);
    try {
      OutputStream os = urlc.getOutputStream();
      byte[] buf = new byte[4096];
      int len;
      while ((len = in.read(buf)) != -1) {
        os.write(buf, 0, len);
      }
      os.close();
    } finally {
      in.close();
    }
  }
}
