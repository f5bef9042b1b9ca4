package suf.base;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class SUFString {

   //----------------------------------------------------------------------------
   //-------------------------------- Definitions -------------------------------
   //----------------------------------------------------------------------------

   public static final String cr =
   "(c) Copyright Northwind Inc 1998";

   //----------------------------------------------------------------------------
   //---------------------------------- Members ---------------------------------
   //----------------------------------------------------------------------------

   private String string;     // This is the string
   //----------------------------------------------------------------------------
   //---------------------------------- Constructors ----------------------------
   //----------------------------------------------------------------------------

   /**
    * Construct from the specified String.
    */
   public SUFString( String s ) {
      string = new String(s);
   }
   //----------------------------------------------------------------------------
   //------------------------------- Methods ------------------------------------
   //----------------------------------------------------------------------------

   /**
    * Wild card matches string
    *
    * @param mask
    *    the string pattern to match with
    */
   public boolean matches(String mask, boolean ignoreCase){

      // Only '*' is a wildcard. Tokens must occur in order; the first is anchored to the start
      // unless the mask starts with '*', the last to the end unless it ends with '*'. "a*c"
      // matches "abc" but not "abcd". A mask of only '*' has no tokens and matches anything.
      int tokNr = 1;
      int curLoc = 0;
      String wildCard = "*";
      String target = string;

      // get case independent matching
      if (ignoreCase) {
         target = string.toLowerCase();
         mask = mask.toLowerCase();
      }

      StringTokenizer st = new StringTokenizer(mask, wildCard);
      //  for each token
      int i = st.countTokens();
      while (i > 0) {
        String curTok = st.nextToken();

        // see if we can find the token in the string
	int j = target.indexOf(curTok, curLoc);

	// if we didn't find it
        if (j < 0) return(false);
        curLoc = j + curTok.length();     // the next token is searched after this one

	// if we are on first token, make sure we find it in correct position
	if (   (1 == tokNr)
	    && (!(mask.startsWith(wildCard)))
	    && (! target.startsWith(curTok)) ) return (false);

	// if we are on last token, make sure we find it in correct position
	if (   (1 == i)
	    && (!(mask.endsWith(wildCard)))
	    && (! target.endsWith(curTok)) ) return (false);

        --i;
	++tokNr;
      }
      return(true);
   }

   /*
    * Substitute a substring in a string with another substring
    */
   public SUFString substitute(String before, String after) {
    // Replaces every non-overlapping occurrence, left to right. before must be non-empty.
    StringBuffer sb = new StringBuffer(); // Allocate buffer
    int last = 0; // Start at beginning of string...

    // Work through string, looking for `before' up to end of string
    while (true) {
      int i = string.indexOf(before, last);
      if (-1 == i) {
	// Append rest of the string
	if (last != 0) {
	  sb.append(string.substring(last, string.length()));
	}
	break;
      }

      // We still have before
      // Append characters before 'before', and 'after'
      sb.append(string.substring(last, i));
      sb.append(after);
      last = i + before.length();
    } // End while

    // sb is buffer, or string if we never modified it
    // Add to return format
    return new SUFString(last == 0 ? string : sb.toString());
  }

   /**
    * Return a string representation of this object with an empty
    * leading string
    */
   public String toString(){
      return(string);
   }
   /**
    * Write out String using specified output stream.
    *
    * @param inString
    *    String to write out.
    * @param outStream
    *    DataOutputStream to write using.
    */
   public static void writeString
	(String inString, DataOutputStream outStream) {

      // Writes the bytes of the string in the platform default encoding. A null stream writes
      // nothing, and write errors are printed while the loop continues.
      byte[] outByteString = inString.getBytes();
      if (outStream != null) {
         for (int i = 0; i < outByteString.length; i++){
            try{
               outStream.writeByte(outByteString[i]);
            } catch (IOException e) {
               System.out.println("Error: " + e);
            }
         }
      }
   }

   /**
    * Write out String in fixed-size field using specified output
    * stream.
    *
    * @param inString
    *    String to write out.
    * @param outStream
    *    DataOutputStream to write using.
    */
   public static void writeString(String inString,
   	DataOutputStream outStream, int fieldWidth, boolean padLeft) {

	// if the String is shorter than the field width,
	if (inString.length() < fieldWidth) {

	   // build padding
	   char[] b = new char[fieldWidth - inString.length()];
	   // Pads with spaces up to fieldWidth; longer strings are cut. "ab" with width 5 and padLeft
	   // gives "   ab".
	   for (int i = 0; i < b.length; i++) b[i] = ' ';
	   String pad = new String(b);

	   // place padding at appropriate location
	   if (padLeft) writeString(pad, outStream);
	   writeString(inString, outStream);
	   if (! padLeft) writeString(pad, outStream);

	   // else
	} else {

	   // just chop the String off at the back
	   writeString(inString.substring(0, fieldWidth), outStream);
        }
    }
}
