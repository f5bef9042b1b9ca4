package suf.storable;

import java.io.RandomAccessFile;

/**
 * Objects that can write themselves to a file and read themselves back,
 * in the tagged format of RWBase.
 */
public interface Storable {

   /**
    * Write this object to the specified file.
    *
    * @param inWriteFile
    *    RandomAccessFile to write data to.
    */
   public void flatten(RandomAccessFile inWriteFile) throws RWException;

   /**
    * Read this object from the specified file.
    *
    * @param inReadFile
    *    RandomAccessFile to read data from.
    */
   public void inflate(RandomAccessFile inReadFile) throws RWException;
}
