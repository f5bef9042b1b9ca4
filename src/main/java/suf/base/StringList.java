package suf.base;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Enumeration;

import suf.messages.Message;
import suf.storable.RWBase;
import suf.storable.RWException;
import suf.storable.Storable;

/**
 * Ordered list of Strings with 1-based indices, backed by a QList.
 */
public class StringList implements Cloneable, Storable, Serializable {

   //----------------------------------------------------------------------------
   //-------------------------------- Definitions -------------------------------
   //----------------------------------------------------------------------------

   public static final String cr =
   "(c) Copyright Northwind Inc 1998";

   //----------------------------------------------------------------------------
   //---------------------------------- Members ---------------------------------
   //----------------------------------------------------------------------------

   QList list;
   /**
    * Set only by the delimiter constructor; it counts the delimiters found.
    */
   int nrToks;

   private final String classID = "suf.base.StringList";

   //----------------------------------------------------------------------------
   //-------------------------------- Constructors ------------------------------
   //----------------------------------------------------------------------------

   /**
    * Construct empty StringList.
    */
   public StringList(){
     list = new QList();
   }

   /**
    * construct StringList from String and a delimiter
    *
    * @param inStr
    *    the String to split into strings
    * @param inDelimiter
    *    the separating String
    */
   public StringList(String inStr, String inDelimiter){
     this();

     int i = 0;
     int oldI = 0;
     nrToks = 0;
     // inDelimiter must be non-empty. "a,,b," with "," gives "a", "" and "b", and nrToks 3: inner
     // empty fields are kept and a trailing one is dropped. An empty inStr gives no items.
     do{
       i = inStr.indexOf(inDelimiter, i);
       if(i != -1){
	 if(oldI != i){
	   add(inStr.substring(oldI, i));
	 }else{
	   add("");
         }
	 i = i + inDelimiter.length();
	 oldI = i;
       nrToks++;
       }else{
	 String lastStr = inStr.substring(oldI);
	 if(lastStr.length() > 0){
	   add(lastStr);
         }
       }
     }while(i != -1);
   }
   /**
    * Construct StringList using specified StringList.
    *
    * @param inList
    *    StringList to construct from.
    */
   public StringList(StringList inList) {
     // Copies the element references into a new QList, so adding or removing in either list does
     // not affect the other.
     this();

     // add in each StringList element
     for (int i = 1; i <= inList.tellLength(); i++) {
       add(inList.readItem(i));
     }
   }

   //----------------------------------------------------------------------------
   //---------------------------------- Methods ---------------------------------
   //----------------------------------------------------------------------------

   /**
    * Add item to end of StringList.
    *
    * @param inStr
    *    String to add.
    */
   public void add(String inStr){
     list.add(inStr);
   }

   /**
    * Add another StringList to this StringList.
    *
    * @param inStringList
    *    StringList to add to the end of this.
    */
   public void add(StringList inStringList){
     list.add(inStringList.list);
   }

   /**
    * Clear StringList.
    */
   public void clear( ){
     list.clear();
   }

   /**
    * Clones the StringList, copying items into new item -- external access okay.
    *
    * @return Object copy of this.
    */
   public Object clone() {
       return new StringList(this);
   }

   /**
    * See if this StringList contains the specified String.
    *
    * @param inString
    *    String to see if specified.
    *
    * @return boolean
    *    true if this StringList contains inString, else false.
    */
   public boolean contains(String inString){
     // for each String
     Enumeration iter = list.elements();
     // inString must not be null. Null items never match.
     while (iter.hasMoreElements()) {
       // if it equals inString, return
       if (inString.equals((String) iter.nextElement())) return(true);
     }
     return(false);
   }

   /**
    * Retrieve enumeration of elements in StringList.
    *
    * @return the enumeration of elements in StringList.
    */
   public Enumeration elements() {
       return(list.elements());
   }

   /**
    * Return the index associated with the specified String, 0 if not found
    *
    * @param inString
    *    String to find in StringList.
    *
    * @return int
    *    index of String found in StringList.  If not found, returns 0.
    */
   public int find(String inString){
     // Returns the 1-based position of the first equal item; 0 means absent.
     for(int i = 1;i <= tellLength();i++){
       if(inString.equals(readItem(i))){
         return(i);
       }
     }
     return(0);
   }

   /**
    * Save contents of StringList using specified output stream.
    *
    * @param inWriteFile
    *    RandomAccessFile to write data to.
    */
   public void flatten(RandomAccessFile inWriteFile) throws RWException{
       RWBase.writeStart(classID, inWriteFile);
       try {
           // The item count is written before the items, because inflate reads exactly that many.
           RWBase.write(tellLength(), inWriteFile);
       } catch (IOException e) {
           throw new RWException(new Message(3,
               		e.getMessage()));
       }
       for (int i = 1; i <= tellLength(); i++) {
       try {
          RWBase.write(readItem(i), inWriteFile);
       } catch (IOException e) {
           throw new RWException(new Message(1,
               		e.getMessage()));
         }
       }
       RWBase.writeEnd(classID, inWriteFile);
   }

   /**
    * Inflate contents of StringList using specified input stream.
    *
    * @param inReadFile
    *    RandomAccessFile to read data from.
    */
   public void inflate(RandomAccessFile inReadFile) throws RWException{

     // Items are appended; existing contents are not cleared first.
     RWBase.readStart(classID, inReadFile);

     try {

	// read in int used to indicate how many items to read after it
	int nrItems = RWBase.readInt(inReadFile);

	// read in StringList
	for (int i = 1; i <= nrItems; i++) {

	// read in String, add to StringList
        String s = RWBase.readString(inReadFile);
        // Null strings are skipped, so the list may grow by fewer than nrItems.
        if(s != null)
     	    add(s);
         }

	// if not coming across end of StringList
	String end = RWBase.readString(inReadFile);
	// Anything but this class's end tag after the items throws RWException.
	if (! (RWBase.isEndString(end, classID))) throw
          new RWException(new Message(0,
          			RWBase.makeEndString(classID), end));
      } catch (IOException e) {
          throw new RWException(new Message(1,
               		e.getMessage()));
       }
   }
   /**
    * Insert a String at a given index
    *
    * @param inStr
    *    the String to insert
    * @param inIndex
    *    the position to insert the String
    */
    public void insert(String inStr, int inIndex){
      list.insert(inStr, inIndex);
    }
   /**
    * Method used for testing only.
    */
   public static void main(String[] args) {
     try{
         StringList sl = new StringList();
         // Reads the file named by the first argument and prints its line count.
         sl.restore(new SUFFile(args[0]));
         System.out.println(sl.tellLength());
     }catch(Exception e){
         System.out.println("excep: " + e.getMessage());
     }
   }

   /**
    * Read the specified item in StringList.  Could be null.
    *
    * @param inIndex
    *    index of element to retrieve (first one is "1").
    *
    * @return String located at specified index.
    */
   public String readItem(int inIndex) {
     return((String)list.readItem(inIndex));
   }

   /**
    * Remove item at specified index from StringList.
    *
    * @param inIndex
    *    index of element to remove (first one is "1").
    */
   public void remove(int inIndex) {
     list.remove(inIndex);
   }

    /**
     * Replaces the contents of this object with the lines of the specified
     * file, skipping lines that start with an end-of-file character (0x1A).
     *
     * @param fileName file to be read
     * @exception SUFException file read error
     */
     public void restore(SUFFile fileName) throws SUFException{
        FileInputStream  fIn = null;
        try{
           fIn = new FileInputStream (fileName);
           BufferedReader dataIn = new BufferedReader(new InputStreamReader(fIn)) ;

           String currentLine;
           // Cleared before reading, so the file replaces the current contents.
           clear();
           while ((currentLine = dataIn.readLine()) != null) {
	       // Only a leading 0x1A skips a line; the character elsewhere is kept.
	       if (currentLine.indexOf((char)0x1a) !=0 )
                   add(currentLine);
           }
           fIn.close();

        } catch (IOException e){
           throw new SUFException(new Message(29, fileName.toString(), e.getMessage()));
        } finally {
           try { if (fIn != null) fIn.close(); } catch (IOException e) { }
        }
     }
   /**
    * sort the elements in the list. All elements must be Strings
    * @param ascending if true, the list is soeted in ascending order,
    *        otherwise in desceding order
    */
   public void sort( boolean ascending ) {
	/**
	 * Private class to compare list elements. Must store Strings.
	 */
	class SListElementComparer implements ListElementComparer{
		SListElementComparer(){
		}
		/**
		 * Non-String items make the comparer throw.
		 */
		public int compare(Object o1, Object o2) throws SUFException{
			if((o1 instanceof String) && (o2 instanceof String))
				return ((String)o1).compareTo((String)o2);
			throw new SUFException(new Message(36, "slist 216"));
		}
	}

	ListElementComparer comparer = new SListElementComparer();
	try{
           list.sort(ascending, comparer);
	}catch(SUFException e){
		// The exception is printed, not rethrown, so callers are not told whether sorting
		// completed.
		System.out.println("DBG slist 225 excep "+e);
	}
   }

    /**
     * invokes method with same signature in QList
     *
     * @see suf.base.QList
     */
    public void sort(boolean ascending, ListElementComparer comparer) throws SUFException{
	list.sort(ascending, comparer);
    }

    /**
     * swaps two element of the list
     * @param item1 index of the first element
     * @param item2 index of the second element
     */
    public void swap(int item1, int item2){
	list.swap(item1, item2);
    }
   /**
    * return number of items in this StringList.
    *
    * @return int number of items in this StringList.
    */
   public int tellLength( ) {
     return(list.tellLength());
   }
   /**
    * return number of tokens parsed.
    *
    * @return int number of tokens parsed.
    */
   public int tellNrToks() {
     return(nrToks);
   }
   /**
    * Creates a delimited human-readable String representation of the items in this
    * StringList.
    *
    * @param inDelimiter
    *    delimiter to use in String conversion.
    *
    * @return String delimited String representation of items in StringList.
    */
   public String toDelimitedString(String inDelimiter) {
     StringBuffer sb = new StringBuffer();
     // for each String element
     for (int i = 1; i <= tellLength(); i++) {
       // Items a and b with "|" give "a|b"; an empty list gives "".
       if(i > 1)
	 sb.append(inDelimiter);
       sb.append(readItem(i));
     }
     return sb.toString();
   }

    /**
     * Creates a compact, human-readable String representation of the items in this
     * StringList, separates items with commas.
     *
     * @return String compact String representation of items in StringList.
     */
    public String toShortString() {
     StringBuffer sb = new StringBuffer();
     for (int i = 1; i <= tellLength(); i++) {
       sb.append(readItem(i));
       // Items a and b give "a, b", with no trailing separator.
       if (i < tellLength()) sb.append(", ");
     }
     return sb.toString();
   }
   /**
    * Return a string representation of this StringList with an empty
    * leading string.
    *
    * @return String representation of this StringList.
    */
   public String toString( ) {
     return( toString( "") );
   }
   /**
    * Return a human-readable string representation of this StringList
    * using the specified string as indents.
    *
    * @param inIndent String used to indent items.
    *
    * @return String human-readable string representation of this StringList.
    */
   public String toString(String inIndent) {
     // Each item goes on its own line with a trailing newline, so an empty list gives "".
     StringBuffer sb = new StringBuffer();
     for(int i = 1;i <= tellLength();i++){
       sb.append(inIndent);
       sb.append(readItem(i));
       sb.append("\n");
     }
     return sb.toString();
   }
}
