package com.ibm.esa.exceptions;

/**
 * FTPRenameException contains information regarding 
 * errors that occur during an FTP RENAME request.
 *
 */

public class FTPRenameException extends FTPException {
  /**
   * Hides the parent's errcode; getErrCode below always returns FTP_RENAME_FAIL, even after
   * setErrCode.
   */
  private final int errcode = ESAErrorCode.FTP_RENAME_FAIL;

  public FTPRenameException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FTPRenameException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPRenameException(String message, String reason) {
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
