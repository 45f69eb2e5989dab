package com.calsanix.jspwiki;

import com.dallario.jspwiki.plugin.query.ReferenceInfoProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides the reference information that a
 * {@link com.calsanix.jspwiki.ReferenceManager} would, using copies of its
 * maps that are refreshed when they are older than 15 seconds.
 * @see WikiEngine#getReferenceManager()
 */
public class ReferenceManagerSpy implements ReferenceInfoProvider
{
    /**
     * One MapCache per engine; it is only read or filled from the synchronized methods, so the
     * lookup and the put cannot interleave.
     */
    private Map m_engineCacheMap = new HashMap();
    private WikiEngine m_engine;

    /**
     @param engine the Wiki engine, used to provide the reference info
     we are interested in monitoring.
    */
    public ReferenceManagerSpy( WikiEngine engine )
    {
        m_engine = engine;
    }

    /**
     Return a Collection containing the pages the given page refers to.
     @param page The page to check.
     @return a Collection of Strings.
    */
    public synchronized Collection getRefersTo( String page )
    {
        // Null when the page has no entry in the copied map.
        return (Collection)getRefersTo().get( page );
    }

    /**
     Return a Collection containing the pages that refer to the given page.
     @param page The page to check.
     @return a Collection of Strings.
    */
    public synchronized Collection getReferredBy( String page )
    {
        return (Collection)getReferredBy().get( page );
    }

    /**
     * Returns a cached copy of the refers-to map.  Should not be used to modify this
     * map, but it can be traversed.
     * @return a map containing the references we have
     */
    public synchronized Map getRefersTo()
    {
        MapCache cache = getCache( m_engine );
        return cache.getToMap( m_engine );
    }

    /**
     * Returns a cached copy of the map of all the links to a page.
     * @return a map containing the references others have
     */
    public synchronized Map getReferredBy()
    {
        MapCache cache = getCache( m_engine );
        return cache.getByMap( m_engine );
    }

    /**
     * Creates the engine's cache on first use. The snapshot is taken in the MapCache constructor,
     * so the first call copies both maps.
     */
    private MapCache getCache( WikiEngine engine )
    {
        MapCache cache = (MapCache)m_engineCacheMap.get( engine );

        if( cache == null )
        {
            cache = new MapCache( engine );
            m_engineCacheMap.put( engine, cache );
        }

        return cache;
    }

    /**
     * Holds snapshots of both reference maps. The constructor fills them at once, so the getters
     * never return null maps.
     */
    private static class MapCache
    {
        private long m_lastUpdate;
        private Map m_toMap;
        private Map m_byMap;

        MapCache( WikiEngine engine )
        {
            updateCopies( engine );
        }

        private void updateCopies( WikiEngine engine )
        {
            ReferenceManager manager = engine.getReferenceManager();
            // These are shallow copies: the maps are new, but the Collection values are the ones
            // held by the ReferenceManager.
            m_toMap = new HashMap( manager.getRefersTo() );
            m_byMap = new HashMap( manager.getReferredBy() );
            m_lastUpdate = System.currentTimeMillis();
        }

        private Map getToMap( WikiEngine engine )
        {
            updateIfNeeded( engine );
            return m_toMap;
        }

        private Map getByMap( WikiEngine engine )
        {
            updateIfNeeded( engine );
            return m_byMap;
        }

        private void updateIfNeeded( WikiEngine engine )
        {
            long now = System.currentTimeMillis();
            // Copies taken at t=0 are served until a call after t=15000 ms. A call at exactly
            // 15000 ms still gets the old copies.
            if( now - m_lastUpdate > 15000L )
            {
                updateCopies( engine );
            }
        }
    }

}
