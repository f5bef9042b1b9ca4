package suf.base;

import java.io.File;
import java.util.Date;
import java.util.Random;

import suf.messages.Message;

/**
 * Path helpers return new SUFFile objects and never change this one.
 */
public class SUFFile extends File implements SUFCloneable {

   //----------------------------------------------------------------------------
   //-------------------------------- Definitions -------------------------------
   //----------------------------------------------------------------------------

   public static final String cr =
   "(c) Copyright Northwind Inc 1998";

   //----------------------------------------------------------------------------
   //---------------------------------- Members ---------------------------------
   //----------------------------------------------------------------------------
   static Random random = null;

   //----------------------------------------------------------------------------
   //----------------------------- Constructors ---------------------------------
   //----------------------------------------------------------------------------

   /**
    * Construct SUFFile with specified path.
    */
   public SUFFile(File path) {
      this(path.toString());
   }

   /**
    * Construct SUFFile with specified path.
    */
   public SUFFile(String path) {
    super(path);
   }

   /**
    * Construct SUFFile with specified path.
    */
   public SUFFile(SUFFile path) {
      super(path.toString());
   }

   //-----------------------------------------------------------------
   //------------------------- Public Methods  -----------------------
   //-----------------------------------------------------------------

   /**
    * Add component to this part.
    */
   public SUFFile add(File component) {
      return add(component.toString());
   }

   /**
    * Add component to this part.
    */
   public SUFFile add(String component) {
      String path = toString();
      // A separator is always inserted: "/tmp" plus "a.txt" gives "/tmp/a.txt" on Unix.
      path += SUFFile.separator + component;
      return new SUFFile(path);
   }

   /**
    * Add component to this part.
    */
   public SUFFile add(SUFFile component) {
      return add(component.toString());
   }

   /**
    * Delete this file if it is older than the specified number of minutes.
    */
   public void deleteFileIfObsolete(int inMaxAge){
       // Directories are never deleted here.
       if (isDirectory()) return;
       // get current date-time
       Date tempDT = new Date();
       long curDT = tempDT.getTime();
       // get file date
       long fileDT = lastModified();
       // lastModified() is 0 when the time cannot be read, so such files are kept.
       if (fileDT > 0) {
           // Age is truncated to whole minutes, and deletion needs strictly more than inMaxAge.
           // With inMaxAge 10, a file 10 min 59 s old gives 10 and is kept.
           long timeDiff = ((((curDT-fileDT)/1000)/60));
           if(inMaxAge < timeDiff){
               delete();
           }
       }
   }


   /**
    * Erase this part from disk.
    */
   public boolean eraseDir(boolean recurse, boolean eraseRootDir,
			   				long expiresAge) {

      // if this SUFFile is not a directory
      if (! isDirectory( )) return (false);

      boolean rc = true;

      // if recursing, list subdirectories (and files); each subdirectory erases its own contents
      QList files = list ( true, false, true, recurse, null );
      if (files == null) return (false);

      // erase files
      for (int i = 1; i <= files.tellLength(); i++) {
	// QList indices start at 1.
	SUFFile curFile = (SUFFile)files.readItem(i);
	if (curFile.isDirectory()) {
	  if (! recurse) continue;
	  // A subdirectory is emptied and then removed itself. A failure there only clears rc and does
	  // not stop the loop.
	  if (! curFile.eraseDir(recurse, true, expiresAge)) rc = false;
	  continue;
	}
	try {
                boolean deleteIt = true;
                // expiresAge is in minutes, and 0 or less deletes every file. Both times are
                // floored to minutes before comparing, so a file is kept while younger than
                // expiresAge.
                if (expiresAge > 0) {
                        long lastMod = curFile.lastModified() / 1000 / 60;
                        long curTime = new Date().getTime() / 1000 / 60;
                        if (expiresAge > curTime - lastMod) deleteIt = false;
                }
		if (deleteIt && (! curFile.delete())) rc = false;
	} catch (SecurityException e) {
		rc = false;
	}
      }

      // delete this directory
      if (eraseRootDir) rc = delete();

      return(rc);
   }

   /**
    * Get an unused file name based on this directory.
    *
    * @param fileNameOnly boolean -- true means returned name
    *    should be name only, not including path.  false means
    *    path information should be prepended.
    * @param extension String a file extension to use, including the
    *    period.
    *
    * @exception SUFException
    *    this SUFFile object does not refer to a directory.
    * @return SUFFile reference to an unused file name.
    */
   public SUFFile getNewFileName(boolean fileNameOnly, String extension)
		throws SUFException {

      // if SUFFile object does not represent a dir
      if (! isDirectory( )) throw
	new SUFException(new Message(26, toString()));

      // see if the Random object has been declared yet
      if (random == null) random = new Random(new Date().getTime());

      SUFFile f = null;
      String name = null;
      do{
         // nextInt()%100000000 lies within ±99999999, so Math.abs never sees Integer.MIN_VALUE.
         // Names are up to eight digits plus the extension.
         name = Integer.toString(Math.abs(random.nextInt()%100000000)) + extension;
         // Retries until no file of that name exists. The name is not reserved.
         f = add(name);
      }while (f.exists());

      // With fileNameOnly the result is a bare name, so it resolves against the working directory,
      // not this one.
      return(fileNameOnly ? new SUFFile(name) : f);
   }

   /**
    * Retrieve the last component of this SUFFile.
    * The last component is  the last file name in the path
    */
   public SUFFile lastComponent(boolean withExtension) {
      String s = toString();
      int i = s.lastIndexOf(File.separator);
      // Without a separator, lastIndexOf gives -1 and the step makes it 0, so the whole string is
      // kept.
      i += File.separator.length();
      s = s.substring(i, s.length() );

      // See if we need to chop off the extension
      if (! withExtension) {
	// Cuts at the first dot: "a.tar.gz" becomes "a".
	i = s.indexOf(".");
	if (i > -1) s = s.substring(0, i );
      }

      return ( new SUFFile(s) );
   }

   /**
    * List contents of this part.
    */
   public QList list(boolean returnFullPaths, boolean recurse,
   		boolean listFiles, boolean listDirs, String mask) {

      // if this SUFFile is not a directory
      if (! isDirectory( )) return (null);

      QList outList = new QList();
      String[] array = super.list();
      // an unreadable directory cannot be listed either
      if (array == null) return (null);
      // The mask is matched against the bare name, case-sensitively.
      boolean noMask = mask == null;
      for (int i = 0; i < array.length; i++) {
	SUFFile curF  = add(array[i]);
	SUFString name = new SUFString(curF.lastComponent(true).toString());

	// if directory
	if (curF.isDirectory( )) {
	  if (listDirs && ((noMask) || (name.matches(mask, false)))) {
	    // Without returnFullPaths only the bare name is kept, so parent directories are lost in
	    // recursive listings.
	    outList.add(returnFullPaths ? curF : curF.lastComponent(true) );
          }
	  if (recurse) outList.add(curF.list(returnFullPaths, recurse,
	      listFiles, listDirs, mask));
        } else {
	// else file
	  if (listFiles && ((noMask) || (name.matches(mask, false)))) {
	    outList.add(returnFullPaths ? curF : curF.lastComponent(true) );
          }
        }
      }
      return(outList);
    }

    /*
     * Return the path without the last component
     */
   public SUFFile path() {
      String s = toString();
      // Needs a separator in the path, or substring(0, -1) throws. "/a" gives an empty path.
      int i = s.lastIndexOf(File.separator);
      return(new SUFFile( s.substring( 0, i ) ));
   }

   /**
    * Creates and returns a deep copy of this SUFFile.
    *
    * @return SUFCloneable -- reference to the clone of this SUFFile.
    */
   public SUFCloneable sufClone() throws SUFException {
      return (new SUFFile(this));
   }

   /**
    * Test application.
    */
   static void test(SUFFile dir, boolean fullPath, boolean recurse,
    		boolean listFiles, boolean listDirs, String mask) {

      QList list = dir.list(fullPath, recurse, listFiles, listDirs, mask);
      if (list == null) return;

      System.out.print("\nfullPath: " + fullPath);
      System.out.print("   recurse: " + recurse);
      System.out.print("   files: " + listFiles);
      System.out.println("   dirs: " + listDirs);
      System.out.println("   mask: " + mask);

      for (int i = 1; i <= list.tellLength(); i++) {
         System.out.println(i + " " + ((SUFFile)list.readItem(i)).toString());
      }
   }
}
