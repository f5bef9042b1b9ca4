/*
 * Runs the Build action with property-style parms and checks the file it leaves in DATA. The XML
 * request is parsed up to its closing root tag, and its header, body element and generic-data
 * declaration are compared with the parms. For some types the bytes after the root tag, a zip or a
 * copied data set are also compared with the input written first. Each test writes its input, runs
 * Build with the output deleted beforehand so a stale file cannot pass, and checks the result code
 * before reading anything. Failure cases expect codes 8 or 12, and for PM390 no output file.
 */
package com.ibm.esa.trans;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.NodeList;

/** The Build action of each transaction type, run as the program runs it. */
public class BuildTest extends TransactionTestSupport {

  /**
   * Marks where the XML part ends; any data Build appends comes after it, outside the document.
   */
  private static final String END = "</sessionless-sdr-request-v2>";
  /** an afternoon time, so a 12-hour clock would show */
  private static final String TIME = "esa.collection.time=2026/12/17 22:11:12";
  /**
   * TIME as Build is expected to render it in processing parms; hour 22 must stay 22, not become
   * 10.
   */
  private static final String STAMP = "2026-12-17-22.11.12";
  /** an attribute value with a non-ASCII char, longer than every copy buffer */
  private static final String V = "é" + "x".repeat(1100);
  /**
   * In UTF-8 this is 9 + 1102 + 3 = 1114 bytes but only 1113 chars, because é takes two bytes; the
   * generic-data length checks depend on the byte count.
   */
  private static final String TEXT = "<data v=\"" + V + "\"/>";
  /**
   * Identity parms for request types that carry a header; header() expects them back as SYS1, G1,
   * AC9 and P7.
   */
  private static final String[] ID = {
    "esa.system.id=SYS1", "esa.system.groupid=G1", "esa.access.code=AC9", "esa.package.number=P7" };

  /**
   * Puts ID before the given parms, so id("a", "b") gives six entries: the four of ID, then a and
   * b.
   */
  private static String[] id(String... parms) {
    String[] all = new String[ID.length + parms.length];
    System.arraycopy(ID, 0, all, 0, ID.length);
    System.arraycopy(parms, 0, all, ID.length, parms.length);
    return all;
  }

  /** Runs Build, which must return 0 and write out anew; returns out's bytes. */
  private static byte[] build(String out, String... parms) throws Exception {
    File f = new File(DATA, out);
    // Deletes the output first, so the read below fails if Build did not write it in this run.
    f.delete();
    assertEquals("0", rc(run("Build", parms)));
    return Files.readAllBytes(f.toPath());
  }

  /** offset just past the request's end tag */
  private static int end(byte[] b) {
    // ISO-8859-1 maps each byte to exactly one char, so the index is a byte offset even though V
    // holds a two-byte é.
    int i = new String(b, ISO_8859_1).indexOf(END);
    // Greater than zero means the end tag exists and something precedes it.
    assertTrue(i > 0);
    return i + END.length();
  }

  /** Parses the XML part with its DOCTYPE, fetching no DTD or external entity; returns the root. */
  private static Element xml(byte[] b) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // The DOCTYPE names sessionless-sdr-request-v2.dtd, which is never loaded; the internal subset
    // is still read, so the unparsed entities generic() looks up stay declared.
    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    f.setFeature("http://xml.org/sax/features/external-general-entities", false);
    f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // Parses only up to the end tag; the appended data after it is not XML and would make the
    // parse fail.
    Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(b, 0, end(b)));
    assertEquals("sessionless-sdr-request-v2", d.getDoctype().getName());
    assertEquals("sessionless-sdr-request-v2.dtd", d.getDoctype().getSystemId());
    assertEquals("sessionless-sdr-request-v2", d.getDocumentElement().getTagName());
    return d.getDocumentElement();
  }

  private static Element child(Element e, String name) {
    // Takes the first match anywhere below e, not only among its direct children.
    Element c = (Element) e.getElementsByTagName(name).item(0);
    assertNotNull(name, c);
    return c;
  }

  /** the bytes after the document, as UTF-8 */
  private static String tail(byte[] b) {
    int e = end(b);
    // Decodes from the byte offset end() gives, so multi-byte chars after it come out whole.
    return new String(b, e, b.length - e, UTF_8);
  }

  private static void header(Element root, String dt, String ct) {
    Element h = child(root, "request-header");
    assertEquals("SYS1", h.getAttribute("system-id"));
    assertEquals("G1", h.getAttribute("system-groupid"));
    assertEquals("AC9", h.getAttribute("access-code"));
    assertEquals("P7", h.getAttribute("package-number"));
    assertEquals(dt, h.getAttribute("data-type"));
    assertEquals(ct, h.getAttribute("collection-type"));
  }

  /** Checks the generic-data and its unparsed entity; returns its processing parms. */
  private static Map<String, String> generic(Element root, String entity, String notation, long length) {
    // Looks the entity up in the DOCTYPE; a missing one fails assertNotNull with the entity name
    // as its message.
    Entity en = (Entity) root.getOwnerDocument().getDoctype().getEntities().getNamedItem(entity);
    assertNotNull(entity, en);
    assertEquals(notation, en.getNotationName());
    Element g = child(root, "generic-data");
    assertEquals(entity, g.getAttribute("name"));
    assertEquals("TRUE", g.getAttribute("external"));
    // The length is compared as a decimal string, e.g. "1114" for TEXT.
    assertEquals(String.valueOf(length), g.getAttribute("length"));
    Map<String, String> p = new HashMap<String, String>();
    NodeList l = g.getElementsByTagName("processing-parm");
    // A repeated parm name keeps only its last value.
    for (int i = 0; i < l.getLength(); i++) {
      Element e = (Element) l.item(i);
      p.put(e.getAttribute("name"), e.getAttribute("value"));
    }
    return p;
  }

  @Test
  public void verifyAcrenewAndLicenseWriteTheHeaderAndTheirRequest() throws Exception {
    Element r = xml(build("VERIFY.xml", id("esa.data.type=VERIFY", "esa.collection.type=INITIAL")));
    header(r, "VERIFY", "INITIAL");
    child(r, "download-menu");
    assertEquals("S390HMC", child(r, "sending-system").getAttribute("platform"));

    r = xml(build("ENROLL.ACRENEW.xml", id("esa.data.type=ENROLL", "esa.collection.type=ACRENEW")));
    header(r, "ENROLL", "ACRENEW");
    child(r, "password-change");

    // No ID parms are passed here, so only the entitlement element is checked, not the header.
    Element c = child(xml(build("HIPER.LICENSE.xml", "esa.data.type=HIPER", "esa.collection.type=LICENSE",
        "esa.customer.number=C123", "esa.country.code=DE", "esa.serial.number=S456")),
        "zseries-entitlement-check");
    assertEquals("C123", c.getAttribute("customer-number"));
    assertEquals("DE", c.getAttribute("country-code"));
    assertEquals("S456", c.getAttribute("system-serial"));
  }

  @Test
  public void pingAndSoftbeatWriteAPing() throws Exception {
    // Both data types write PING.xml; build() deletes it before each run, so the second check
    // really sees the SOFTBEAT output.
    for (String dt : new String[] { "PING", "SOFTBEAT" }) {
      child(xml(build("PING.xml", "esa.data.type=" + dt, "esa.collection.type=X")), "ping");
    }
  }

  @Test
  public void enrollWritesTheDataInsideTheRequest() throws Exception {
    // One input file serves all three collection types; each run writes its own output file.
    write(new File(DATA, "build-enroll.dat"), TEXT);
    for (String ct : new String[] { "INITIAL", "HARDWARE", "UPDATE" }) {
      Element r = xml(build("ENROLL." + ct + ".xml",
          id("esa.data.type=ENROLL", "esa.collection.type=" + ct, "esa.transaction.file=build-enroll.dat")));
      // The 1101-char V must come through whole, so a copy split at a buffer boundary or a
      // mis-decoded é fails here.
      assertEquals(V, child(r, "data").getAttribute("v"));
      if (ct.equals("UPDATE")) header(r, "ENROLL", "UPDATE");
    }
  }

  @Test
  public void softwareMarksTheInventoryByCollectionType() throws Exception {
    write(new File(DATA, "build-sw.dat"), TEXT);
    // Each row holds the collection type, the expected is-delta and the expected nondelta-reason;
    // for DELTA, getAttribute returns the empty string also when the attribute is absent.
    String[][] cases = { { "DELTA", "TRUE", "" }, { "INITIAL", "FALSE", "INITIAL" },
        { "REFRESH", "FALSE", "CUSTOMER-REQUEST" } };
    for (String[] c : cases) {
      Element inv = child(xml(build("SOFTWARE." + c[0] + ".xml", "esa.data.type=SOFTWARE",
          "esa.collection.type=" + c[0], "esa.transaction.file=build-sw.dat", TIME)), "inventory");
      assertEquals(c[1], inv.getAttribute("is-delta"));
      assertEquals(c[2], inv.getAttribute("nondelta-reason"));
      assertEquals(V, child(inv, "data").getAttribute("v"));
    }
  }

  @Test
  public void pm390DeclaresItsDataByByteSizeAndAppendsIt() throws Exception {
    write(new File(DATA, "build-pm.dat"), TEXT);
    byte[] b = build("PM390.xml", "esa.data.type=PM390", "esa.collection.type=X",
        "esa.transaction.file=build-pm.dat", TIME, "esa.company.name=ACME");
    // The expected length is the UTF-8 byte count, 1114, not TEXT.length().
    Map<String, String> p = generic(xml(b), "PM390-DATA", "PM390", TEXT.getBytes(UTF_8).length);
    assertEquals(STAMP, p.get("date-collected"));
    assertEquals("ACME", p.get("customer-name"));
    // The data must follow the end tag after exactly one Transaction.NL, byte for byte.
    assertEquals(Transaction.NL + TEXT, tail(b));
  }

  @Test
  public void hiperReportDeclaresItsDataAndAppendsIt() throws Exception {
    write(new File(DATA, "build-hiper.dat"), TEXT);
    byte[] b = build("HIPER.REPORT.xml", "esa.data.type=HIPER", "esa.collection.type=REPORT",
        "esa.transaction.file=build-hiper.dat", TIME, "esa.company.name=ACME", "esa.customer.email=a@b.c",
        "esa.customer.number=C123", "esa.country.code=DE");
    Map<String, String> p = generic(xml(b), "HIPE390-DATA", "HIPE390", TEXT.getBytes(UTF_8).length);
    assertEquals(STAMP, p.get("date-collected"));
    assertEquals("ACME", p.get("customer-name"));
    assertEquals("a@b.c", p.get("customer-email"));
    assertEquals("C123", p.get("customer-number"));
    assertEquals("DE", p.get("country-code"));
    // Only the two-letter code is passed; the code type is expected to be added by Build.
    assertEquals("ISO2CH", p.get("country-code-type"));
    assertEquals(Transaction.NL + TEXT, tail(b));
  }

  /**
   * Parms shared by the hardware tests; the entity name they expect, OS390HW_G1, ends in this
   * groupid.
   */
  private static final String[] HW = { "esa.data.type=HARDWARE", "esa.collection.type=X",
    "esa.system.groupid=G1", "esa.transaction.file=build-hw.dat" };

  @Test
  public void hardwareZipsTheDataAndDeclaresTheZip() throws Exception {
    write(new File(DATA, "build-hw.dat"), TEXT);
    File zip = new File(DATA, "HARDWARE.zip");
    // Removes any earlier zip, so the zip checked below comes from this run.
    zip.delete();
    // Java evaluates arguments left to right, so zip.length() is read after build() has written
    // the zip; the declared length is the zip's size, not the data's.
    generic(xml(build("HARDWARE.xml", HW)), "OS390HW_G1", "SA390RawErd", zip.length());
    ZipFile z = new ZipFile(zip);
    try {
      // Exactly one entry is expected, named after the transaction file and holding TEXT
      // unchanged.
      assertEquals(1, z.size());
      ZipEntry e = z.entries().nextElement();
      assertEquals("build-hw.dat", e.getName());
      assertEquals(TEXT, new String(z.getInputStream(e).readAllBytes(), UTF_8));
    } finally {
      z.close();
    }
  }

  @Test
  public void hardwareAlreadyZippedUsesTheZipAsItIs() throws Exception {
    write(new File(DATA, "build-hw.dat"), TEXT);
    File zip = new File(DATA, "HARDWARE.zip");
    // 777 bytes, 'P' then zeros, so any rewrite by Build shows in the byte comparison below.
    byte[] own = new byte[777];
    own[0] = 'P';
    write(zip, own);
    // Appends the zipped flag to ENVARS; writeEnvars sits in finally so it runs even when an
    // assertion fails.
    write(ENVARS, read(ENVARS) + "ibmhes.hwdata.zipped=TRUE\n");
    try {
      // The declared length must be the existing file's 777 bytes.
      generic(xml(build("HARDWARE.xml", HW)), "OS390HW_G1", "SA390RawErd", own.length);
      assertArrayEquals(own, Files.readAllBytes(zip.toPath()));
    } finally {
      writeEnvars();
    }
  }

  @Test
  public void sysconfCopiesTheDataSetAndNamesIt() throws Exception {
    byte[] data = new byte[3000];
    // Because 7 is odd, i * 7 cast to a byte runs through all 256 byte values in the first 256
    // entries, so non-text bytes are part of the copy check.
    for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
    write(new File(DATA, "BUILD.SYSCONF"), data);
    File copy = new File(DATA, "EXTERNAL.SYSCONF.DATA");
    copy.delete();
    // The data set is named with a leading //; the copy must land in EXTERNAL.SYSCONF.DATA and the
    // name must come back without the slashes.
    Element r = xml(build("EXTERNAL.SYSCONF.xml", "esa.data.type=EXTERNAL", "esa.collection.type=SYSCONF",
        "esa.transaction.file=//BUILD.SYSCONF", TIME));
    assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
    Map<String, String> p = generic(r, "SA390-EXT-SYSCONF", "SA390ExtrData", data.length);
    assertEquals("BUILD.SYSCONF", p.get("external-dsname"));
    assertEquals(STAMP, p.get("external-file-collected"));
  }

  @Test
  public void anOutputFileThatCannotBeWrittenGivesRc12() throws Exception {
    write(new File(DATA, "build-hw.dat"), TEXT);
    // Each row holds the output file name, then the parms to pass.
    String[][] cases = { { "VERIFY.xml", "esa.data.type=VERIFY", "esa.collection.type=INITIAL" },
        // HW390 writes with its own writer
        { "HARDWARE.xml", HW[0], HW[1], HW[2], HW[3] } };
    for (String[] c : cases) {
      // A directory takes the output file's name, so Build cannot open that path as a file.
      File dir = new File(DATA, c[0]);
      File in = new File(dir, "keep");
      // Clears a leftover file or empty directory of that name before mkdir.
      dir.delete();
      dir.mkdir();
      try {
        // The keep file makes the directory non-empty, so a plain delete of it fails.
        write(in, "x");
        String[] parms = new String[c.length - 1];
        // Drops the file name from the row, leaving only the parms.
        System.arraycopy(c, 1, parms, 0, parms.length);
        // The file name is the assertion message, so a failure shows which type failed.
        assertEquals(c[0], "12", rc(run("Build", parms)));
      } finally {
        in.delete();
        dir.delete();
      }
    }
  }

  @Test
  public void missingDataGivesRc8ForPm390And12WhereItIsCopied() throws Exception {
    // build-none.dat is never written, so the transaction file is missing in all three runs.
    new File(DATA, "PM390.xml").delete();
    assertEquals("8", rc(run("Build", "esa.data.type=PM390", "esa.collection.type=X",
        "esa.transaction.file=build-none.dat", TIME)));
    // PM390 ends with 8 and must leave no output file.
    assertFalse(new File(DATA, "PM390.xml").exists());
    // HARDWARE and EXTERNAL SYSCONF, which copy the data, end with 12 instead.
    assertEquals("12", rc(run("Build", "esa.data.type=HARDWARE", "esa.collection.type=X",
        "esa.transaction.file=build-none.dat")));
    assertEquals("12", rc(run("Build", "esa.data.type=EXTERNAL", "esa.collection.type=SYSCONF",
        "esa.transaction.file=//BUILD.NONE", TIME)));
  }

  @Test
  public void aCollectionTimeThatDoesNotParseGivesRc8() throws Exception {
    write(new File(DATA, "build-pm.dat"), TEXT);
    new File(DATA, "PM390.xml").delete();
    // The time is day-first and has no seconds, unlike TIME, and must be rejected with 8 and no
    // output.
    assertEquals("8", rc(run("Build", "esa.data.type=PM390", "esa.collection.type=X",
        "esa.transaction.file=build-pm.dat", "esa.collection.time=17.12.2026 10:11")));
    assertFalse(new File(DATA, "PM390.xml").exists());
  }
}
