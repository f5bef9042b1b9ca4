package com.ibm.esa.command;

/** 
 * The Command interface defines the encapsulation of the request and
 * its processing which is abstracted as a command object.
 *
 */

public interface Command {

  /**
   * Implementations may throw any exception; callers must handle or propagate it.
   */
  public abstract void execute() throws Exception;

}
