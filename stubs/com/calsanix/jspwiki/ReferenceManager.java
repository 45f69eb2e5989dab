/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps the links between pages: which pages a page refers to, and which pages refer to it.
 */
public class ReferenceManager
{
    /** page name to the Collection of page names it refers to; every known page has an entry */
    private final Map m_refersTo = new HashMap();
    /** page name to the Set of page names that refer to it */
    private final Map m_referredBy = new HashMap();

    /**
     * Records that the page refers to the given pages, in place of what it referred to before.
     */
    public synchronized void updateReferences( String page, Collection references )
    {
        Collection old = (Collection)m_refersTo.get( page );
        if( old != null )
        {
            for( Iterator iter = old.iterator(); iter.hasNext(); )
            {
                ((Set)m_referredBy.get( iter.next() )).remove( page );
            }
        }
        m_refersTo.put( page, new ArrayList( references ) );
        for( Iterator iter = references.iterator(); iter.hasNext(); )
        {
            String target = (String)iter.next();
            Set referrers = (Set)m_referredBy.get( target );
            if( referrers == null )
            {
                referrers = new TreeSet();
                m_referredBy.put( target, referrers );
            }
            referrers.add( page );
        }
    }

    public Map getRefersTo()
    {
        return m_refersTo;
    }

    public Map getReferredBy()
    {
        return m_referredBy;
    }
}
