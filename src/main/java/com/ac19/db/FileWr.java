/*
 * Appends text lines to a named file through a PrintWriter that is opened on first write and kept
 * open until closeFile or finalization. The writer always opens the file in append mode, so append
 * only matters in the two-argument constructor, which deletes any existing file when it is false.
 * writeLine is synchronized. If it throws, the writer is closed and the next write reopens it.
 */
package com.ac19.db;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class FileWr {
	private String fileName;
	private boolean append = true;

	private PrintWriter out;

	public FileWr(String fileName) {
		super();
		this.fileName = fileName;
	}

	/**
	 * fileName = FileName, inAppend = true -> use append
	 * 
	 * @param fileName
	 * @param inAppend
	 */
	public FileWr(String fileName, boolean inAppend) {
		super();
		this.setAppend(inAppend);
		if (!inAppend) {
			File f = new File(fileName);
			f.delete();
		}
		this.fileName = fileName;
	}

	

	public void closeFile() {
		try {
			if (out != null) {
				out.flush();
				out.close();
				out = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (out != null) {
			out.flush();
			out.close();
		}
		out = null;
	}

	private PrintWriter getOut() {
		if (out == null) {
			try {
				out = new PrintWriter(new BufferedWriter(new FileWriter(
						fileName, true)));
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
				// writeLine then returns false and writes nothing.
				return null;
			}
		}
		return out;
	}

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public synchronized boolean writeLine(String s) {
		boolean res = false;
		try {
			if (getOut() != null) {
				getOut().println(s);
				res = true;
			}
		} catch (Exception e) {
			Log.d("FileWriter",e.getMessage());
			closeFile();
		}
		return res;
	}

}
