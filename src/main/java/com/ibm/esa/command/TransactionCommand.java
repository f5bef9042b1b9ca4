package com.ibm.esa.command;

import com.ibm.esa.trans.CONSTANT;
import com.ibm.esa.util.Utility;

import java.util.Vector;

/** 
 * The Transaction command class runs the requested actions: each action name
 * in its list names the command class that performs it, e.g. Build runs BuildCommand.
 *
 */

public class TransactionCommand implements Command {

  private static final String pgname = "TransactionCommand";

  // The member variables
  public boolean debug = false; // The debug variable
  public boolean trace = false; // The trace variable
  private Vector clist = null;  // The list of action names

  /**
   * The Constructor used by the command subclasses.
   *
   */
  public TransactionCommand() {
    return;
  }

  /**
   * The Constructor
   *
   * @param clist   The list of action names (Build, Send, Receive, Transmit)
   */
  public TransactionCommand(Vector clist) {
    this.clist = clist;
    return;
  }

  /**
   * Creates the command class of each action by name and runs it.
   *
   * @exception Exception if the command class is unknown or the command fails
   */
  public void execute() throws Exception {
    String mname = "execute";
    for (int i = 0; i < clist.size(); i++) {
      String cname = CONSTANT.ESA_PACKAGE + "." + clist.elementAt(i) + "Command";
      if (debug) {
        Utility.DEBUG(pgname, mname, "run command: " + cname);
      }
      // An unknown action has no command class, so Class.forName throws ClassNotFoundException.
      Command cmd = (Command) Class.forName(cname).getDeclaredConstructor().newInstance();
      cmd.execute();
    }
    return;
  }
}
