package com.ibm.esa.exceptions;

/**
 * FTPPassiveException contains information regarding 
 * errors that occur during an FTP passive request.
 *
 */

public class FTPPassiveException extends FTPException {
  /**
   * Hides the parent's errcode; getErrCode below always returns FTP_PASSIVE_FAIL, even after
   * setErrCode.
   */
  private final int errcode = ESAErrorCode.FTP_PASSIVE_FAIL;

  /**
   * The Constructor
   */
  public FTPPassiveException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FTPPassiveException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPPassiveException(String message, String reason) {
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
