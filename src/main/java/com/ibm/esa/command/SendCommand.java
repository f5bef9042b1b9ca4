package com.ibm.esa.command;

/** 
 * The SendCommand command class defines the SendCommand Object.
 *
 */


class SendCommand extends TransactionCommand {

  // The ASCII tag of copyright statement
  private static final String copyr =
    "Licensed Materials - Property of Northwind Labs" +
    "\n5655-F17" +
    "\n(c) Copyright Northwind Labs 2001-2004. All rights reserved." +
    "\n\nUS Government Users Restricted Rights - Use," +
    "\nduplication or disclosure restricted by GSA" +
    "\nADP Schedule Contract with Northwind Labs." + "\n";
  
  // The member variable
  private CommandReceiver cr;

  /**
   * The Constructor. Does nothing but set the receiver.
   *
   */
  public SendCommand() {
    // Every command shares the one CommandReceiver instance, so creating more command objects
    // never creates more receivers.
    cr = CommandReceiver.getHandle();
    return;
  }

  //Call the methSend method.
  public void execute() throws Exception {
    // Reads the data and collection types at run time and sends through the transaction chosen for
    // them.
    cr.methSend();
    return;
  }
}
