package suf.base;

import suf.messages.Message;

public class SUFException extends Exception {

   /**
    * Stays 0 unless built from a Message; package subclasses set it directly.
    */
   int msgID=0;
   public SUFException (String inMsg) {
      super(inMsg);
   }
  /**
   * Constructor
   *
   * @param inMsg
   *   details for this message
   */
  public SUFException(Message inMsg){
    super(inMsg.tellMessage());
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
