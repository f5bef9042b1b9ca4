package com.ibm.esa.command;

/** 
 * The Command Manager class executes the specific command by invoking
 * the command's execute method.
 * 
 */

public class CommandManager {

  // The ASCII tag of copyright statement
  private static final String copyr =
    "Licensed Materials - Property of Northwind Labs" +
    "\n5655-F17" +
    "\n(c) Copyright Northwind Labs 2001-2004. All rights reserved." +
    "\n\nUS Government Users Restricted Rights - Use," +
    "\nduplication or disclosure restricted by GSA" +
    "\nADP Schedule Contract with Northwind Labs." + "\n";

  // The member variable
  private Command myCommand;  

  /** 
   * The Constructor
   * 
   * @param command   The Command to run
   */
  public CommandManager(Command command) {
    // Not checked for null; a null command fails only when runCommands is called.
    myCommand = command;
    return;
  }

  /** 
   * The run commands method
   * 
   * @exception Exception if the command fails
   */
  public void runCommands() throws Exception {
    // Runs the command once per call; any exception from execute passes through unchanged.
    myCommand.execute();
    return;
  }

}
