package com.ibm.esa.command;

/** 
 * The TransmitCommand command class defines the TransmitCommand Object.
 *
 */

public class TransmitCommand extends TransactionCommand {
  //	The ASCII tag of copyright statement
  private static final String copyr =
    "Licensed Materials - Property of Northwind Labs" +
    "\n5655-F17" +
    "\n(c) Copyright Northwind Labs 2000-2002. All rights reserved." +
    "\n\nUS Government Users Restricted Rights - Use," +
    "\nduplication or disclosure restricted by GSA" +
    "\nADP Schedule Contract with Northwind Labs." + "\n";

    // The member variables
  private CommandReceiver cr;

  /** The Constructor. Does nothing but set the receiver.
   *
   */
  public TransmitCommand() {
    // Every command shares the one CommandReceiver instance, so creating more command objects
    // never creates more receivers.
    cr = CommandReceiver.getHandle();
    return;
  }
  // Call methTransmit()
  public void execute() throws Exception {
    // Reads the data and collection types at run time and transmits through the transaction chosen
    // for them.
    cr.methTransmit();
    return;
  }
}
