/*
 * Runs actions through the run helper of TransactionTestSupport, or through
 * TransactionProcessing.startProcess directly, and checks the esa.return.code and esa.return.text
 * the response carries. The cases are a good Build, unknown action, data type or collection type,
 * a missing envars file, a trace log that must not show a password, and a debug log that cannot be
 * opened. Tests that change System.out, System.err or the ibmhes.log property put them back in a
 * finally block, so later tests start from the same state.
 */
package com.ibm.esa.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.util.Map;

import org.junit.Test;

public class TransactionProcessingTest extends TransactionTestSupport {

  @Test
  public void buildActionReachesTheTransactionAndReturnsOk() throws Exception {
    // The file is deleted first, so the later contains check can only pass if this Build wrote it.
    File out = new File(DATA, "VERIFY.xml");
    out.delete();
    Map<String, String> resp = run("Build", "esa.data.type=VERIFY", "esa.collection.type=INITIAL");
    assertEquals("0", rc(resp));
    assertEquals("OK", resp.get("esa.return.text"));
    assertTrue(read(out).contains("<download-menu />"));
  }

  @Test
  public void unknownActionDataTypeOrCollectionTypeGivesRc8() throws Exception {
    // Fetch is not an action the test expects to be handled, so only the return code 8 is checked.
    assertEquals("8", rc(run("Fetch", "esa.data.type=VERIFY", "esa.collection.type=INITIAL")));

    Map<String, String> resp = run("Build", "esa.data.type=NOSUCH", "esa.collection.type=INITIAL");
    assertEquals("8", rc(resp));
    assertTrue(resp.get("esa.return.text").contains("ERR0007"));

    // A data type the test expects to be known, paired with collection type OTHER, is expected to
    // fail with ERR0008 rather than ERR0007.
    resp = run("Build", "esa.data.type=EXTERNAL", "esa.collection.type=OTHER");
    assertEquals("8", rc(resp));
    assertTrue(resp.get("esa.return.text").contains("ERR0008"));
  }

  @Test
  public void missingEnvarsFileGivesRc8BeforeAnyCommandRuns() throws Exception {
    File out = new File(DATA, "PING.xml");
    out.delete();
    String[] parms = { "esa.envars.file=" + new File(DATA, "missing.envars"), "esa.data.type=PING",
        "esa.collection.type=X" };
    // startProcess is called directly, not through run, so that esa.envars.file can name a file
    // that does not exist; the leading "2;" item says two key=value items follow.
    String[] resp = new TransactionProcessing().startProcess("Build", parms.length, parms, false);
    assertEquals("2;", resp[0]);
    // The order of the two response items is not fixed, so the return code may be in either of
    // them.
    assertTrue(resp[1].equals("esa.return.code=8") || resp[2].equals("esa.return.code=8"));
    // The missing PING.xml shows that the Build never ran.
    assertFalse(out.exists());

    // no esa.envars.file parm at all: the error has no message
    resp = new TransactionProcessing().startProcess("Build", 2, new String[] { parms[1], parms[2] }, false);
    // With the parm left out altogether, only the return code 8 is checked.
    assertTrue(resp[1].equals("esa.return.code=8") || resp[2].equals("esa.return.code=8"));
  }

  @Test
  public void traceLogHidesPasswordsOfTheEnvars() throws Exception {
    // The streams are saved so the finally block can restore them, whatever the run redirects them
    // to.
    PrintStream out = System.out, err = System.err;
    System.setProperty("ibmhes.log", LOG.getPath());
    try {
      // Overwrites the envars file written before the test, turning trace on and adding a proxy
      // password that the log must not contain.
      write(ENVARS, "ibmhes.data=" + DATA + "\nibmhes.trace=TRUE\nibmhes.http.password=PROXYPW42\n");
      assertEquals("0", rc(run("Build", "esa.data.type=VERIFY", "esa.collection.type=INITIAL")));
      String log = read(new File(LOG, "esa.build.debug.out"));
      assertTrue(log.contains("trace mode is ON"));
      assertFalse(log.contains("PROXYPW42"));
    } finally {
      System.setOut(out);
      System.setErr(err);
      System.clearProperty("ibmhes.log");
    }
  }

  @Test
  public void debugLogThatCannotBeOpenedLeavesTheConsole() throws Exception {
    PrintStream out = System.out, err = System.err;
    // The property names a directory that does not exist, so the debug log cannot be opened there.
    System.setProperty("ibmhes.log", new File(DATA, "no-such-dir").getPath());
    try {
      String[] parms = { "esa.envars.file=" + ENVARS, "esa.data.type=VERIFY", "esa.collection.type=INITIAL" };
      // The last argument is true here, unlike in run; the test expects System.out to be the same
      // object afterwards and the return code to still be 0.
      String[] resp = new TransactionProcessing().startProcess("Build", parms.length, parms, true);
      assertSame(out, System.out);
      assertTrue(resp[1].equals("esa.return.code=0") || resp[2].equals("esa.return.code=0"));
    } finally {
      System.setOut(out);
      System.setErr(err);
      System.clearProperty("ibmhes.log");
    }
  }
}
