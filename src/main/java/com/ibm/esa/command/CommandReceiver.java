package com.ibm.esa.command;

import com.ibm.esa.trans.Transaction;
import com.ibm.esa.trans.TransactionProcessing;
import com.ibm.esa.util.Utility;

import java.util.Hashtable;
import java.util.Properties;

/** 
 *  The Command Receiver manages the set of ESA actions, that is, 
 *  condenses all actions on the various data types into a single place.
 * 
 *  Note: This class is a Singleton.
 *  
 */

final class CommandReceiver {

  // The ASCII tag of copyright statement
  private static final String copyr =
    "Licensed Materials - Property of Northwind Labs" +
    "\n5655-F17" +
    "\n(c) Copyright Northwind Labs 2001-2004. All rights reserved." +
    "\n\nUS Government Users Restricted Rights - Use," +
    "\nduplication or disclosure restricted by GSA" +
    "\nADP Schedule Contract with Northwind Labs." + "\n";

  // The member variables
  protected Hashtable parm = null; // The hashtable containing the parameters
  protected Properties esaProp=null; // The Client Parms
  public static boolean debug = false; // The debug variable

  /** 
   *  The private constructor (Singleton Pattern)
   * 
   */
  private CommandReceiver() {
  }

  //The single instance of this class
  private static CommandReceiver cr = new CommandReceiver();

  /** 
   * The get the interface (Singleton Pattern)
   * 
   * @return The command receiver interface.
   */
  public static CommandReceiver getHandle() {
    // Created eagerly when the class loads, so this never returns null and every call returns the
    // same instance.
    return cr;
  }

  /**
   * The method to send files to the server.
   * 
   * @exception Exception   Input/Output error exception
   */
  public void methSend() throws Exception {
    // Logs the action name before any parameter lookup, so the log shows the request even if the
    // lookup throws.
    Utility.DEBUG(
      "",
      "",
      "The requested action: Send");

    // The transaction is chosen again on every call from these two parameters, so a change to them
    // takes effect on the next action.
    String dt = TransactionProcessing.getParmValue("esa.data.type");
    String ct = TransactionProcessing.getParmValue("esa.collection.type");

    Transaction tr = TransactionProcessing.getTransactionType(dt, ct);
    // The debug and trace flags are copied before the action runs so the transaction sees the
    // current settings.
    tr.debug = TransactionProcessing.debug;
    tr.trace = TransactionProcessing.trace;
    tr.send();    //This is a virtual Method of the proper transaction
  }

  /**
   * The method to transmit files.
   * 
   * @exception Exception   Input/Output error exception
   */
  public void methTransmit() throws Exception {
    Utility.DEBUG(
      "",
      "",
      "The requested action: Transmit");

    String dt = TransactionProcessing.getParmValue("esa.data.type");
    String ct = TransactionProcessing.getParmValue("esa.collection.type");

    Transaction tr = TransactionProcessing.getTransactionType(dt, ct);
    // Same order as in methSend: flags first, then the action.
    tr.debug = TransactionProcessing.debug;
    tr.trace = TransactionProcessing.trace;
    tr.transmit();    //This is a virtual Method of the proper transaction
  }

  /** 
   * The method to build a transaction and transusion units
   * 
   * @exception Exception  Input/Output error exception
   */
  public void methBuild() throws Exception {
    Utility.DEBUG(
      "",
      "",
      "The requested action: Build");

    // Prints a blank line to the console before building; the other actions do not.
    System.out.println();
    String dt = TransactionProcessing.getParmValue("esa.data.type");
    String ct = TransactionProcessing.getParmValue("esa.collection.type");

    Transaction tr = TransactionProcessing.getTransactionType(dt, ct);
    tr.debug = TransactionProcessing.debug;
    tr.trace = TransactionProcessing.trace;
    tr.build(); //This is a virtual Method of the proper transaction
  }

  /** 
   * The method to receive files from the server.
   * 
   * @exception Exception  Input/Output error exception
   */
  public void methReceive() throws Exception {
    Utility.DEBUG(
      "",
      "",
      "The requested action: Receive");

    String dt = TransactionProcessing.getParmValue("esa.data.type");
    String ct = TransactionProcessing.getParmValue("esa.collection.type");

    Transaction tr = TransactionProcessing.getTransactionType(dt, ct);
    // Flags are set before receive so it runs with the current debug and trace settings.
    tr.debug = TransactionProcessing.debug;
    tr.trace = TransactionProcessing.trace;
    tr.receive();   //This is a virtual Method of the proper transaction
  }

}
