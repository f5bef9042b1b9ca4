package com.ibm.esa.exceptions;

/**
 * FTPLoginException contains information regarding 
 * errors that occur during an FTP login request.
 *
 */

public class FTPLoginException extends FTPException {
  /**
   * Hides the parent's errcode; getErrCode below always returns FTP_LOGIN_FAIL, even after
   * setErrCode.
   */
  private final int errcode = ESAErrorCode.FTP_LOGIN_FAIL;

  /**
   * The Constructor
   */
  public FTPLoginException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FTPLoginException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPLoginException(String message, String reason) {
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
