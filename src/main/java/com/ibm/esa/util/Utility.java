/*
 * Static helpers for timestamps, logging, temporary file names, "key=value" parsing, command-line
 * parsing and building a fixed HTTP POST header. The DEBUG and LOG methods print to whatever
 * System.out and System.err currently are. Once startLog has run, both of those point at one log
 * file, so every later message goes there. The HTTP helpers only build the header text; sending it
 * is up to the caller.
 */
package com.ibm.esa.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class Utility
{

  /** The line separator of this platform. */
  public static final String NL = System.getProperty("line.separator");

  private static final String copyr = "Licensed Materials - Property of Northwind\n5655-F17\n(c) Copyright Northwind Inc. 2001-2004. All rights reserved.\n\nUS Government Users Restricted Rights - Use,\nduplication or disclosure restricted by GSA\nADP Schedule Contract with Northwind Inc.\n";

  public Utility()
  {
  }

  public static String dateTime()
  {
    // A new formatter is made on each call because SimpleDateFormat instances are not thread-safe.
    // The pattern gives zero-padded fields on a 24-hour clock.
    DateFormat myformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    String dt = myformat.format(new Date());
    return dt;
  }

  public static void DEBUG(String pgname, String mname, Exception e)
  {
    // A null exception message is printed as the text "null". The stack trace then goes to
    // System.out under the method name.
    DEBUG(pgname, mname, e.getMessage());
    LOG(System.out, mname, e);
  }

  public static void DEBUG(String pname, String mname, String msg)
  {
    String dtime = dateTime();
    String pm = dtime + " [DEBUG][" + pname + ":" + mname + "]" + msg;
    System.out.println(pm);
  }

  /**
   * Returns null when the file cannot be opened, so callers must check the result before writing.
   */
  public static PrintWriter getPrintWriterHandler(String fname)
  {
    try
    {
      PrintWriter pw = new PrintWriter(new FileOutputStream(fname));
      return pw;
    }
    catch(IOException e)
    {
      return null;
    }
  }

  /**
   * The name comes from the current millisecond, so two calls in the same millisecond return the
   * same name. No file is created. An empty localdir makes charAt throw.
   */
  public static String getTempFile(String localdir)
  {
    Date now = new Date();
    if(localdir.charAt(localdir.length() - 1) == File.separatorChar)
      return localdir + "tmp" + now.getTime() + ".dat";
    else
      return localdir + File.separator + "tmp" + now.getTime() + ".dat";
  }

  public static String getToDay()
  {
    String months[] = {
      "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", 
      "NOV", "DEC"
    };
    Calendar cal = Calendar.getInstance();
    StringBuffer day = new StringBuffer();
    // The month is zero-based, so it indexes months directly. The day is not padded: day 7 of
    // March gives "7MAR" followed by the year.
    day.append(cal.get(Calendar.DAY_OF_MONTH));
    day.append(months[cal.get(Calendar.MONTH)]);
    day.append(cal.get(Calendar.YEAR));
    return day.toString();
  }

  public static void LOG(PrintStream err, String msg)
  {
    err.println("[LOG]" + msg);
  }

  public static void LOG(PrintStream err, String msg, Exception e)
  {
    LOG(err, msg);
    if(e != null)
    {
      err.println("[LOG]Error Stack Trace");
      e.printStackTrace(err);
      err.println("[LOG]END");
    }
  }

  public static void LOG(PrintWriter err, String msg)
  {
    err.println("[LOG]" + msg);
  }

  public static void LOG(PrintWriter err, String msg, Exception e)
  {
    LOG(err, msg);
    if(e != null)
    {
      err.println("[LOG]Error Stack Trace");
      e.printStackTrace(err);
      err.println("[LOG]END");
    }
  }

  public static String getParmValue(String parm)
  {
    // With no '=', indexOf gives -1 and the whole string is returned trimmed. For example, " a = b
    // " gives "b".
    int index = parm.indexOf("=");
    String temp = parm.substring(index + 1, parm.length());
    return temp.trim();
  }

  public static String getParmKey(String parm)
  {
    // With no '=', substring(0, -1) throws StringIndexOutOfBoundsException.
    int index = parm.indexOf("=");
    String temp = parm.substring(0, index);
    return temp.trim();
  }

  public static boolean isEmptyString(String t)
  {
    // True for both null and "".
    return !(t != null && t.length() > 0);
  }

  public static String getHashTableValue(Hashtable table, String key)
    throws Exception
  {
    // A non-String value throws ClassCastException. A missing or empty value throws an Exception
    // whose message is the key.
    String value = (String)table.get(key);
    if(isEmptyString(value))
      throw new Exception(key);
    else
      return value;
  }

  public static String buildHttpHeader(StringBuffer buffer, long length)
  {
    // Lines end with "\n", and nothing follows the Content-Length value. The caller must add the
    // line ending and the blank line before the body.
    buffer.append("POST /servlet/SDR HTTP/1.0").append("\n");
    buffer.append("Content-Type: application/octet-stream").append("\n");
    buffer.append("X-XML-Character-Encoding: US-ASCII").append("\n");
    buffer.append("X-XML-Document-Name: sessionless-sdr-request-v2").append("\n");
    buffer.append("Content-Length: ").append(length);
    return buffer.toString();
  }

  public static String buildHttpHeader(StringBuffer buffer, long length, String CRLF)
  {
    // Unlike the two-argument version, Content-Length is also followed by CRLF. For length 42 the
    // last line is "Content-Length: 42" plus CRLF.
    buffer.append("POST /servlet/SDR HTTP/1.0").append(CRLF);
    buffer.append("Content-Type: application/octet-stream").append(CRLF);
    buffer.append("X-XML-Character-Encoding: US-ASCII").append(CRLF);
    buffer.append("X-XML-Document-Name: sessionless-sdr-request-v2").append(CRLF);
    buffer.append("Content-Length: ").append(length).append(CRLF);
    return buffer.toString();
  }

  public static void startLog(String logfile)
    throws Exception
  {
    PrintStream ps = null;
    try
    {
      // The old file is removed first, so each run starts an empty log. Autoflush is on, so each
      // println reaches the file.
      fileRemove(logfile);
      File f = new File(logfile);
      ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)), true);
      System.setErr(ps);
      System.setOut(ps);
    }
    catch(IOException e)
    {
      // Logged to System.err; the output stays where it was.
      LOG(System.err, "IO Excaption in accessing log file:", e);
    }
  }

  public static void fileRemove(String fname)
    throws Exception
  {
    try
    {
      File s = new File(fname);
      // The result of delete is ignored. Only an exception, such as a SecurityException, is
      // reported, and it is rethrown as a generic Exception.
      if(s.exists())
        s.delete();
    }
    catch(Exception e)
    {
      LOG(System.err, "Exception when deleting file:" + fname, e);
      throw new Exception("FILE REMOVE FAILED:" + fname);
    }
  }

  /**
   * Parses arguments into a table. For {"a","-v","-o","out","b"}, it gives p0=a, -v="", -o=out and
   * p1=b. A switch followed by another switch, or by nothing, maps to "". An empty argument makes
   * charAt(0) throw.
   */
  public static Hashtable getOnlineArgs(String args[])
  {
    Hashtable table = new Hashtable();
    int pos = 0;
    int i = 0;
    String sw = "";
    for(i = 0; i < args.length; i++)
    {
      if(args[i].charAt(0) == '-')
      {
        if(sw.length() > 0)
          table.put(sw, "");
        sw = args[i];
      } else
      if(sw.length() <= 0)
        table.put("p" + pos++, args[i]);
      else
      {
        table.put(sw, args[i]);
        sw = "";
      }
    }

    if(sw.length() > 0)
      table.put(sw, "");
    return table;
  }
}
