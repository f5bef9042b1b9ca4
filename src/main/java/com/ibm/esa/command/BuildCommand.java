package com.ibm.esa.command;

/** 
 * The Build command class is a client-side command to build the selected data transaction
 * and its transusion unit(s).
 *
 */

class BuildCommand extends TransactionCommand {

  private static final String copyr =
    "Licensed Materials - Property of Northwind Labs" +
    "\n5655-F17" +
    "\n(c) Copyright Northwind Labs 2001-2004. All rights reserved." +
    "\n\nUS Government Users Restricted Rights - Use," +
    "\nduplication or disclosure restricted by GSA" +
    "\nADP Schedule Contract with Northwind Labs." + "\n";

  // The member variables
  private CommandReceiver cr;

  /**
   * The Constructor. Sets the shared command receiver.
   *
   */
  public BuildCommand() {
    // Every command shares the one CommandReceiver instance, so creating more command objects
    // never creates more receivers.
    cr = CommandReceiver.getHandle();
    return;
  }
  //Call methBuild()
  public void execute() throws Exception {
    // Reads the data and collection types at run time and builds through the transaction chosen
    // for them.
    cr.methBuild();
    return;
  }
}
