/*
 * Renders a remote wiki page inline: it reads the page parameter, resolves an XML-RPC endpoint
 * from an interwiki prefix or the xmlrpc parameter, and returns HTML from a shared cache of
 * CachedPage objects. Problems come back as text in the page rather than as exceptions.
 */
package com.dallario.jspwiki.plugin.transclude;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.plugin.WikiPlugin;
import com.dallario.jspwiki.plugin.util.ParamUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Page transclusion using XMLRPC.
 */
public class TranscludePlugin implements WikiPlugin {
	
	private static Map c_cacheMap = new HashMap();
	
	public String execute(WikiContext cntxt, Map paramMap) {
		String page = ParamUtil.getString(null, paramMap, "page", null);
		if (page == null) {
			return "You must provide a 'page' parameter.";
		}
		
		String pageName = page;
		String interwiki = null;
		int colon = page.indexOf(":");
		// Only a colon after the first character splits the name, so "Other:Main" gives interwiki
		// "Other" and page "Main".
		if (colon > 0) {
			pageName = page.substring(colon + 1);
			interwiki = page.substring(0, colon);
		}
		
		String xmlrpcUrl;
		if (interwiki != null) {
			xmlrpcUrl = guessXmlRpcUrl(cntxt, interwiki);			
		}
		else {
			xmlrpcUrl = ParamUtil.getString(null, paramMap, "xmlrpc", null);
		}
		if (xmlrpcUrl == null) {
			return "You must provide the 'xmlrpc' parameter. (pageName=" + pageName + ", interwiki=" + interwiki + ")";
		}
		int cacheLife = ParamUtil.getInteger(null, paramMap, "cache", 30);
		int sectionNumber = ParamUtil.getInteger(null, paramMap, "section", -1);
		
		return transclude(xmlrpcUrl, pageName, cacheLife, sectionNumber);
	}
	
	private String guessXmlRpcUrl(WikiContext cntxt, String interwiki) {
		String url = cntxt.getEngine().getInterWikiURL(interwiki);
		if (url != null) {
			// Keeps the interwiki URL up to its last slash and appends "RPC2/".
			url = url.substring(0, url.lastIndexOf("/"));
			url += "/RPC2/";
		}
		return url;
	}
	
	private static synchronized String transclude(String rpcUrl, String page, int cacheLife, int sectionNumber) {
		// Each endpoint, page and section gets its own entry, e.g. "uP#2"; later calls only
		// refresh the cache life before getHtml decides whether to fetch.
		String key = rpcUrl + page + '#' + sectionNumber;
		CachedPage cached = (CachedPage)c_cacheMap.get(key);
		if (cached == null) {
			cached = new CachedPage(rpcUrl, page, cacheLife, sectionNumber);
			c_cacheMap.put(key, cached);
		}
		else {
			cached.update(cacheLife, sectionNumber);
		}
		return cached.getHtml();
	}
}
