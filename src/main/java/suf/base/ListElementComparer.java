package suf.base;

/**
 * Compares two list elements, used by QList.sort.
 */
public interface ListElementComparer {

   /**
    * Compare two list elements.
    *
    * @param o1
    *    the first element.
    * @param o2
    *    the second element.
    *
    * @return int
    *    negative if o1 sorts before o2, 0 if equal, positive if after.
    *
    * @exception SUFException
    *    the elements cannot be compared.
    */
   public int compare(Object o1, Object o2) throws SUFException;
}
