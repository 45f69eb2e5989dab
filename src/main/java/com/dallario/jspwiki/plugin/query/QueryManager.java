/*
 * Caches Query objects per wiki engine and query string, so repeated uses of one string on one
 * engine share a single parse and result cache. A flat list mirrors every cached query. The
 * constructor starts the reaper and registers this manager with it.
 */
package com.dallario.jspwiki.plugin.query;

import com.calsanix.jspwiki.WikiEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class QueryManager {

    private Map m_engineMapOfQueryMaps = new HashMap();    
    private List m_queryList = new ArrayList();

    QueryManager() {
        QueryReaper.startOnce();    
        QueryReaper.register(this);
    }

    List getQueryList() {
        return new ArrayList( m_queryList );
    }

    synchronized Query getQuery(WikiEngine engine, String queryString) {
        Map queryMap = (Map) m_engineMapOfQueryMaps.get(engine);
        if (null == queryMap) {
            queryMap = new HashMap();
            m_engineMapOfQueryMaps.put(engine, queryMap);
        }        
        Query q = (Query) queryMap.get(queryString);
        if (null == q) {
            // If parsing throws here, nothing has been stored yet, so a bad string is parsed again
            // on its next use.
            q = new Query(queryString);
            queryMap.put(queryString, q);
            m_queryList.add(q);            
        }
        return q;
    }

    synchronized void remove(Query q) {
        m_queryList.remove(q);
        Iterator queryMapIter = m_engineMapOfQueryMaps.values().iterator();
        while (queryMapIter.hasNext()) {
            Map queryMap = (Map)queryMapIter.next();
            if (queryMap.containsValue(q)) {
                queryMap.remove(q.getQueryString());
            }
        }
    }

}
