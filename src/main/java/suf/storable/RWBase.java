package suf.storable;

import java.io.IOException;
import java.io.RandomAccessFile;

import suf.messages.Message;

/**
 * Reads and writes the tagged format of Storable objects.
 * <p>
 * Every value is written with a one-byte type marker, so a reader can skip
 * values it does not know (see strip):
 * <ul>
 * <li>'L' a long (8 bytes),
 * <li>'I' an int (4 bytes),
 * <li>'S' a String: an int byte count (-1 for null) and the UTF-8 bytes,
 * <li>'T' the start tag of an object: its class id as in 'S',
 * <li>'E' the end tag of an object: its class id as in 'S'.
 * </ul>
 * An object is written as its start tag, its contents and its end tag.
 * A member is written as its member id token (a String) followed by its value.
 */
public class RWBase {

   //----------------------------------------------------------------------------
   //-------------------------------- Definitions -------------------------------
   //----------------------------------------------------------------------------

   private static final byte longType   = (byte)'L';
   private static final byte intType    = (byte)'I';
   private static final byte stringType = (byte)'S';
   private static final byte startType  = (byte)'T';
   private static final byte endType    = (byte)'E';

   //----------------------------------------------------------------------------
   //---------------------------------- Methods ---------------------------------
   //----------------------------------------------------------------------------

   /**
    * Write a long member: its member id token, then the long.
    *
    * @param inValue
    *    the value to write.
    * @param inMemberID
    *    the name of the member.
    * @param inWriteFile
    *    RandomAccessFile to write data to.
    */
   public static void flatten(long inValue, String inMemberID,
		RandomAccessFile inWriteFile) throws RWException{
     try {
       write(makeMemberIDToken(inMemberID), inWriteFile);
       inWriteFile.writeByte(longType);
       inWriteFile.writeLong(inValue);
     } catch (IOException e) {
       throw new RWException(false, e);
     }
   }

   /**
    * Read a long written by flatten(long, String, RandomAccessFile), after
    * its member id token.
    *
    * @param inReadFile
    *    RandomAccessFile to read data from.
    *
    * @return long the value read.
    *
    * @exception IOException
    *    the file could not be read or holds no long here.
    */
   public static long inflateLong(RandomAccessFile inReadFile)
		throws IOException{
     readType(longType, inReadFile);
     return(inReadFile.readLong());
   }

   /**
    * See if the specified String is the end tag of the specified class.
    *
    * @param inString
    *    String read from the file, may be null.
    * @param inClassID
    *    the class id of the object being read.
    *
    * @return boolean true if inString is the end tag of inClassID.
    */
   public static boolean isEndString(String inString, String inClassID){
     return(makeEndString(inClassID).equals(inString));
   }

   /**
    * Make the text of the end tag of the specified class, as readString
    * returns it.
    *
    * @param inClassID
    *    the class id.
    *
    * @return String the end tag.
    */
   public static String makeEndString(String inClassID){
     return("</" + inClassID + ">");
   }

   /**
    * Make the token written before the value of a member.
    *
    * @param inMemberID
    *    the name of the member.
    *
    * @return String the member id token.
    */
   public static String makeMemberIDToken(String inMemberID){
     return("#" + inMemberID);
   }

   /**
    * Read an int written by write(int, RandomAccessFile).
    *
    * @param inReadFile
    *    RandomAccessFile to read data from.
    *
    * @return int the value read.
    *
    * @exception IOException
    *    the file could not be read or holds no int here.
    */
   public static int readInt(RandomAccessFile inReadFile) throws IOException{
     readType(intType, inReadFile);
     return(inReadFile.readInt());
   }

   /**
    * Read the start tag of the specified class.
    *
    * @param inClassID
    *    the class id expected.
    * @param inReadFile
    *    RandomAccessFile to read data from.
    *
    * @exception RWException
    *    the file could not be read (message 1), or holds something else
    *    than the expected start tag (message 0).
    */
   public static void readStart(String inClassID, RandomAccessFile inReadFile)
		throws RWException{
     String expected = makeStartString(inClassID);
     String found;
     try {
       byte type = inReadFile.readByte();
       if (type == startType) {
	 found = makeStartString(readText(inReadFile));
       } else {
	 found = "type marker '" + (char)type + "'";
       }
     } catch (IOException e) {
       throw new RWException(true, e);
     }
     if (! expected.equals(found)) throw
       new RWException(new Message(0, expected, found));
   }

   /**
    * Read the next String, member id token or tag. A tag is returned as
    * its text, e.g. the end tag as makeEndString gives it.
    *
    * @param inReadFile
    *    RandomAccessFile to read data from.
    *
    * @return String the String read, may be null.
    *
    * @exception IOException
    *    the file could not be read or holds no String here.
    */
   public static String readString(RandomAccessFile inReadFile)
		throws IOException{
     byte type = inReadFile.readByte();
     if (type == stringType) return(readText(inReadFile));
     if (type == startType) return(makeStartString(readText(inReadFile)));
     if (type == endType) return(makeEndString(readText(inReadFile)));
     throw new IOException("String expected, found type marker '" +
			   (char)type + "'");
   }

   /**
    * Skip the value of one member, after its member id token. The value may
    * be a long, an int, a String or a whole object up to its end tag.
    *
    * @param inReadFile
    *    RandomAccessFile to read data from.
    *
    * @exception IOException
    *    the file could not be read or holds an unknown type marker.
    */
   public static void strip(RandomAccessFile inReadFile) throws IOException{
     // depth counts the objects entered and not yet left
     int depth = 0;
     do {
       byte type = inReadFile.readByte();
       if (type == longType) {
	 inReadFile.readLong();
       } else if (type == intType) {
	 inReadFile.readInt();
       } else if (type == stringType) {
	 readText(inReadFile);
       } else if (type == startType) {
	 readText(inReadFile);
	 depth++;
       } else if (type == endType) {
	 readText(inReadFile);
	 depth--;
       } else {
	 throw new IOException("unknown type marker '" + (char)type + "'");
       }
     } while (depth > 0);
   }

   /**
    * Write an int.
    *
    * @param inValue
    *    the value to write.
    * @param inWriteFile
    *    RandomAccessFile to write data to.
    */
   public static void write(int inValue, RandomAccessFile inWriteFile)
		throws IOException{
     inWriteFile.writeByte(intType);
     inWriteFile.writeInt(inValue);
   }

   /**
    * Write a String; readString gives it back, null included.
    *
    * @param inString
    *    the String to write, may be null.
    * @param inWriteFile
    *    RandomAccessFile to write data to.
    */
   public static void write(String inString, RandomAccessFile inWriteFile)
		throws IOException{
     inWriteFile.writeByte(stringType);
     writeText(inString, inWriteFile);
   }

   /**
    * Write the end tag of the specified class.
    *
    * @param inClassID
    *    the class id.
    * @param inWriteFile
    *    RandomAccessFile to write data to.
    */
   public static void writeEnd(String inClassID, RandomAccessFile inWriteFile)
		throws RWException{
     writeTag(endType, inClassID, inWriteFile);
   }

   /**
    * Write the start tag of the specified class.
    *
    * @param inClassID
    *    the class id.
    * @param inWriteFile
    *    RandomAccessFile to write data to.
    */
   public static void writeStart(String inClassID, RandomAccessFile inWriteFile)
		throws RWException{
     writeTag(startType, inClassID, inWriteFile);
   }

   //----------------------------------------------------------------------------
   //------------------------------ Private Methods -----------------------------
   //----------------------------------------------------------------------------

   /**
    * Write a start or end tag: its type marker and the class id.
    */
   private static void writeTag(byte inType, String inClassID,
		RandomAccessFile inWriteFile) throws RWException{
     try {
       inWriteFile.writeByte(inType);
       writeText(inClassID, inWriteFile);
     } catch (IOException e) {
       throw new RWException(false, e);
     }
   }

   /**
    * Make the text of the start tag of the specified class.
    */
   private static String makeStartString(String inClassID){
     return("<" + inClassID + ">");
   }

   /**
    * Read a type marker and check it.
    */
   private static void readType(byte inType, RandomAccessFile inReadFile)
		throws IOException{
     byte type = inReadFile.readByte();
     if (type != inType) throw new IOException("type marker '" + (char)inType +
			"' expected, found '" + (char)type + "'");
   }

   /**
    * Read a byte count (-1 for null) and that many UTF-8 bytes.
    */
   private static String readText(RandomAccessFile inReadFile)
		throws IOException{
     int len = inReadFile.readInt();
     if (len == -1) return(null);
     if (len < 0) throw new IOException("bad String length " + len);
     byte[] b = new byte[len];
     inReadFile.readFully(b);
     return(new String(b, "UTF-8"));
   }

   /**
    * Write a byte count (-1 for null) and the UTF-8 bytes.
    */
   private static void writeText(String inString, RandomAccessFile inWriteFile)
		throws IOException{
     if (inString == null) {
       inWriteFile.writeInt(-1);
       return;
     }
     byte[] b = inString.getBytes("UTF-8");
     inWriteFile.writeInt(b.length);
     inWriteFile.write(b);
   }
}
