package com.ibm.esa.exceptions;

/**
 * FTPChdirException contains information regarding 
 * errors that occur during an FTP CHDIR request.
 *
 */

public class FTPChdirException extends FTPException {
  /**
   * Hides the parent's errcode; getErrCode below always returns FTP_CHDIR_FAIL, even after
   * setErrCode.
   */
  private final int errcode = ESAErrorCode.FTP_CHDIR_FAIL;

  /**
   * The Constructor
   */
  public FTPChdirException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FTPChdirException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPChdirException(String message, String reason) {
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
