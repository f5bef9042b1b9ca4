/*
 * Stand-in for the record input stream interface of the z/OS Java runtime's record I/O package
 * (com.ibm.recordio), which no public registry serves. Used by
 * com.ibm.esa.trans.SysconfTransaction.doCopyDataFile. Nothing to start: it is compiled from the
 * stubs/ source root into the client's jar.
 */
package com.ibm.recordio;

import java.io.IOException;

public interface IFileInputRecordStream {

  /** Reads bytes into the buffer; returns the number read, or -1 at the end of the file. */
  int read(byte[] buffer) throws IOException;

  void close() throws IOException;
}
