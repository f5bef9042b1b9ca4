package com.ibm.esa.exceptions;

/**
 * FTPAllocateException contains information regarding 
 * errors that occur during an FTP ALLOCATE request.
 *
 */

public class FTPAllocateException extends FTPException {
  /**
   * Hides the parent's errcode; getErrCode below always returns FTP_ALLOCATE_FAIL, even after
   * setErrCode.
   */
  private final int errcode = ESAErrorCode.FTP_ALLOCATE_FAIL;       	

  /**
   * The Constructor
   */
  public FTPAllocateException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FTPAllocateException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPAllocateException(String message, String reason) {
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
