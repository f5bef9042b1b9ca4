/*
 * Stand-in for the record file interface of the z/OS Java runtime's record I/O package
 * (com.ibm.recordio), which no public registry serves. Used by
 * com.ibm.esa.trans.SysconfTransaction.doCopyDataFile so the client builds and runs off z/OS.
 * Nothing to start: it is compiled from the stubs/ source root into the client's jar.
 */
package com.ibm.recordio;

public interface IRecordFile {

  /** The data set name, without a leading // and without quotes. */
  String getName();

  /** The length in bytes of the first record (the file's first line, without its line end). */
  int getRecordLength();
}
