/*
 * Holds one parsed query and a cached set of the page names it accepts. The query string is parsed
 * once in the constructor, so a bad string throws there. getResults fills the cache on demand by
 * testing every key of the engine's refers-to map against the expression. Matches are collected in
 * a TreeSet, so they come back sorted.
 */
package com.dallario.jspwiki.plugin.query;

import com.calsanix.jspwiki.ReferenceManagerSpy;
import com.calsanix.jspwiki.WikiEngine;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Query {
    private final String m_queryString;
    private final Expression m_expression;
    /**
     * Both times start at construction; m_lastAccess is only moved forward by getResults.
     */
    private long m_lastAccess = System.currentTimeMillis();
    private long m_lastBuild = System.currentTimeMillis();
    private Set m_cachedResultSet;

    Query(String queryString) {
        m_queryString = queryString;
        m_expression = Expression.parse(queryString);
    }

    long getLastAccess() {
        return m_lastAccess;
    }

    String getQueryString() {
        return m_queryString;
    }

    String getExpressionString() {
        return m_expression.toString();
    }

    Set getResults(WikiEngine engine) {
        long now = System.currentTimeMillis();
        // The set is rebuilt after 30000 ms (30 s). The age is measured from when the set was
        // built, not from the previous call.
        if ( now - m_lastBuild > 30000 ) {
            m_cachedResultSet = buildResultsSet(engine);
            m_lastBuild = now;
        }
        // Covers a first call made within 30 s of construction. This build leaves m_lastBuild
        // unchanged, so the first timed rebuild still comes 30 s after construction.
        if ( null == m_cachedResultSet ) {
            m_cachedResultSet = buildResultsSet(engine);
        }
        m_lastAccess = now;
        return m_cachedResultSet;
    }

    private Set buildResultsSet(WikiEngine engine) {
        ReferenceManagerSpy spy = new ReferenceManagerSpy(engine);
        Map toMap = spy.getRefersTo();
        return evaluateExpression(spy, toMap.keySet());
    }

    private Set evaluateExpression(ReferenceInfoProvider refInfoProvider, Set pageSet) {
        Set resultSet = new TreeSet();
        Iterator pageNameIter = pageSet.iterator();
        while (pageNameIter.hasNext()) {
            String pageName  = (String) pageNameIter.next();
            if ( m_expression.accepts(pageName, refInfoProvider) ) {
                resultSet.add(pageName);
            }
        }
        return resultSet;
    }
}
