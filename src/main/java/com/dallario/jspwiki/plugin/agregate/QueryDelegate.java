package com.dallario.jspwiki.plugin.agregate;

import com.calsanix.jspwiki.WikiEngine;
import com.dallario.jspwiki.plugin.query.QueryPlugin;

import java.util.Set;

/**
 * Lets AggregatePlugin run a query and keep its set of page names instead of rendered output.
 */
class QueryDelegate extends QueryPlugin
{
    private Set m_resultSet;

    Set getResultSet()
    {
        return m_resultSet;
    }

    /** Keeps the result set and returns toString() as a success marker. */
    protected String processResultSet(WikiEngine engine, Set resultSet)
    {
        m_resultSet = resultSet;
        return toString();
    }
}
