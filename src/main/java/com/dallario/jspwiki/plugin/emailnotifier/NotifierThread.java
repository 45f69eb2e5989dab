/*
 * Runs one daemon loop per wiki engine that sleeps until the task's scheduled time and then calls
 * the task's execute. Web requests call updateParameters, which passes plugin parameters on at
 * most once per minimum interval and then interrupts the sleep so the loop re-reads the possibly
 * changed time. After any wake-up the loop checks the time again, so an early interrupt only
 * restarts the sleep.
 */
package com.dallario.jspwiki.plugin.emailnotifier;

import com.calsanix.jspwiki.WikiEngine;

import java.util.Map;

import org.apache.log4j.Category;

/**
 *  Background thread that runs the notifier task
 *   whenever its scheduled time has come.
 *
 */
class NotifierThread
    extends Thread
{
    private final static Category log =
        Category.getInstance( NotifierThread.class );
        
    /** minimum time in milliseconds between two parameter updates. */
    static long MINIMUM_UPDATE_INTERVAL = 60000L;

    /**
     * Starting one interval plus a millisecond in the past lets the first update after creation
     * through at once.
     */
    private long m_lastParamUpdate = System.currentTimeMillis()
        - ( MINIMUM_UPDATE_INTERVAL + 1L );

    private final NotifierTask m_notifierTask;

    NotifierThread( WikiEngine wikiEngine )
    {
        m_notifierTask = new NotifierTask( wikiEngine );
        // As a daemon thread, the loop does not keep the JVM running at shutdown.
        setDaemon( true );
        setName( "NotifierThread for: " + wikiEngine.getApplicationName() );
        log.info( "new NotifierThread() " + toString() );
    }

    NotifierTask getNotifierTask()
    {
        return m_notifierTask;
    }

    // background thread method
    public void run()
    {
        while ( true )
        {
            idleUntilNotificationTime();
            if ( isTimeToNotify() )
            {
                m_notifierTask.execute();
            }
        }
    }

    // web request thread
    void updateParameters( Map paramMap )
    {
        long nowMillis = System.currentTimeMillis();
        // With 60000 ms, requests at 0 s and at 30 s cause only one update; a request at 61 s
        // updates again.
        if ( nowMillis - m_lastParamUpdate < MINIMUM_UPDATE_INTERVAL )
        {
            return;
        }
        m_lastParamUpdate = nowMillis;

        log.debug( "updateParameters()" );
        m_notifierTask.updateParameters( paramMap );
        // If the thread is not sleeping at this moment, the interrupt flag makes its next sleep
        // end at once, so the new date is still picked up.
        interrupt();
    }

    private void idleUntilNotificationTime()
    {
        long nowMillis = System.currentTimeMillis();
        long untilMillis = m_notifierTask.getNextScheduledDate().getTime();
        long duration = untilMillis - nowMillis;

        if ( duration <= 0L )
        {
            return;
        }

        log.debug( "Sleeping until: " + m_notifierTask.getNextScheduledDate() );
        try
        {
            Thread.sleep( duration );
        }
        catch ( InterruptedException e )
        {
            log.debug( "Interrupted!  Is it time or too early?" );
        }
    }

    private boolean isTimeToNotify()
    {
        long nowMillis = System.currentTimeMillis();
        long untilMillis = m_notifierTask.getNextScheduledDate().getTime();
        // Guards against an interrupt that arrives before the scheduled time, which would
        // otherwise trigger an early send.
        if ( untilMillis <= nowMillis )
        {
            return true;
        }

        return false;
    }
}
