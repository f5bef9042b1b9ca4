package com.ibm.esa.exceptions;

/**
 * FTPMkdirException contains information regarding 
 * errors that occur during an FTP MKDIR request.
 *
 */

public class FTPMkdirException extends FTPException {
  /**
   * Hides the parent's errcode; getErrCode below always returns FTP_MKDIR_FAIL, even after
   * setErrCode.
   */
  private final int errcode = ESAErrorCode.FTP_MKDIR_FAIL;	

  /**
   * The Constructor
   */
  public FTPMkdirException() {
  }

  /**
   * The constructor
   *
   * @param message the error message  
   */
  public FTPMkdirException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPMkdirException(String message, String reason) {
    // The reason is kept in FTPException's field and read through getReason.
    super(message, reason);
  }

  /**
   * Get the error code
   * 
   * @return errcode  the error code
   *
   */
  public int getErrCode() {
    return this.errcode;
  }

}
