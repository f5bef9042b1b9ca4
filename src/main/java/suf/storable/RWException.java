package suf.storable;

import java.io.IOException;

import suf.base.SUFException;
import suf.messages.Message;

/**
 * Thrown when a Storable object cannot be written or read.
 */
public class RWException extends SUFException {

  /**
   * Constructor
   *
   * @param inMsg
   *   details for this message
   */
  public RWException(Message inMsg){
    super(inMsg);
  }

  /**
   * Constructor from a failed read or write.
   *
   * @param inRead
   *   true if a read failed (message 1), false if a write failed (message 3)
   * @param inException
   *   the IOException that caused the failure
   */
  public RWException(boolean inRead, IOException inException){
    super(new Message(inRead ? 1 : 3, inException.getMessage()));
  }
}
