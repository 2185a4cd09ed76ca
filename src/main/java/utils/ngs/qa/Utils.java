/*
 * Static helpers that strip a file's extension and build HTML tables: cells are wrapped, joined
 * into a row, and the row is placed in a table with or without border styling.
 */
package utils.ngs.qa;

import java.io.File;

public class Utils {

	/**
	 * Cuts at the last dot, so "a.b.fq" gives "a.b"; a name without a dot makes lastIndexOf return
	 * -1 and substring throw.
	 */
	static String getFileBaseName(File file){
		return file.getName().substring(0,file.getName().lastIndexOf("."));
	}
	
	static String wrapInTableCell(String cellContent) {
		return "<td style=\"border-style: none;\">" + cellContent + "</td>";
	}

	static String wrapCellsinRow(String[] cells) {
		StringBuilder row = new StringBuilder("<tr>");
		for (int i = 0; i < cells.length; i++) {
			row.append(cells[i]);
		}
		row.append("</tr>");
		return row.toString();
	}

	static String wrapRowInTable(String row, boolean border) {
		String table = "<table cellpadding=\"10\"";
		if (!border) {
			table += " style=\"border-style: none;\">";
		} else {
			table += ">";
		}
		table += row + "</table>";
		return table;
	}
}
