package com.cj.text;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Apply perspective style to text.
 * Each non-empty line of the body is nested one span deeper than the
 * previous one, inside a single paragraph wrapped in a div.
 */
public class PerspectiveTag extends BodyTagSupport
{

    // used on the page context to ensure that each
    // instance of the tag is different
    private static String PERSPECTIVE_TAG = "prspctvcj2008";
    private String sBody = null;

    private int fontSize;  // font size of the div, in percent
    private String css;     // optional additional style information
    private String link;    // if set make the div clickable to this URL
    private boolean cond; //whether or not to run

    public PerspectiveTag()
    {
        super();
        sBody = null;
        fontSize = 150;
        css = null;
        link = null;
        cond = true;
    }

        public void setCond(boolean c) {
		cond = c;
	}

    public boolean getCond() {
        return( cond);
    }

    public void setCss(String s) {
		css = s;
	}

    public String getCss() {
        return( css );
    }


	public void setFontSize(int n) {
		fontSize = n;
	}

    public int getFontSize() {
        return( fontSize );
    }

	public void setLink(String s) {
		link = s;
	}
    
    /**
     * The body of the tag gives the text to display.
     * Each line of the body becomes one level of the perspective.
     */
    public int doAfterBody() throws JspException
    {
        //get the body of the tag UP TO NOW.
        BodyContent bc = getBodyContent();
        if ( bc != null )   {   // if body empty, can be null.
            sBody = bc.getString();
            bc.clearBody();
        } else {
            sBody = "";
        }

        //only do it once.
        return( SKIP_BODY );
    }
    

    /**
     * Write the styled body out to the page.
     */
    public int doEndTag() throws JspException
    {
        StringBuffer resp = new StringBuffer("");

        // Stays null when doAfterBody never ran, which happens for an empty body.
        if( sBody == null) {
            sBody = "";
        }

        if( cond == false){
            resp.append( sBody );
        } else {
		
			// ensures the ids created by the tag are unique on the page.
			Integer tagCount = (Integer)pageContext.getAttribute(PERSPECTIVE_TAG);
			if (tagCount == null)
			{
				tagCount = new Integer(0);
			}
			// The stored count is one past the value used below, so the first tag on a page gets
			// id suffix 0 and the next gets 1.
			pageContext.setAttribute(PERSPECTIVE_TAG, new Integer(tagCount.intValue()+1)
					, PageContext.PAGE_SCOPE);

			resp.append("<style type=\"text/css\">");
                   
			resp.append("#"+PERSPECTIVE_TAG+tagCount+" { font-size:"+ fontSize+"%;");
			// Appended inside the same rule, so css must be plain declarations ending with
			// semicolons.
			if ( css != null ) {
				resp.append(css);
			}
			resp.append("}\n");

			resp.append("#"+PERSPECTIVE_TAG+tagCount+" p span { font-size:");
			// em sizes compound through the nested spans, so with 0.9em the third line renders at
			// 0.9^3 of the div size and the text recedes.
			if ( fontSize > 100){
				resp.append("0.9em");
			} else {
				resp.append("1.1em");
			}
			resp.append("}\n</style>\n");

			//and the links..
			resp.append("<div id=\""+PERSPECTIVE_TAG+tagCount+"\"" );
			if( link != null ){
				resp.append(" onClick=\"location.href='"+link+"';\"" );
			}
			resp.append(">");

			//now we can add the lines...
			resp.append("<p>");
			StringTokenizer lines = new StringTokenizer (sBody, "\n");
			int openSpans = 0;
			String line;
			while ( lines.hasMoreTokens() ){
				line = lines.nextToken();
				// StringTokenizer never returns empty tokens, and with CRLF line ends a blank line
				// arrives as a lone "\r", which is skipped here. Other tokens keep a trailing
				// "\r", so "a\r\n\r\nb" gives two levels.
				if (( !line.equals("\r") ) && ( line.length() > 0 )) {
					resp.append( line + " <span>");
					openSpans++;
				}
			}
			// Closes exactly as many spans as were opened, so three lines give three "</span>" and
			// the nesting stays balanced.
			while ( openSpans > 0 ){
				resp.append("</span>");
				openSpans--;
			}
			resp.append("</p>");

			//and close the div...
			resp.append("</div>");

		}

        //OUTPUT the content
        JspWriter out = pageContext.getOut();
        try{
            out.print(resp.toString());
        } catch (IOException ioe) {
            throw new JspException("PerspectiveTag: could not save data");
        }

        //cleanup and get ready for next time.
        dropData();

        //continue evaluating the rest of the page.
        return EVAL_PAGE;
    }


    public void release()
    {
        dropData();
    }

    /**
     * Cleanup method for returning data to instance variables.
     */
    private void dropData() {
       // Restores the constructor defaults so a reused instance does not carry the previous
       // attributes or body.
       sBody = null;
       fontSize = 150;
        css = null;
        link = null;
        cond = true;
    }

}
