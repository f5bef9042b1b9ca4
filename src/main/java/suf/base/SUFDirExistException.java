package suf.base;

import suf.messages.Message;

public class SUFDirExistException extends SUFException {
   public SUFDirExistException (String inMsg) {
      super(inMsg);
   }
  /**
   * Constructor
   *
   * @param inMsg
   *   details for this message
   */
  public SUFDirExistException(Message inMsg){
    super(inMsg.tellMessage());
    // Sets the inherited msgID; the String constructor leaves it 0.
    msgID=inMsg.tellID();
  }
  /**
   * get message identifier
   *
   * @return message identifier
   */
  public int tellMessageID(){
    return msgID;
  }
}
