package com.ibm.esa.exceptions;

/**
 * FTPGetException contains information regarding 
 * errors that occur during an FTP GET request.
 *
 */

public class FTPGetException extends FTPException {
  /**
   * Hides the parent's errcode; getErrCode below always returns FTP_GET_FAIL, even after
   * setErrCode.
   */
  private final int errcode = ESAErrorCode.FTP_GET_FAIL;     

  /**
   * The Constructor
   */
  public FTPGetException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FTPGetException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPGetException(String message, String reason) {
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
