package suf.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Ordered list of Objects with 1-based indices, backed by a Vector.
 */
public class QList implements Serializable {

   //----------------------------------------------------------------------------
   //---------------------------------- Members ---------------------------------
   //----------------------------------------------------------------------------

   private Vector items;

   //----------------------------------------------------------------------------
   //-------------------------------- Constructors ------------------------------
   //----------------------------------------------------------------------------

   /**
    * Construct empty QList.
    */
   public QList(){
     items = new Vector();
   }

   //----------------------------------------------------------------------------
   //---------------------------------- Methods ---------------------------------
   //----------------------------------------------------------------------------

   /**
    * Add item to end of QList.
    *
    * @param inItem
    *    Object to add, may be null.
    */
   public void add(Object inItem){
     items.addElement(inItem);
   }

   /**
    * Add the items of another QList, one by one, to the end of this QList.
    *
    * @param inList
    *    QList whose items are appended; null adds nothing.
    */
   public void add(QList inList){
     if(inList == null) return;
     // The length is taken first, so a list can be added to itself.
     int len = inList.tellLength();
     for(int i = 1; i <= len; i++){
       add(inList.readItem(i));
     }
   }

   /**
    * Clear QList.
    */
   public void clear(){
     items.removeAllElements();
   }

   /**
    * Retrieve enumeration of elements in QList.
    *
    * @return the enumeration of elements in QList.
    */
   public Enumeration elements(){
     return(items.elements());
   }

   /**
    * Insert an item at a given index.
    *
    * @param inItem
    *    the Object to insert
    * @param inIndex
    *    the position it will have (first one is "1"); tellLength()+1 appends.
    */
   public void insert(Object inItem, int inIndex){
     items.insertElementAt(inItem, inIndex - 1);
   }

   /**
    * Read the specified item in QList.
    *
    * @param inIndex
    *    index of element to retrieve (first one is "1").
    *
    * @return Object located at specified index.
    */
   public Object readItem(int inIndex){
     return(items.elementAt(inIndex - 1));
   }

   /**
    * Remove item at specified index from QList.
    *
    * @param inIndex
    *    index of element to remove (first one is "1").
    */
   public void remove(int inIndex){
     items.removeElementAt(inIndex - 1);
   }

   /**
    * sort the elements in the list, keeping equal elements in their order.
    *
    * @param ascending if true, the list is sorted in ascending order,
    *        otherwise in descending order
    * @param comparer compares two elements of the list
    *
    * @exception SUFException the comparer could not compare two elements;
    *        the list may then be partly sorted.
    */
   public void sort(boolean ascending, ListElementComparer comparer)
		throws SUFException{
     // insertion sort
     for(int i = 2; i <= tellLength(); i++){
       Object cur = readItem(i);
       int j = i - 1;
       while(j >= 1){
	 int c = comparer.compare(readItem(j), cur);
	 if(ascending ? (c <= 0) : (c >= 0)) break;
	 items.setElementAt(readItem(j), j);
	 j--;
       }
       items.setElementAt(cur, j);
     }
   }

   /**
    * swaps two elements of the list
    * @param item1 index of the first element
    * @param item2 index of the second element
    */
   public void swap(int item1, int item2){
     Object o = readItem(item1);
     items.setElementAt(readItem(item2), item1 - 1);
     items.setElementAt(o, item2 - 1);
   }

   /**
    * return number of items in this QList.
    *
    * @return int number of items in this QList.
    */
   public int tellLength(){
     return(items.size());
   }
}
