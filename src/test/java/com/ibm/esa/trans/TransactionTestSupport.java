package com.ibm.esa.trans;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;

/**
 * Runs actions the way TransactionRequest does: parms as key=value strings handed to
 * TransactionProcessing.startProcess. The working directory (target/test-work) is the data
 * directory, as the program is started from ibmhes.data.
 */
public abstract class TransactionTestSupport {

  protected static final File DATA = new File("").getAbsoluteFile();
  protected static final File LOG = new File(DATA, "log");
  protected static final File DTD = new File(DATA, "dtd");
  protected static final File ENVARS = new File(DATA, "test.envars");

  @Before
  public void writeEnvars() throws IOException {
    LOG.mkdirs();
    DTD.mkdirs();
    write(ENVARS, "ibmhes.data=" + DATA + "\nibmhes.log=" + LOG + "\nibmhes.dtd=" + DTD + "\n" + envars());
  }

  /** more envars lines, e.g. ibmhes.url */
  protected String envars() {
    return "";
  }

  /** Runs the action and returns the response parms; checks the "N;" count item. */
  protected static Map<String, String> run(String action, String... parms) throws Exception {
    List<String> in = new ArrayList<String>();
    in.add("esa.envars.file=" + ENVARS);
    in.add("esa.debug.log=" + LOG);
    for (String p : parms) in.add(p);
    String[] resp = new TransactionProcessing().startProcess(action, in.size(), in.toArray(new String[20]), false);
    Map<String, String> out = new HashMap<String, String>();
    int n = Integer.parseInt(resp[0].substring(0, resp[0].indexOf(';')));
    for (int i = 1; i <= n; i++) {
      int eq = resp[i].indexOf('=');
      out.put(resp[i].substring(0, eq), resp[i].substring(eq + 1));
    }
    assertEquals(n, out.size());
    return out;
  }

  protected static String rc(Map<String, String> resp) {
    return resp.get("esa.return.code");
  }

  protected static void write(File f, String text) throws IOException {
    write(f, text.getBytes("UTF-8"));
  }

  protected static void write(File f, byte[] data) throws IOException {
    FileOutputStream out = new FileOutputStream(f);
    out.write(data);
    out.close();
  }

  protected static String read(File f) throws IOException {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }
}
