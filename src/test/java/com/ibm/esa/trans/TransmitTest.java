/*
 * Sends Transmit requests, most of them after a Build that writes the file to send, to an HTTP
 * server that SdrServer.start runs in this JVM on a free local port. The test then checks the
 * return codes, the sdr.* and hiper.* reply fields and the lines added to the log files. The
 * static url reaches the program through the envars() override, which the base class's before-test
 * method writes into the envars file. httpErrorOrNoServerGivesRc8 changes url for a while and
 * writes the envars file again, then restores url in its finally block.
 */
package com.ibm.esa.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.SdrServer;

/** Transmit against the service stand-in. */
public class TransmitTest extends TransactionTestSupport {

  /**
   * Shared by every test in the class and stopped once, after the last one.
   */
  static HttpServer sdr;
  static String url;

  @BeforeClass
  public static void startService() throws Exception {
    int port = freePort();
    // Maps serial S456 to a contract end date; hiperLicenseGetsTheEntitlementOfTheSerial relies on
    // this entry.
    File entitlements = new File(DATA, "tx-entitlements");
    write(entitlements, "S456=2027-12-31\n");
    sdr = SdrServer.start(port, entitlements);
    url = "http://127.0.0.1:" + port + "/servlet/SDR";
  }

  @AfterClass
  public static void stopService() {
    // A delay of 0 stops the server at once.
    sdr.stop(0);
  }

  /**
   * Binding to port 0 lets the system pick a free port; the socket is closed at once so the server
   * can bind that port.
   */
  private static int freePort() throws Exception {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  /**
   * The envars file is written from the current value of url, so a test that changes url must call
   * writeEnvars again for the change to count.
   */
  protected String envars() {
    return "ibmhes.url=" + url + "\n";
  }

  /**
   * The transaction file name is relative to DATA, the working directory; SOFTBEAT is sent with an
   * empty name.
   */
  private static Map<String, String> transmit(String dt, String ct, String file) throws Exception {
    return run("Transmit", "esa.data.type=" + dt, "esa.collection.type=" + ct, "esa.transaction.file=" + file);
  }

  /** Builds the type with the parms, then transmits the file the build wrote; both end with rc 0. */
  private static Map<String, String> buildAndTransmit(String dt, String ct, String file, String... parms)
      throws Exception {
    List<String> build = new ArrayList<String>(Arrays.asList("esa.data.type=" + dt, "esa.collection.type=" + ct));
    build.addAll(Arrays.asList(parms));
    // Build must return 0 before the file it wrote is transmitted.
    assertEquals("0", rc(run("Build", build.toArray(new String[0]))));
    Map<String, String> resp = transmit(dt, ct, file);
    // The server's own return text is the assertion message, so a failure shows why the server
    // refused.
    assertEquals(resp.get("sdr.return.text"), "0", rc(resp));
    return resp;
  }

  @Test
  public void softbeatPostsThePingAndReadsTheReply() throws Exception {
    Map<String, String> resp = transmit("SOFTBEAT", "X", "");
    assertEquals("0", rc(resp));
    assertEquals("0", resp.get("sdr.return.code"));
    assertEquals("OK", resp.get("sdr.return.text"));
    // The request id from the reply must appear in the softbeat log, which ties the log line to
    // this request.
    assertTrue(read(new File(LOG, "esa.softbeat.log")).contains("sdr.request.id=" + resp.get("sdr.request.id")));
  }

  @Test
  public void defaultTransmitPostsTheTransactionFile() throws Exception {
    write(new File(DATA, "tx-verify.xml"), "<sessionless-sdr-request-v2><download-menu/></sessionless-sdr-request-v2>\n");
    Map<String, String> resp = transmit("VERIFY", "INITIAL", "tx-verify.xml");
    assertEquals("0", rc(resp));
    assertEquals("0", resp.get("sdr.return.code"));
    // The transmit log line is expected to hold the data type, the collection type and the
    // server's return code.
    assertTrue(read(new File(LOG, "esa.transmit.log")).contains("VERIFY INITIAL sdr.return.code=0"));
  }

  @Test
  public void hardwarePostsTheXmlThenTheZipOfTheDeclaredLength() throws Exception {
    // The non-ASCII letters are written as UTF-8 bytes, so the data is sent with multi-byte
    // characters.
    write(new File(DATA, "tx-erep.dat"), "EREP \u00e9\u00e8\u00ea records\n");
    buildAndTransmit("HARDWARE", "X", "HARDWARE.xml", "esa.system.groupid=G1", "esa.transaction.file=tx-erep.dat");
  }

  @Test
  public void sysconfPostsTheXmlThenTheCopiedData() throws Exception {
    write(new File(DATA, "TX.SYSCONF"), "RECORD 1 \u00e9\nRECORD 2\n");
    // The data file is named in the //NAME form, and a collection time is given in yyyy/MM/dd
    // HH:mm:ss form.
    buildAndTransmit("EXTERNAL", "SYSCONF", "EXTERNAL.SYSCONF.xml",
        "esa.transaction.file=//TX.SYSCONF", "esa.collection.time=2026/12/17 10:11:12");
  }

  @Test
  public void enrollmentAndPasswordChangeGetTheirIdentity() throws Exception {
    write(new File(DATA, "tx-enroll.dat"), "<customer-info company=\"ACME\"/>\n");
    Map<String, String> initial = buildAndTransmit("ENROLL", "INITIAL", "ENROLL.INITIAL.xml",
        "esa.transaction.file=tx-enroll.dat");
    assertFalse(initial.get("sdr.enroll.pwd").isEmpty());

    Map<String, String> hardware = buildAndTransmit("ENROLL", "HARDWARE", "ENROLL.HARDWARE.xml",
        "esa.transaction.file=tx-enroll.dat");
    // Each enrollment is expected to get its own user id, so the HARDWARE id must differ from the
    // INITIAL one.
    assertFalse(hardware.get("sdr.enroll.uid").equals(initial.get("sdr.enroll.uid")));
    assertFalse(hardware.get("sdr.enroll.ibm.system.groupid").isEmpty());

    Map<String, String> renew = buildAndTransmit("ENROLL", "ACRENEW", "ENROLL.ACRENEW.xml", "esa.system.id=SYS7");
    // For ACRENEW the user id is expected to be the esa.system.id given to Build, together with a
    // new password.
    assertEquals("SYS7", renew.get("sdr.enroll.uid"));
    assertFalse(renew.get("sdr.enroll.pwd").isEmpty());
  }

  @Test
  public void hiperLicenseGetsTheEntitlementOfTheSerial() throws Exception {
    // S456 is in the entitlements file, so status 1 and its end date are expected; S999 is not, so
    // status 0 and no end date.
    Map<String, String> resp = buildAndTransmit("HIPER", "LICENSE", "HIPER.LICENSE.xml", "esa.serial.number=S456");
    assertEquals("1", resp.get("hiper.entitlement.status"));
    assertEquals("2027-12-31", resp.get("hiper.contract.enddate"));

    resp = buildAndTransmit("HIPER", "LICENSE", "HIPER.LICENSE.xml", "esa.serial.number=S999");
    assertEquals("0", resp.get("hiper.entitlement.status"));
    assertNull(resp.get("hiper.contract.enddate"));
  }

  @Test
  public void replyWithReturnCode8GivesRc8() throws Exception {
    // The generic-data element declares a length of 9, but only the four bytes 1234 follow the
    // XML; the expected reply carries return code 8.
    write(new File(DATA, "tx-bad.xml"), "<sessionless-sdr-request-v2><generic-data external=\"TRUE\" length=\"9\"/>"
        + "</sessionless-sdr-request-v2>\n1234");
    Map<String, String> resp = transmit("PM390", "X", "tx-bad.xml");
    assertEquals("8", rc(resp));
    assertEquals("8", resp.get("sdr.return.code"));
  }

  @Test
  public void httpErrorOrNoServerGivesRc8() throws Exception {
    int port = freePort();
    // A second server on another free port answers every request with status 500 and no body
    // (length -1).
    HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    failing.createContext("/servlet/SDR", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        ex.sendResponseHeaders(500, -1);
        ex.close();
      }
    });
    failing.start();
    write(new File(DATA, "tx-verify.xml"), "<sessionless-sdr-request-v2/>\n");
    // url is restored in the finally block, so envars files written by later tests point at the
    // main server again.
    String saved = url;
    try {
      url = "http://127.0.0.1:" + port + "/servlet/SDR";
      // The before-test method has already written the old url, so the file is written again with
      // the failing server's url.
      writeEnvars();
      Map<String, String> resp = transmit("VERIFY", "INITIAL", "tx-verify.xml");
      assertEquals("8", rc(resp));
      assertTrue(resp.get("esa.return.text").contains("HTTP001"));

      // Once this server is stopped nothing listens on the port, so both a default transmit and a
      // SOFTBEAT are expected to report that the server cannot be reached.
      failing.stop(0);
      resp = transmit("VERIFY", "INITIAL", "tx-verify.xml");
      assertEquals("8", rc(resp));
      assertTrue(resp.get("esa.return.text").contains("unable to reach the server"));
      resp = transmit("SOFTBEAT", "X", "");
      assertEquals("8", rc(resp));
      assertTrue(resp.get("esa.return.text").contains("unable to reach the server"));
    } finally {
      // Also runs when an assertion fails before the first stop, so the failing server does not
      // outlive the test.
      failing.stop(0);
      url = saved;
    }
  }
}
