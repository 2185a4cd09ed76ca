/*
 * Collects HTML fragments in memory, wraps them in a page with a title and inline table and
 * heading styles, and writes that page to a report file.
 */
package utils.ngs.qa;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class responsible for creating the HTML report
 *
 */
public class HTMLReportWriter
{
	/**
	 * Fragments are appended in display order and never cleared, so a second writeHTMLReport call
	 * writes all of them again.
	 */
	public StringBuffer content = new StringBuffer();
	
    /**
     * Writes a statistics report in html format
     * @param reportFile the html report
     * @param dataFileName name of current file being processed
     */
    public void writeHTMLReport(File reportFile, String dataFileName)
    {
        // An I/O error is printed, and the method returns without rethrowing.
        try
        {
            BufferedWriter writer = new BufferedWriter(new FileWriter(reportFile));
            
            String style = "<style type=\"text/css\">\n" +
            		"TABLE,TD\n" +
            				"{\n" +
            				"border-collapse: collapse;\n" +
            				"border-color: #6E94B7;\n" +
            				"border-style: solid;\n" +
            				"border-width: 1px;\n" +
            				"}\n" +
            				"H1,H2,H3,H4,H5,H6\n" +
            				"{\n" +
            				"color: #415a89;\n" +
            		"}</style>";
            
            String title = "<title>Statistics for file " + dataFileName + "</title>";
            
            // The head and opening body tag go first, then the collected content, then the closing
            // tags.
            writer.write("<html>" + "<head>" + title + style + "</head>" + "<body>");
            
            writer.write(content.toString());
            
            writer.write("</body>" + "</html>");
            
            writer.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    public void addToContent(String text)
    {
    	content.append(text);
    }
}
