package com.ibm.esa.exceptions;

/**
 * FTPDeleteException contains information regarding 
 * errors that occur during an FTP DELETE request.
 *
 */

public class FTPDeleteException extends FTPException {
  /**
   * Hides the parent's errcode; getErrCode below always returns FTP_DELETE_FAIL, even after
   * setErrCode.
   */
  private final int errcode = ESAErrorCode.FTP_DELETE_FAIL;

  /**
   * The Constructor
   */
  public FTPDeleteException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FTPDeleteException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPDeleteException(String message, String reason) {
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
