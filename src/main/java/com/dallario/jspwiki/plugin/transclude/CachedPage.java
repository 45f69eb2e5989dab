package com.dallario.jspwiki.plugin.transclude;

import com.dallario.jspwiki.plugin.util.WikiTextUtils;

import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * A given page's HTML and components thereof.
 */
class CachedPage {
	
	private static final String SECTION_DIVIDER = "<hr />";

	private String m_html;
	private long m_lastUpdate;
	private final String m_rpcUrl;
	private final String m_name;
	private int m_cacheLife;
	private int m_sectionNumber;
	private final String m_divStyle = "";
	private final String m_divClass = "transclusion";
	
	/**
	 * Constructs a cached page.
	 * @param rpcUrl		The XMLRPC URL of the parent Wiki.
	 * @param name			The name of the wikiPage to transclude.
	 * @param cacheLife		The minimum age, in milliseconds, before the cached page is refreshed.
	 * @param sectionNumber	The positive integer (1..n) of which section to include
	 * 						or a value less than one to include the whole page.
	 */
	CachedPage(String rpcUrl, String name, int cacheLife, int sectionNumber) {
		m_rpcUrl = rpcUrl;
		m_name = name;
		update(cacheLife, sectionNumber);
	}

	/**
	 * Updates the minimum cache life and sections for the
	 * given Wiki page.
	 * @param cacheLife		The minimum age, in milliseconds, before the cached page is refreshed.
	 * @param sectionNumber	The positive integer (1..n) of which section to include
	 * 						or a value less than one to include the whole page.
	 */
	void update(int cacheLife, int sectionNumber) {
		m_cacheLife = cacheLife;
		m_sectionNumber = sectionNumber;
	}
	
	/**
	 * @return	The cached HTML that was pulled in from the remote Wiki
	 * and adjusted to the desired section and cache configuration.
	 */
	String getHtml() {
		long now = System.currentTimeMillis();
		long age = now - m_lastUpdate;
		if (age > m_cacheLife) {
			refreshPage();
		}
		return m_html;
	}

	/**
	 * @return	The time (as milliseconds in the System.currentTimeMillis format)
	 * of the page's last update.
	 */
	long getLastUpdate() {
		return m_lastUpdate;
	}
	
	/**
	 * @return	The name of the remote Wiki page.
	 */
	String getName() {
		return m_name;
	}
	
	/**
	 * Refreshes the page from the Wiki.
	 */
	private void refreshPage() {
		StringBuffer buffer = new StringBuffer(1024);

		buffer.append("<div style=\"").append(m_divStyle)
				.append("\" class=\"").append(m_divClass).append("\">");
		try {
			XmlRpcClient client = new XmlRpcClient(m_rpcUrl);
			Vector args = new Vector(); args.add(m_name);
			String html = new String((byte[])client.execute("wiki.getPageHTML", args), "UTF-8");
			if (m_sectionNumber > 0) {
				html = WikiTextUtils.extractSectionData(m_sectionNumber, html, SECTION_DIVIDER);
			}
			buffer.append(html);
		}		
		catch (Exception e) {
			buffer.append("Error, failed to reach: ").append(m_rpcUrl)
			.append(" Exception: ").append(e).append(" Message: ").append(e.getMessage());
		}
		buffer.append("</div>");
		
		m_html = buffer.toString();
		m_lastUpdate = System.currentTimeMillis();
	}

}
