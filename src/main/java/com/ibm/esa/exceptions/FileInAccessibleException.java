package com.ibm.esa.exceptions;

/**
 * FileInAccessibleException is thrown when a file cannot be accessed.
 *
 */

public class FileInAccessibleException extends ESAException {
  /**
   * Static and shared by all instances; getErrCode returns it, not the code held by ESAException.
   */
  private static int errcode = ESAErrorCode.FILE_INACCESSIBLE;
  private static String reason = null;

  /**
   * The Constructor
   */
  public FileInAccessibleException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public FileInAccessibleException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param reason  the reason string
   * @param message the error message  
   */
  public FileInAccessibleException(String reason, String message) {
    super(reason, message);
  }

  /**
   * Get the error code
   *
   * @return errcode the error code
   */
  public int getErrCode() {
    // Ignores any value given to setErrCode; always FILE_INACCESSIBLE.
    return errcode;
  }
}
