package com.ibm.esa.exceptions;

/**
 * FileNotFoundException is thrown when a file cannot be found.
 *
 */

public class FileNotFoundException extends ESAException {
  /**
   * Static and shared by all instances; getErrCode returns it, not the code held by ESAException.
   */
  private static int errcode = ESAErrorCode.FILE_NOT_FOUND;
  private static String reason = null;

  /**
   * The Constructor
   *
   */
  public FileNotFoundException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FileNotFoundException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param reason  the reason string
   * @param message the error message
   */
  public FileNotFoundException(String reason, String message) {
    super(reason, message);
  }

  /**
   * The get the error code
   *
   * @return errcode  the error code
   */
  public int getErrCode() {
    // Ignores any value given to setErrCode; always FILE_NOT_FOUND.
    return errcode;
  }
}
