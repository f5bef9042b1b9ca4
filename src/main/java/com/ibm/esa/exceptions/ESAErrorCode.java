/*
 * Integer error codes grouped in numbered bands, which the exception classes return from
 * getErrCode. FTPException reports FTP_ERROR, its subclasses report their own FTP_*_FAIL codes,
 * and the file and XML exceptions use the FILE_ and XML_ codes.
 */
package com.ibm.esa.exceptions;

/**
 * ESAErrorCode defines the error code to be used throughout the ES/A client.
 * The error code should be unique across all data types.
 *
 */

public class ESAErrorCode {
  /**
   * General codes take the band 0 to 7.
   */
  public static final int ACCESS_PERMISSION = 0;
  public static final int ACCESS_DENIED_BY_USER = 1;
  public static final int ACCESS_PERMISSION_NOT_FOUND = 2;
  public static final int NETWORK_ERROR = 3;
  public static final int REQUEST_COMPLETED = 4;
  public static final int LOGIN_FAIL = 5;
  public static final int GENERAL = 6;
  public static final int INVALID_SYNTAX  = 7;

  /**
   * File and parameter codes take 10 to 12; FileNotFoundException and FileInAccessibleException
   * return the first two.
   */
  public static final int FILE_NOT_FOUND = 10; 
  public static final int FILE_INACCESSIBLE = 11;
  public static final int MISSING_PARAMETER = 12;

  /**
   * FTP codes take 20 to 33, so a new FTP code can use 34 without reaching XML_PARSE_ERROR at 40.
   */
  public static final int FTP_IN_PROGRESS = 20; 
  public static final int FTP_ERROR = 21;
  public static final int FTP_LOST_CONNECTION = 22;
  public static final int FTP_INIT_CONNECTION = 23;
  public static final int FTP_GET_FAIL = 24;
  public static final int FTP_PUT_FAIL = 25;
  public static final int FTP_LOGIN_FAIL = 26;
  public static final int FTP_MKDIR_FAIL = 27; 
  public static final int FTP_CHDIR_FAIL = 28; 
  public static final int FTP_ALLOCATE_FAIL = 29;
  public static final int FTP_RUNJCL_FAIL = 30;
  public static final int FTP_PASSIVE_FAIL = 31;
  public static final int FTP_DELETE_FAIL = 32;
  public static final int FTP_RENAME_FAIL = 33;

  public static final int XML_PARSE_ERROR = 40;

  public static final int RESEND_REQUESTED = 50;
  public static final int REFRESH_REQUESTED = 60;

  /**
   * UNKNOWN_ERROR at 99 sits above every other band.
   */
  public static final int UNKNOWN_ERROR = 99;

}
