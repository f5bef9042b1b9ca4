/*
 * Stand-in for the record input stream class of the z/OS Java runtime's record I/O package
 * (com.ibm.recordio), which no public registry serves. Used by
 * com.ibm.esa.trans.SysconfTransaction.doCopyDataFile. Nothing to start: it is compiled from the
 * stubs/ source root into the client's jar.
 *
 * Reads the file's plain bytes like an InputStream (-1 at the end), so a copy through it is
 * byte-exact.
 */
package com.ibm.recordio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileInputRecordStream implements IFileInputRecordStream {

  private InputStream in;

  private FileInputRecordStream(InputStream in) {
    this.in = in;
  }

  public static IFileInputRecordStream getInstanceOf(IRecordFile file) throws IOException {
    return new FileInputRecordStream(new FileInputStream(file.getName()));
  }

  public int read(byte[] buffer) throws IOException {
    return in.read(buffer);
  }

  public void close() throws IOException {
    in.close();
  }
}
