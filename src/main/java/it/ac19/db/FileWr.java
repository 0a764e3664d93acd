/*
 * Writes text lines to a named file. The PrintWriter is opened lazily on the first writeLine,
 * always in append mode, and is reused until closeFile. Passing append=false to the constructor
 * deletes any existing file first, so later writes start a new file. After closeFile, the next
 * write reopens the file and appends to it.
 */
package it.ac19.db;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class FileWr {
	private boolean append = true;
	private String fileName;
	private PrintWriter out;
	
    public FileWr(final String fileName){
	    	super();
	    	this.fileName = fileName;
	}

    public FileWr(final String fileName, final boolean append){
    	super();
    	this.setAppend(append);
    	// The delete happens only here; the append flag is never read when the file is opened.
    	if (!append) 
    		{File f = new File(fileName);
    		 f.delete();}
    	
    	this.fileName = fileName;
    }

    public void closeFile() {
    	try {
    		if (out!=null) {
				out.flush();
				out.close();
				// Set to null so that the next writeLine opens the file again.
				out = null;
    		}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (out!=null){
				out.flush();
				out.close();
			}
			out =null;
		} catch (Throwable e) {
			throw e;
		}
	}


	private PrintWriter getOut() {
		try {
		 
			if ( out == null ) {
				// FileWriter with true always appends to existing content.
				out = new PrintWriter( new BufferedWriter(new FileWriter(fileName, true)));
			}
		} catch(Exception e) {
			e.printStackTrace(System.out);
			return null;
		}
		return out;
	}
	
    public boolean isAppend() { return append;}

    public void setAppend(boolean append){this.append = append; }

	/**
	 * Returns false when the writer cannot be opened. PrintWriter does not throw IOException, so
	 * true means only that the line was handed to the writer.
	 */
	public synchronized boolean writeLine(final String line) {
		boolean ok = false;
		try {
			if (this.getOut() !=null)
			  { 	  getOut().println(line);
			  		  ok = true;
			  }
		} catch(Exception e) {
			Log.d("FileWriter",e.getMessage());
			closeFile();
		}
		return ok;
	}
}
