package it.ac19.db;

import java.io.IOException;

/**
 * Writes a table as the XML that SqlLiteAdapter.parseXml2Table reads back: a root element whose
 * name attribute is the table, one element per row, one child per column with a name attribute
 * and the value as escaped text.
 */
public class Exporter {

	private final FileWr fw;

	public Exporter(FileWr fw) throws IOException {
		this.fw = fw;
		write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	}

	public void startTable(String tableName) throws IOException {
		write("<table name=\"" + escape(tableName) + "\">");
	}

	public void startRow() throws IOException {
		write("<row>");
	}

	/**
	 * A null value is written as an empty element, which is read back as an empty string.
	 */
	public void addColumn(String name, String val) throws IOException {
		write("<col name=\"" + escape(name) + "\">" + (val == null ? "" : escape(val)) + "</col>");
	}

	public void endRow() throws IOException {
		write("</row>");
	}

	public void endTable() throws IOException {
		write("</table>");
	}

	private void write(String line) throws IOException {
		if (!fw.writeLine(line))
			throw new IOException("Export: cannot write the file");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
