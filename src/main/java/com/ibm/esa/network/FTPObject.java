package com.ibm.esa.network;

import com.ibm.esa.exceptions.FTPGetException;
import com.ibm.esa.exceptions.FTPLoginException;
import com.ibm.esa.exceptions.FTPPutException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * A thin FTP session to the console host: logs on when created, puts and gets
 * files in passive mode, and quits. Built on the Apache Commons Net FTP client.
 */
public class FTPObject {

  // The member variable
  private FTPClient ftp = new FTPClient();

  /**
   * The Constructor. Connects to the host and logs on.
   *
   * @param logon     host or host:port
   * @param user      the user id
   * @param password  the password
   * @exception FTPLoginException if the host cannot be reached or refuses the logon
   */
  public FTPObject(String logon, String user, String password) throws FTPLoginException {
    String host = logon;
    int port = FTP.DEFAULT_PORT;
    int i = logon.lastIndexOf(':');
    if (i > 0) {
      host = logon.substring(0, i);
      port = Integer.parseInt(logon.substring(i + 1).trim());
    }
    try {
      ftp.connect(host, port);
      if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
        String reply = ftp.getReplyString();
        quit();
        throw new FTPLoginException("FTP logon to " + logon + " refused: " + reply, reply);
      }
      ftp.enterLocalPassiveMode();
    } catch (IOException e) {
      quit();
      throw new FTPLoginException("FTP connection to " + logon + " failed: " + e.getMessage(), e.getMessage());
    }
  }

  /**
   * Put a local file to the host.
   *
   * @param local   the local file name
   * @param remote  the remote file name
   * @param binary  true for a binary transfer, false for ASCII
   * @exception FTPPutException if the transfer fails
   */
  public void put(String local, String remote, boolean binary) throws FTPPutException {
    InputStream in = null;
    try {
      ftp.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
      in = new FileInputStream(local);
      if (!ftp.storeFile(remote, in)) {
        throw new FTPPutException("FTP put of " + local + " failed: " + ftp.getReplyString(), ftp.getReplyString());
      }
    } catch (IOException e) {
      throw new FTPPutException("FTP put of " + local + " failed: " + e.getMessage(), e.getMessage());
    } finally {
      close(in);
    }
  }

  /**
   * Get a file from the host, in binary.
   *
   * @param remote  the remote file name
   * @param local   the local file name
   * @exception FTPGetException if the file is not on the host or the transfer fails
   */
  public void get(String remote, String local) throws FTPGetException {
    OutputStream out = null;
    boolean ok = false;
    String reason = null;
    try {
      ftp.setFileType(FTP.BINARY_FILE_TYPE);
      out = new FileOutputStream(local);
      ok = ftp.retrieveFile(remote, out);
      reason = ftp.getReplyString();
    } catch (IOException e) {
      reason = e.getMessage();
    } finally {
      close(out);
    }
    if (!ok) {
      // no partial or empty file is left behind
      new File(local).delete();
      throw new FTPGetException("FTP get of " + remote + " failed: " + reason, reason);
    }
  }

  /**
   * Log off and disconnect; errors on the way out are ignored.
   */
  public void quit() {
    try {
      if (ftp.isConnected()) {
        ftp.logout();
        ftp.disconnect();
      }
    } catch (IOException e) {
      // the session is over either way
    }
  }

  private static void close(java.io.Closeable c) {
    try {
      if (c != null) c.close();
    } catch (IOException e) {
      // nothing more to do
    }
  }
}
