/*
 * Stand-in for the record file class of the z/OS Java runtime's record I/O package
 * (com.ibm.recordio), which no public registry serves. Used by
 * com.ibm.esa.trans.SysconfTransaction.doCopyDataFile. Nothing to start: it is compiled from the
 * stubs/ source root into the client's jar.
 *
 * A data set name such as //SYS1.SYSCONF or //'SYS1.SYSCONF' is taken as the plain file
 * SYS1.SYSCONF, resolved by java.io.File (relative names against the working directory).
 * The record length is the length in bytes of the file's first line, without its line end.
 */
package com.ibm.recordio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RecordFile implements IRecordFile {

  private String name;
  private int recordLength;

  private RecordFile(String name, int recordLength) {
    this.name = name;
    this.recordLength = recordLength;
  }

  public static IRecordFile getInstanceOf(String name) throws IOException {
    if (name == null) {
      throw new FileNotFoundException("null");
    }
    String n = name.trim();
    if (n.startsWith("//")) {
      n = n.substring(2);
    }
    if (n.length() >= 2
        && ((n.startsWith("'") && n.endsWith("'"))
            || (n.startsWith("\"") && n.endsWith("\"")))) {
      n = n.substring(1, n.length() - 1);
    }
    File f = new File(n);
    if (!f.isFile()) {
      throw new FileNotFoundException(n + " (no such file)");
    }
    // the first record is the first line, up to but not including \n or \r
    int len = 0;
    InputStream in = new BufferedInputStream(new FileInputStream(f));
    try {
      int c;
      while ((c = in.read()) != -1 && c != '\n' && c != '\r') {
        len++;
      }
    } finally {
      in.close();
    }
    return new RecordFile(n, len);
  }

  public String getName() {
    return name;
  }

  public int getRecordLength() {
    return recordLength;
  }
}
