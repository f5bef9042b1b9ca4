package com.ibm.esa.exceptions;

/**
 * FTPException is the parent exception for all exceptions occurring in the
 * FTP communication process.
 *
 */

public class FTPException extends ESAException {
  /**
   * Hides ESAException's reason field; getReason and setReason here use this one, and the parent's
   * stays null.
   */
  protected String reason = null;    // The reason for the failure. 
  /**
   * Hides ESAException's errcode; the parent's setErrCode does not change what getErrCode returns
   * here.
   */
  protected final int errcode = ESAErrorCode.FTP_ERROR;

  /**
   * The Constructor
   */
  public FTPException() {
    reason = null;
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FTPException(String message) {
    super(message);
    reason = null;
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public FTPException(String message, String reason) {
    // Calls super(message) only, so the reason is stored in this class's field, not the parent's.
    super(message);
    this.reason = reason;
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

  /**
   * Get the reason
   *
   * @return reason  the reason string
   */
  public String getReason() {
    return this.reason;
  }

  /**
   * Set the reason string
   *
   * @param reason  the reason string
   */
  public void setReason(String reason) {
    this.reason = reason;
  }

}
