package com.dallario.jspwiki.plugin.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used for regular reaping of old queries that are no longer used.
 */
 class QueryReaper extends Thread
 {
    /**
     * 1000*60*5 = 300,000 ms between sweeps; ONE_HOUR is 3,600,000 ms.
     */
    private static long  FIVE_MINUTES = 1000*60*5;
    private static long  ONE_HOUR = 1000*60*60;
    
    /**
     * Read and written only inside the synchronized startOnce(), so at most one reaper thread is
     * ever started.
     */
    private static boolean c_reaperNeedsStarted = true; 
    private static List    c_managerList = new ArrayList();
    
    /**
     * Start the reaper once.  After a query is registered, this method should be invoked.
     * It is harmless to call this multiple times after the reaper thread is started.
     */
    static synchronized void startOnce()
    {
        if(c_reaperNeedsStarted)
        {
            QueryReaper reaper = new QueryReaper();
            reaper.start();
            c_reaperNeedsStarted = false;
        }
    }
    
    /**
     * This is how the reaper knows what to reap. 
     * @param manager The query manager whose queries are to be reaped.
     */
    static void register(QueryManager manager)
    {
        // The reaper holds this same lock for a whole sweep, so register() waits while a sweep
        // runs.
        synchronized (c_managerList)
        {
            c_managerList.add(manager);
        }
    }

    // Instances are created only by startOnce().
    private QueryReaper()
    {
        // As a daemon, the endless loop does not keep the JVM from exiting.
        setDaemon(true);
    }

    // Main thread loop.  Idle for five minutes and reap.
    public void run()
    {
        // Eternal loop
        while (true)
        {
            idleABit();
            reapOldQueries();
        }
    }

    // Just a separate method with an uninteresting action.
    private void idleABit()
    {
        try
        {
            // An interrupt only ends the sleep early and the sweep runs sooner. The interrupt is
            // then cleared, so the loop never stops.
            Thread.sleep(FIVE_MINUTES); 
        }
        catch (InterruptedException e)
        {
            // Don't care what happens
        }
    }

    // Iterate over all the query lists.
    private void reapOldQueries()
    {
        synchronized (c_managerList)
        {
            // For all the query managers
            Iterator managerIter = c_managerList.iterator();
            while (managerIter.hasNext())
            {
                // For all it's queries
                QueryManager manager = (QueryManager) managerIter.next();
                List queryList = manager.getQueryList();
                reapOldQueries(manager, queryList);
            }
        }
    }

    // Remove each query of the list that is old.
    private void reapOldQueries(QueryManager manager, List queryList)
    {
        // Every query in one manager's list is compared against the same instant.
        long now = System.currentTimeMillis();
        // For all queries in the query list
        Iterator queryIter = queryList.iterator();

        while (queryIter.hasNext())
        {
            Query query = (Query) queryIter.next();
            if (isOld(query, now))
            {
                manager.remove(query);
            }
        }
    }

    // Reap if the last access was over ONE_HOUR ago.
    private boolean isOld(Query q, long now)
    {
        // The comparison is strict, so a query last accessed exactly one hour ago survives this
        // sweep.
        if (q.getLastAccess() < (now - ONE_HOUR))
            return true;
        return false;
    }
 }
