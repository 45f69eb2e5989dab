/*
 * Static text helpers for the plugins: extracting one divider-separated section from page HTML,
 * escaping text for HTML, and greedy word wrapping.
 */
package com.dallario.jspwiki.plugin.util;

import java.util.StringTokenizer;

public class WikiTextUtils {
	
	private static final String SECTION_DIVIDER = "----";
	
	public static String extractSectionData(int sectionNumber, String pageData, String sectionDivider) {
		
		// find start break
		int idx1 = -1;
		// Section n starts after the (n-1)th divider; with "<hr />", "A<hr />B<hr />C" gives "B"
		// for section 2 and empty for section 4.
		if (sectionNumber > 1) {
			int count = 1;
			while (count < sectionNumber) {
				count++;
				idx1 = pageData.indexOf(sectionDivider, idx1 + 1);
				if (-1 == idx1) {
					return "";
				}
			}
			idx1 += sectionDivider.length();
		}
		idx1 = Math.max(idx1, 0);

		// find end break
		int idx2 = pageData.indexOf(sectionDivider, idx1);
		// No further divider means the section runs to the end, so section 3 above gives "C".
		if (idx2 < idx1) {
			return pageData.substring(idx1);
		}
			
		// the text after the start divider up to the next divider, exclusive
		return pageData.substring(idx1, idx2);
	}
	
	
	/**
	 * Escapes text for HTML content and single-quoted attributes; null stays null.
	 */
	public static String escapeHtml(String s) {
		if (s == null) {
			return s;
		}
		// The ampersand is replaced first so the entities added afterwards are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static String wordWrap(String text, int width) {
		StringBuffer buf = new StringBuffer(text.length() + 100);
		StringTokenizer tok = new StringTokenizer(text, "\n", true);
		while (tok.hasMoreTokens()) {
			 String token = tok.nextToken();
			 if (token.length() > width) {
				 wordWrap(buf, token, width);
			 }
			 else {
				 buf.append(token);
			 }
		}
		return buf.toString();
	}
	
	/**
	 * A newline goes after the token that reaches width, so width 5 turns "aaa bbb ccc" into "aaa
	 * bbb\nccc"; spaces opening a line are dropped.
	 */
	private static void wordWrap(StringBuffer buf, String text, int width) {
		StringTokenizer tok = new StringTokenizer(text, " ", true);
		int spent = 0;
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			if (token.equals(" ") && spent == 0) {
				continue;
			}
			buf.append(token);
			spent += token.length();
			if (spent >= width) {
				buf.append("\n");
				spent = 0;
			}
		}
	}

}
