package com.ibm.esa.exceptions;

/**
 * FTPRunJCLException contains information regarding 
 * errors that occur during an FTP runjcl request.
 *
 */

public class FTPRunJCLException extends FTPException {
  /**
   * Hides the parent's errcode; getErrCode below always returns FTP_RUNJCL_FAIL, even after
   * setErrCode.
   */
  private final int errcode = ESAErrorCode.FTP_RUNJCL_FAIL;

  /**
   * The Constructor
   */
  public FTPRunJCLException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FTPRunJCLException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPRunJCLException(String message, String reason) {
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
