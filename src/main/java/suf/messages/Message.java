package suf.messages;

/**
 * A numbered message, its text filled with one or two arguments.
 */
public class Message {

   //----------------------------------------------------------------------------
   //---------------------------------- Members ---------------------------------
   //----------------------------------------------------------------------------

   private int id;
   private String arg1;
   private String arg2;

   //----------------------------------------------------------------------------
   //-------------------------------- Constructors ------------------------------
   //----------------------------------------------------------------------------

   /**
    * Construct message with one argument.
    *
    * @param inID
    *    message identifier.
    * @param inArg1
    *    the argument filled into the text.
    */
   public Message(int inID, String inArg1){
     this(inID, inArg1, null);
   }

   /**
    * Construct message with two arguments.
    *
    * @param inID
    *    message identifier.
    * @param inArg1
    *    the first argument filled into the text.
    * @param inArg2
    *    the second argument filled into the text.
    */
   public Message(int inID, String inArg1, String inArg2){
     id = inID;
     arg1 = inArg1;
     arg2 = inArg2;
   }

   //----------------------------------------------------------------------------
   //---------------------------------- Methods ---------------------------------
   //----------------------------------------------------------------------------

   /**
    * get message identifier
    *
    * @return message identifier
    */
   public int tellID(){
     return(id);
   }

   /**
    * Return the text of this message filled with its arguments.
    * A missing argument is shown as an empty string.
    *
    * @return String the message text.
    */
   public String tellMessage(){
     String a1 = (arg1 == null) ? "" : arg1;
     String a2 = (arg2 == null) ? "" : arg2;
     switch(id){
       case 0:  return("Expected " + a1 + ", found " + a2);
       case 1:  return("Read error: " + a1);
       case 3:  return("Write error: " + a1);
       case 26: return(a1 + " is not a directory");
       case 29: return("Error reading file " + a1 + ": " + a2);
       case 36: return("Items are not comparable: " + a1);
       default:
         // Unknown identifiers still show their arguments.
         return("Message " + id + ": " + a1 + ((arg2 == null) ? "" : ", " + a2));
     }
   }
}
