/*
 * Builds an HTML APPLET tag that embeds a visualizer applet in a wiki page, passing it an XML-RPC
 * URL and an unreferenced flag as applet parameters. execute first checks that the applet class
 * can be loaded and otherwise returns a plain message instead of markup. The URL comes from the
 * 'xmlrpc' parameter, or failing that from the engine's base URL. The URL is escaped before it is
 * placed in its attribute.
 */
package com.dallario.jspwiki.plugin.visualizer;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.plugin.WikiPlugin;
import com.dallario.jspwiki.plugin.util.ParamUtil;

import java.util.Map;

public class VisualizerPlugin implements WikiPlugin {
	
	public String execute(WikiContext context, Map params) {
		if (noVisualizerAppletClass()) {
			return "Could not find VisualizerApplet class, the jar must be present in \\lib\\ and a public directory for the applet to be runnable.";
		}
		// An explicit 'xmlrpc' parameter takes precedence over the guessed URL.
		String xmlrpcUrl = ParamUtil.getString(null, params, "xmlrpc", null);
		if (xmlrpcUrl == null) {
			xmlrpcUrl = guessXmlRpcUrl(context);
		}
		if (xmlrpcUrl == null)
			return "You must provide the 'xmlrpc' parameter.";
		
		String unreferenced = getUnreferenced(params);
		StringBuffer buffer = new StringBuffer();
		buffer.append("<APPLET ");
		buffer.append("code=\"com.dallario.visualizer.applet.VisualizerApplet.class\" ");
		buffer.append("archive=\"Visualizer.jar\" ");
		buffer.append("width=460 height=200 >\n");
		buffer.append("<PARAM name=\"xmlrpc\" value=\"" + escapeAttribute(xmlrpcUrl) + "\" >\n");
		// No escaping is needed here because getUnreferenced only returns "true" or "false".
		buffer.append("<PARAM name=\"unreferenced\" value=\"" + unreferenced + "\" >\n");
		buffer.append("Sorry, but your browser doesn't support Java Applets.\n");
		buffer.append("</APPLET>");
		return buffer.toString();
	}

	private boolean noVisualizerAppletClass() {
		boolean noVisualizerAppletClass = true;
		try {
			Class.forName("com.dallario.visualizer.applet.VisualizerApplet");
			// This is reached only when the lookup throws no ClassNotFoundException.
			noVisualizerAppletClass = false;
		} catch (ClassNotFoundException cnfe) {
		}
		return noVisualizerAppletClass;
	}
	
	/*
	 * Build what we hope is the XML-RPC servlet URL
	 * from the engine's base URL.
	 */
	private String guessXmlRpcUrl(WikiContext context) {
		String baseUrl = context.getEngine().getBaseURL();
		// Null and empty base URLs are both treated as absent, which leads execute to return its
		// error message. A base URL ending in /wiki yields /wiki/RPC2/.
		if (baseUrl != null && !"".equals(baseUrl)) {
			//assume /RPC2/ is the right location
			return baseUrl + "/RPC2/";
		}
		return null;
	}
	
	private String getUnreferenced(Map params) {
		boolean value = ParamUtil.getBoolean(null, params, "unreferenced", false);
		return value ? "true" : "false";
	}

	// Escapes a value for use inside a double-quoted HTML attribute
	private String escapeAttribute(String value) {
		StringBuffer escaped = new StringBuffer();
		// Each character is copied or replaced one by one, so a"b&c becomes a&quot;b&amp;c.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
