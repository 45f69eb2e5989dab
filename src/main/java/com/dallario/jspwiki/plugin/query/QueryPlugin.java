/*
 * Wiki plugin that reads the "pages" parameter, gets the matching cached Query from one
 * QueryManager shared by all instances, and renders the result as an HTML list of page links.
 * Parse and evaluation failures are returned as page text instead of being thrown.
 */
package com.dallario.jspwiki.plugin.query;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.WikiEngine;
import com.calsanix.jspwiki.plugin.WikiPlugin;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class QueryPlugin implements WikiPlugin {

    private static QueryManager c_queryManager = new QueryManager();

    public String execute(WikiContext context, Map params) {
        return execute(context.getEngine(), params);
    }

    String execute(WikiEngine engine, Map params) {
        String pageExpression = (String) params.get("pages");
        if (null == pageExpression) {
            return "Missing Parameter: 'pages'";
        }

        Query query = null;
        try {
            query = c_queryManager.getQuery(engine, pageExpression);
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        // Replaces the caller's "pages" value with the parsed expression's printed form.
        params.put("pages", query.getExpressionString());

        Set resultSet = null;
        try {
            resultSet = query.getResults(engine);
        } catch (Exception e) {
            return "Error: " + e + " Query string parsed to: " + query.getExpressionString();
        }

        return processResultSet(engine, resultSet);
    }

    /**
     * Links follow the set's iteration order; an empty set gives a fixed message instead of an
     * empty list.
     */
    protected String processResultSet(WikiEngine engine, Set resultSet) {
        if (resultSet.isEmpty()) {
            return "No pages found.";
        }

        StringBuffer resultsBuffer = new StringBuffer();
        resultsBuffer.append("<ul>");
        Iterator iter = resultSet.iterator();
        while (iter.hasNext()) {
            String pageName = (String) iter.next();
            resultsBuffer.append("<li><a href=\"" + engine.getViewURL(pageName) + "\">");
            resultsBuffer.append(pageName);
            resultsBuffer.append("</a></li>");
        }
        resultsBuffer.append("</ul>");

        return resultsBuffer.toString();
    }
}
