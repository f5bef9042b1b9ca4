/*
 * Starts an FTP server on a free local port before any test runs and stops it afterwards; Send and
 * Receive then log on to it as user hmc. Send tests put a file from DATA and compare what lands in
 * HOST byte for byte. Receive tests place a reply in HOST, fetch it, and check the result code and
 * the reply values in the returned map. Error cases cover a missing source, a wrong password, an
 * unknown reply root and a failing return code.
 */
package com.ibm.esa.trans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.HmcFtpServer;

/** Send and Receive against the console host stand-in. */
public class SendReceiveTest extends TransactionTestSupport {

  /**
   * The server's home directory: Send puts files here, and Receive fetches replies from here.
   */
  static final File HOST = new File(DATA, "hmc-home");
  static FtpServer server;
  /**
   * The logon parm with the port chosen in startHost, shared by all tests.
   */
  static String logon;

  @BeforeClass
  public static void startHost() throws Exception {
    HOST.mkdirs();
    // Port 0 lets the system pick a free port; the socket is closed so the server can bind it,
    // though another process could take the port in between.
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    // The user and password set here are the ones every run logs on with; receiveErrorPaths sends
    // a different password to get 8.
    server = HmcFtpServer.start(port, "hmc", "secret", HOST.getPath());
    logon = "esa.ftp.logon=127.0.0.1:" + port;
  }

  @AfterClass
  public static void stopHost() {
    server.stop();
  }

  private static Map<String, String> ftp(String action, String dt, String ct, String source, String target,
      String... more) throws Exception {
    // Seven fixed parms, then any extra ones in the order given.
    String[] parms = new String[7 + more.length];
    String[] base = { "esa.data.type=" + dt, "esa.collection.type=" + ct, logon, "esa.ftp.user=hmc",
        "esa.ftp.password=secret", "esa.ftp.source=" + source, "esa.ftp.target=" + target };
    System.arraycopy(base, 0, parms, 0, 7);
    System.arraycopy(more, 0, parms, 7, more.length);
    return run(action, parms);
  }

  private static Map<String, String> receive(String dt, String ct, String reply) throws Exception {
    // Writes the reply on the server side; Receive then fetches it into DATA as reply.xml.
    write(new File(HOST, "REPLY.XML"), reply);
    return ftp("Receive", dt, ct, "REPLY.XML", "reply.xml");
  }

  @Test
  public void sendPutsTheSourceFileAsTargetAndLogsIt() throws Exception {
    // The é makes the file non-ASCII, so any re-encoding on the way shows in the byte comparison.
    byte[] data = "<sessionless-sdr-request-v2>\u00e9</sessionless-sdr-request-v2>\n".getBytes("UTF-8");
    write(new File(DATA, "send-verify.xml"), data);
    Map<String, String> resp = ftp("Send", "VERIFY", "INITIAL", "send-verify.xml", "VERIFY.REQ");
    assertEquals("0", rc(resp));
    assertArrayEquals(data, Files.readAllBytes(new File(HOST, "VERIFY.REQ").toPath()));
    // The log line names data type, collection type, source and target.
    assertTrue(read(new File(LOG, "esa.send.log")).contains("VERIFY INITIAL send-verify.xml -> VERIFY.REQ"));
  }

  @Test
  public void sendHardwarePutsTheZip() throws Exception {
    // Includes 0xff, LF and CR, so any line-end conversion during transfer shows in the
    // comparison.
    byte[] zip = { 'P', 'K', 3, 4, 0, (byte) 0xff, 10, 13 };
    write(new File(DATA, "send-hw.zip"), zip);
    assertEquals("0", rc(ftp("Send", "HARDWARE", "X", "send-hw.zip", "HW.ZIP")));
    assertArrayEquals(zip, Files.readAllBytes(new File(HOST, "HW.ZIP").toPath()));
  }

  @Test
  public void sendSysconfPacksThePostFile() throws Exception {
    write(new File(DATA, "send-sysconf.xml"), "<a>\n</a>\n");
    write(new File(DATA, "EXTERNAL.SYSCONF.DATA"), "DATA\n");
    // The source names a .http file the test never writes; the XML comes from esa.transaction.file
    // and the data from EXTERNAL.SYSCONF.DATA.
    Map<String, String> resp = ftp("Send", "EXTERNAL", "SYSCONF", "send-sysconf.http", "SYSCONF.HTTP",
        "esa.transaction.file=send-sysconf.xml");
    assertEquals("0", rc(resp));
    String post = read(new File(HOST, "SYSCONF.HTTP"));
    assertTrue(post.startsWith("POST /servlet/SDR HTTP/1.0\r\n"));
    // Content-Length 14 is 9 bytes of XML, with each newline turned into a carriage return, plus
    // the 5 bytes of DATA with its newline kept.
    assertTrue(post.contains("Content-Length: 14\r\n\r\n<a>\r</a>\rDATA\n"));
  }

  @Test
  public void receiveReadsAnSdrOrHmcReplyAndLogsIt() throws Exception {
    Map<String, String> resp = receive("VERIFY", "INITIAL", "<sessionless-sdr-return-v2 return-code=\"0\""
        + " reason-code=\"1\" request-id=\"77\" reason-qualifier=\"Q\" return-text=\"fine\"/>");
    assertEquals("0", rc(resp));
    assertEquals("0", resp.get("sdr.return.code"));
    assertEquals("1", resp.get("sdr.reason.code"));
    assertEquals("77", resp.get("sdr.request.id"));
    assertEquals("Q", resp.get("sdr.reason.qualifier"));
    assertEquals("fine", resp.get("sdr.return.text"));
    assertTrue(new File(DATA, "reply.xml").exists());
    assertTrue(read(new File(LOG, "esa.receive.log")).contains("sdr.request.id=77"));

    // A console reply fills the hmc.* keys and sets the result code, with no sdr.* keys.
    resp = receive("VERIFY", "INITIAL",
        "<sessionless-hmc-return return-code=\"4\" reason-code=\"2\" return-text=\"queued\"/>");
    assertEquals("4", rc(resp));
    assertEquals("4", resp.get("hmc.return.code"));
    assertEquals("queued", resp.get("hmc.return.text"));
    assertNull(resp.get("sdr.return.code"));
  }

  @Test
  public void receiveEnrollmentAndEntitlementValues() throws Exception {
    String enroll = "<sessionless-sdr-return-v2 return-code=\"0\"><enrollment-output uid=\"U1\" pwd=\"P1\""
        + " ibm-system-groupid=\"G9\"/></sessionless-sdr-return-v2>";
    Map<String, String> resp = receive("ENROLL", "HARDWARE", enroll);
    assertEquals("0", rc(resp));
    assertEquals("U1", resp.get("sdr.enroll.uid"));
    assertEquals("P1", resp.get("sdr.enroll.pwd"));
    assertEquals("G9", resp.get("sdr.enroll.ibm.system.groupid"));

    // For ACRENEW the groupid is not reported, though the reply carries it.
    resp = receive("ENROLL", "ACRENEW", enroll);
    assertEquals("U1", resp.get("sdr.enroll.uid"));
    assertEquals("P1", resp.get("sdr.enroll.pwd"));
    assertNull(resp.get("sdr.enroll.ibm.system.groupid"));

    resp = receive("HIPER", "LICENSE", "<sessionless-sdr-return-v2 return-code=\"0\"><zseries-entitlement-response"
        + " entitlement-status=\"1\" contract-end-date=\"2027-12-31\"/></sessionless-sdr-return-v2>");
    assertEquals("0", rc(resp));
    assertEquals("1", resp.get("hiper.entitlement.status"));
    assertEquals("2027-12-31", resp.get("hiper.contract.enddate"));
  }

  @Test
  public void receiveErrorPaths() throws Exception {
    // The source does not exist on the server: the run ends with 4 and creates no target.
    Map<String, String> resp = ftp("Receive", "VERIFY", "INITIAL", "NO.SUCH.REPLY", "none.xml");
    assertEquals("4", rc(resp));
    assertFalse(new File(DATA, "none.xml").exists());

    write(new File(HOST, "REPLY.XML"), "<sessionless-sdr-return-v2 return-code=\"0\"/>");
    // Same reply as a good run but a wrong password: 8.
    resp = run("Receive", "esa.data.type=VERIFY", "esa.collection.type=INITIAL", logon, "esa.ftp.user=hmc",
        "esa.ftp.password=wrong", "esa.ftp.source=REPLY.XML", "esa.ftp.target=reply.xml");
    assertEquals("8", rc(resp));

    // An unknown root element fails parsing with 8 and the text checked below.
    resp = receive("VERIFY", "INITIAL", "<other-return return-code=\"0\"/>");
    assertEquals("8", rc(resp));
    assertTrue(resp.get("esa.return.text").contains("FAILED TO PARSE XML RESPONSE CONTENT"));

    // A return code of 12 is passed through, and the enrollment values are not reported.
    resp = receive("ENROLL", "INITIAL", "<sessionless-sdr-return-v2 return-code=\"12\"><enrollment-output"
        + " uid=\"U1\" pwd=\"P1\"/></sessionless-sdr-return-v2>");
    assertEquals("12", rc(resp));
    assertNull(resp.get("sdr.enroll.uid"));
  }
}
