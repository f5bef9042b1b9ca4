package com.ibm.esa.exceptions;

/**
 * FTPPutException contains information regarding 
 * errors that occur during an FTP PUT request.
 *
 */

public class FTPPutException extends FTPException {
  /**
   * Hides the parent's errcode; getErrCode below always returns FTP_PUT_FAIL, even after
   * setErrCode.
   */
  private final int errcode = ESAErrorCode.FTP_PUT_FAIL;    

  /**
   * The Constructor
   */
  public FTPPutException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FTPPutException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPPutException(String message, String reason) {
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
