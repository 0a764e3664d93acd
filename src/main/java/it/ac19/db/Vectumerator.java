/*
 * A Vector that is also an Enumeration: an internal index walks the elements forward or backward
 * through nextElement, and moveFirst rewinds it. It also keeps paging values, a page number, rows
 * per page and a total record count that may exceed the fetched size, from which it derives the
 * page count and whether further pages exist.
 */
package it.ac19.db;

import java.util.Enumeration;
import java.util.Vector;

public class Vectumerator<E> extends Vector<E> implements Enumeration<E> {

	private static final long serialVersionUID = 1L;
	// Iterator index 
    private int index=0;
    
    private int pageNumber;
    private int pageRow;
    private int totNumberOfRecords;
    private boolean fetchedAllRows=true;
    
    
    public Vectumerator() {
    	super();
    }
    
    public Vectumerator(int initialCapacity) {
    	super(initialCapacity);
    }
    
    public Vectumerator(int initialCapacity, int capacityIncrement) {
    	super(initialCapacity, capacityIncrement);
    }
   
    public Vectumerator(Enumeration<E> enu) {
	    this();
	    while (enu.hasMoreElements()) {
	    	add(enu.nextElement());
	    }
    }
    public int getIndex() {
        return index;
    }
    
    public int getPageNumber() {
	    return pageNumber==0?1:pageNumber;
	}
    
	public int getPageRow() {
	    return pageRow;
	}
    
	private Vectumerator getThis() {
        // Trims spare capacity on each hasMoreElements call and returns this list.
        if (capacity() > elementCount)
            trimToSize();
        return this;
    }
	
	public int getTotNumberOfPages() {
		// With 25 records and 10 rows per page this gives 3 pages; a zero page size counts as a
		// single page.
		return pageRow==0?1:(int) Math.ceil((double)getTotNumberOfRecords()/pageRow); 
	}
	
	public int getTotNumberOfRecords() {
		// Zero means no total was set, so the fetched size is used instead.
		return totNumberOfRecords==0?size():totNumberOfRecords;
	}
	
	public boolean hasMoreElements() {
		return (index < getThis().elementCount);
	}
	
	public boolean hasMoreRecords() {
		return (getTotNumberOfPages() > getPageNumber());
	}
	
	public boolean isEmpty() {
	    // Judges emptiness by the recorded total, not the fetched elements, so a list with a total
	    // set but no elements is not empty.
	    return getTotNumberOfRecords()<=0;
	}
	
	private boolean orderForward=true;
	
	public void setOrderBackward() {
	    orderForward=false;
	}
	public void setOrderForward() {
	    orderForward=true;
	}
	
	public void moveFirst() {
	    setIndex(0);
	}
	public E nextElement() {
	    E o=null;
	    if (hasMoreElements()) {
	        // Backward order reads from the end: with 5 elements, index 0 returns element 4; after
	        // the last element nextElement returns null.
	        o= (orderForward)?elementAt(index):elementAt(elementCount-index-1);
	        index++;
	    }
	    return o;
	}
	
	
	public void setIndex(int newI) {
	    index = newI;
	}
	
	public void setPageNumber(int newPageNumber) {
	    pageNumber = newPageNumber;
	}
	
	public void setPageRow(int newPageRow) {
	    pageRow = newPageRow;
	}
	
	public void setTotNumberOfRecords(int newTotNumberOfRecords) {
	    totNumberOfRecords = newTotNumberOfRecords;
	}

	public boolean isFetchedAllRows() {
		return fetchedAllRows;
	}

	public void setFetchedAllRows(boolean b) {
		fetchedAllRows=b;
	}

	public int getTotNumberFetchedRecord() {
		return size();
	}
}
