package com.ibm.esa.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Test;

public class TransactionProcessingTest extends TransactionTestSupport {

  @Test
  public void buildActionReachesTheTransactionAndReturnsOk() throws Exception {
    File out = new File(DATA, "VERIFY.xml");
    out.delete();
    Map<String, String> resp = run("Build", "esa.data.type=VERIFY", "esa.collection.type=INITIAL");
    assertEquals("0", rc(resp));
    assertEquals("OK", resp.get("esa.return.text"));
    assertTrue(read(out).contains("<download-menu />"));
  }

  @Test
  public void unknownActionDataTypeOrCollectionTypeGivesRc8() throws Exception {
    assertEquals("8", rc(run("Fetch", "esa.data.type=VERIFY", "esa.collection.type=INITIAL")));

    Map<String, String> resp = run("Build", "esa.data.type=NOSUCH", "esa.collection.type=INITIAL");
    assertEquals("8", rc(resp));
    assertTrue(resp.get("esa.return.text").contains("ERR0007"));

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
    String[] resp = new TransactionProcessing().startProcess("Build", parms.length, parms, false);
    assertEquals("2;", resp[0]);
    assertTrue(resp[1].equals("esa.return.code=8") || resp[2].equals("esa.return.code=8"));
    assertFalse(out.exists());
  }
}
