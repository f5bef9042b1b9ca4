package suf.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import suf.storable.RWBase;
import suf.storable.RWException;
import suf.storable.Storable;

/**
 * Persists as a start tag, a single "time" member holding milliseconds since the epoch, and an end
 * tag.
 */
public class SUFDate extends Date
    implements Storable {

   //----------------------------------------------------------------------------
   //-------------------------------- Definitions -------------------------------
   //----------------------------------------------------------------------------

   public static final String cr = "(c) Copyright Northwind Inc 1998";
   protected static String classID = "suf.base.SUFDate";
   private static final String timeID = "time";
   

   //----------------------------------------------------------------------------
   //-------------------------------- Constructors ------------------------------
   //-------------------------------------------------------------------------------

   /**
    * Construct date with current time.
    */
   public SUFDate() {
	super();
   }

   /**
    * Construct date with specified time.
    *
    * @param time
    *    The number of milliseconds after January 1, 1970 00:00:00 GMT.
    */
   public SUFDate(long time) {
       super(time);
   }

   /**
    * Construct date with specified SUFDate.
    *
    * @param inDate
    *    SUFDate date given to construct from.
    */
   public SUFDate(SUFDate inDate) {
       // Copies the milliseconds, so later changes to inDate do not affect this one.
       super(inDate.getTime());
   }

   //----------------------------------------------------------------------------
   //---------------------------------- Methods ---------------------------------
   //----------------------------------------------------------------------------

   /**
    * Write the date to the specified file.
    *
    * @param inWriteFile
    *    RandomAccessFile to save data on.
    */
   public void flatten(RandomAccessFile inWriteFile) throws RWException {
       // inflate expects this order: start tag, the time member, end tag.
       RWBase.writeStart(classID, inWriteFile);
       RWBase.flatten(getTime(), timeID, inWriteFile);
       RWBase.writeEnd(classID, inWriteFile);
   }

   /**
    * Read the date from the specified file.
    *
    * @param inReadFile
    *    RandomAccessFile to read data from.
    */
   public void inflate(RandomAccessFile inReadFile) throws RWException{

      // prepare for reading information
      RWBase.readStart(classID, inReadFile);

      // Reads members until the end tag. Unknown members are stripped, so records with extra
      // fields still load. Without a time member the current value is kept.
      try {
	// for each sequential item
        while (true) {
	  String curStr = RWBase.readString(inReadFile);

	  // if string represents time
	  if (curStr.equals(RWBase.makeMemberIDToken(timeID))) {
	    // read in time
	    long ttime = RWBase.inflateLong(inReadFile);
	    setTime(ttime);

	    // if end of date data reached
	  } else if (RWBase.isEndString(curStr, classID)){
	    break;
	  } else {
	    // skip unknown field
	    RWBase.strip(inReadFile);
          }
        }
      } catch (IOException e) {
	throw new RWException(true, e);
      }
   }

   public String toFormattedString() {
        DateFormat formatter = new SimpleDateFormat("MMM'-'d HH:mm:ss 'GMT'",
						    Locale.US);
        // Always rendered in GMT with US month abbreviations: an unpadded day and 24-hour time,
        // independent of the host zone.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(this);
    }

   /**
    * Create a human-readable String representation indented by specified string.
    *
    * @param inIndent a String to be prepended to the String representation.
    *
    * @return String representation of date with to String specified indent.
    */
    public String toString(String inIndent) {
     // super.toString() uses the JVM default time zone, unlike toFormattedString.
     return (inIndent + super.toString());
    } 
}
