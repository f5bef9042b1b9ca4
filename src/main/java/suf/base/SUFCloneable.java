package suf.base;

/**
 * Objects that can make a deep copy of themselves.
 */
public interface SUFCloneable {

   /**
    * Creates and returns a deep copy of this object.
    *
    * @return SUFCloneable -- reference to the copy.
    *
    * @exception SUFException
    *    the copy could not be made.
    */
   public SUFCloneable sufClone() throws SUFException;
}
