package com.ibm.esa.exceptions;

/**
 * ESAException is the parent exception (other than Java exceptions) for all
 * exceptions occurring in the ES/A client.  All exception classes
 * within the ES/A client will be derived from ESAException.
 *
 */

public class ESAException extends Exception {
  protected String reason = null;    // The description contains the reason.
  /**
   * Zero until set, which equals ESAErrorCode.ACCESS_PERMISSION; only the int-code constructor and
   * setErrCode change it.
   */
  protected int errcode; 	
  /**
   * Zero until setReturnCode is called; no constructor sets it.
   */
  protected int returncode;	

  /**
   * The Constructor
   *
   */
  public ESAException() {
    reason = null;
  }

  /**
   * The Constructor
   *
   * @param code the error code 
   * @param message the error message 
   */
  public ESAException(int code, String message) {
    // The reason is left null with this constructor.
    super(message);
    errcode = code;
  }

  /**
   * The Constructor 
   *
   * @param message the error message  
   */
  public ESAException(String message) {
    super(message);
    reason = null;
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public ESAException(String message, String reason) {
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
    // Subclasses override this to return their own fixed code, so for them setErrCode does not
    // change what is reported.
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
   * Set the error code
   *
   * @param code  the error code
   */
  public void setErrCode(int code) {
    this.errcode = code;
  }

  /**
   * Set the reason string
   *
   * @param reason  the reason string
   */
  public void setReason(String reason) {
    this.reason = reason;
  }

  /**
   * Get the return code
   *
   * @return returncode  the return code
   */
  public int getReturnCode() {
    return this.returncode;
  }

  /**
   * Set the return code
   *
   * @param returnCode  the return code
   */
  public void setReturnCode(int returnCode) {
    this.returncode = returnCode;
  }

}
