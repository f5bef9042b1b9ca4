package com.ibm.esa.exceptions;

/**
 * XMLParsingException is thrown when an error occurs parsing an XML
 * document.
 *
 */

public class XMLParsingException extends ESAException {
  /**
   * Hides ESAException's errcode; getErrCode returns XML_PARSE_ERROR even after setErrCode.
   */
  private final int errcode = ESAErrorCode.XML_PARSE_ERROR;	

  /**
   * The Constructor
   */
  public XMLParsingException() {
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   */
  public XMLParsingException(String message) {
    super(message);
  }

  /**
   * The Constructor
   *
   * @param message the error message  
   * @param reason  the reason string
   */
  public XMLParsingException(String message, String reason) {
    // Unlike the FTP exceptions, the reason here is stored in ESAException's own field.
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
