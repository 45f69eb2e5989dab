/*
 * Keeps the notifier's settings and next run time for one wiki engine, and sends
 * change-notification mail when the background thread calls execute. A web request passes plugin
 * parameters to updateParameters, which stores them under the object lock and recomputes the next
 * run time. execute holds the same lock, sends mail and then schedules the following run. Sending
 * reads the subscription page and keeps the subscribers whose hour matches the scheduled time. It
 * then collects pages changed in the 24 hours before that time, with their versions, and fills the
 * body's markers for each subscriber. Mail failures and page-store errors are logged instead of
 * thrown.
 */
package com.dallario.jspwiki.plugin.emailnotifier;

import com.calsanix.jspwiki.WikiEngine;
import com.calsanix.jspwiki.WikiPage;
import com.calsanix.jspwiki.providers.ProviderException;
import com.dallario.jspwiki.plugin.util.ParamUtil;
import com.dallario.jspwiki.plugin.util.WikiTextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

class NotifierTask
{
    private static final Logger log =
        Logger.getLogger( NotifierTask.class );

    private static final String PARAM_MINUTE_OFFSET = "minuteOffset";
    private static final int DEFAULT_MINUTE_OFFSET = 0;
    /**
     * Minutes added after the hour arithmetic in scheduleNextDate; updateParameters turns negative
     * values into 0.
     */
    private int m_minuteOffset = DEFAULT_MINUTE_OFFSET;

    private static final String PARAM_HOUR_INTERVAL = "hourInterval";
    private static final int DEFAULT_HOUR_INTERVAL = 1;
    /**
     * Hours ahead of the start of the current hour. A value of 0 is allowed and picks the current
     * hour if its offset time is still ahead.
     */
    private int m_hourInterval = DEFAULT_HOUR_INTERVAL;

    private static final String PARAM_MAIL_SERVER = "server";
    private static final String DEFAULT_MAIL_SERVER = "mailserver";
    private String m_mailServer = DEFAULT_MAIL_SERVER;

    private static final String PARAM_MAIL_FROM = "from";
    private static final String DEFAULT_MAIL_FROM = "wiki";
    private String m_mailFrom = DEFAULT_MAIL_FROM;

    private static final String PARAM_MAIL_SUBJECT = "subject";
    private static final String DEFAULT_MAIL_SUBJECT = "Notification of Wiki Changes";
    private String m_mailSubject = DEFAULT_MAIL_SUBJECT;

    private static final String PARAM_SUBSCRIPTION_PAGE = "subscriptionPage";
    private static final String DEFAULT_SUBSCRIPTION_PAGE = "NotificationList";
    private String m_subscriptionPage = DEFAULT_SUBSCRIPTION_PAGE;

    public static final String MARKER_SUBSCRIPTION_PAGE = "SUBSCRIPTION_PAGE";
    public static final String MARKER_CHANGED_PAGE_LIST = "CHANGED_PAGE_LIST";
    public static final String MARKER_CHANGED_PAGE_NAME = "CHANGED_PAGE_NAME";
    public static final String MARKER_CHANGED_PAGE_INFO = "CHANGED_PAGE_INFO";
    private static final String PARAM_CHANGED_PAGE_PATTERN = "changedPagePattern";
    /**
     * Each changed page is formatted with this pattern and the results are joined with nothing
     * between them, so the trailing newline is what puts each page on its own line.
     */
    private static final String DEFAULT_CHANGED_PAGE_PATTERN = "* " + MARKER_CHANGED_PAGE_NAME + "\n";
    private String m_changedPagePattern = DEFAULT_CHANGED_PAGE_PATTERN;


    private static final String HELLO_TEXT =
        "The following pages have changed in the last 24 hours.\n";

    private static final String PAGE_LIST_TEXT =
        "----\n"
        + MARKER_CHANGED_PAGE_LIST + "\n"
        + "----\n";

    private static final String UNSUBSCRIBE_TEXT =
        "To add or remove your email address from this list, edit the "
        + MARKER_SUBSCRIPTION_PAGE + " page.";

    /**
     * Contains both markers that updateMessageBodyParam requires, so this fallback always passes
     * that check.
     */
    private static final String DEFAULT_MESSAGE_BODY =
        HELLO_TEXT + PAGE_LIST_TEXT + UNSUBSCRIBE_TEXT;

    private String m_messageBody = DEFAULT_MESSAGE_BODY;

    private final WikiEngine m_wikiEngine;
    private final String m_appName;

    /**
     * Set by the constructor and by every scheduleNextDate call. The thread reads it to decide
     * when to wake, and the send path uses it as the reference time for subscriber hours and for
     * the 24-hour window.
     */
    private Date m_nextScheduledDate;

    /**
     * True only while execute runs; updateParameters reads it so that settings are left alone
     * during a send.
     */
    private boolean m_executing = false;

    NotifierTask( WikiEngine wikiEngine )
    {
        m_wikiEngine = wikiEngine;
        m_appName = wikiEngine.getApplicationName();
        // The date must exist from construction on, because getStatusMessage and the background
        // thread read it before any parameters arrive.
        scheduleNextDate(); // start the engines...
    }

    String getStatusMessage()
    {
        // The URL and the page name are both HTML-escaped because this status text is returned
        // into the rendered wiki page.
        String subscribeMessage = "Subscribe at <a href='"
            + WikiTextUtils.escapeHtml( m_wikiEngine.getViewURL( m_subscriptionPage ) )
            + "'>" + WikiTextUtils.escapeHtml( m_subscriptionPage ) + "</a>.";
        return m_appName + " next notification at " +
            DateFormat.getDateTimeInstance().format( m_nextScheduledDate )
            + ". " + subscribeMessage;
    }

    synchronized Date getNextScheduledDate()
    {
        return m_nextScheduledDate;
    }

    /**
     *  Only called by background thread...
     */
    synchronized void execute()
    {
        // Sending runs before rescheduling, so readSubscribers and twentyFourHoursBefore still see
        // the scheduled time that just arrived. For example, a 15:00 run matches subscribers with
        // hour 15 and pages changed after 15:00 the day before.
        m_executing = true;
        try
        {
            sendNotifications();
            scheduleNextDate();
        }
        catch ( Exception ex )
        {
            // Any exception ends this run and is only logged, so the thread's loop keeps going.
            log.warn( "Unexpected exception whie executing the notifier task, swallowing.", ex );
        }
        finally
        {
            m_executing = false;
        }
    }

    /**
     *  Only called by web request
     */
    void updateParameters( Map paramMap )
    {
        // The flag is checked before the lock is taken, so a request that arrives during a send
        // returns at once with the old settings instead of waiting for the mail run to finish.
        if ( m_executing )
        {
            return;
        }

        // Settings change under the same lock as execute and getNextScheduledDate, so a run never
        // sees a half-updated set.
        synchronized ( this )
        {
            m_minuteOffset = ParamUtil.getInteger( log, paramMap, PARAM_MINUTE_OFFSET, DEFAULT_MINUTE_OFFSET );
            // Negative values are clamped to 0 so that the schedule never moves back from the
            // start of the current hour.
            if ( m_minuteOffset < 0 )
            {
                m_minuteOffset = 0;
            }

            m_hourInterval = ParamUtil.getInteger( log, paramMap, PARAM_HOUR_INTERVAL, DEFAULT_HOUR_INTERVAL );
            if ( m_hourInterval < 0 )
            {
                m_hourInterval = 0;
            }

            m_mailFrom = ParamUtil.getString( log, paramMap, PARAM_MAIL_FROM, DEFAULT_MAIL_FROM );
            m_mailSubject = ParamUtil.getString( log, paramMap, PARAM_MAIL_SUBJECT, DEFAULT_MAIL_SUBJECT );
            m_mailServer = ParamUtil.getString( log, paramMap, PARAM_MAIL_SERVER, DEFAULT_MAIL_SERVER );
            m_subscriptionPage = ParamUtil.getString( log, paramMap, PARAM_SUBSCRIPTION_PAGE, DEFAULT_SUBSCRIPTION_PAGE );

            updatePagePatternParam( paramMap );
            updateMessageBodyParam( paramMap );

            // The new interval and offset take effect at once. The thread only notices because
            // NotifierThread interrupts its sleep right after this call.
            scheduleNextDate();
        }
    }

    private void updateMessageBodyParam( Map paramMap )
    {
        // A custom body that lacks either marker is replaced whole by the default; for example, a
        // body without CHANGED_PAGE_LIST would otherwise mail no page names.
        m_messageBody = ParamUtil.getString( log, paramMap, "_body", DEFAULT_MESSAGE_BODY );
        boolean missingMarker = false;
        missingMarker |= ( -1 == m_messageBody.indexOf( MARKER_SUBSCRIPTION_PAGE ) );
        missingMarker |= ( -1 == m_messageBody.indexOf( MARKER_CHANGED_PAGE_LIST ) );
        if ( missingMarker )
        {
            log.warn( "Parameter: _body does not contain all required markers, using default." );
            m_messageBody = DEFAULT_MESSAGE_BODY;
        }
    }

    private void updatePagePatternParam( Map paramMap )
    {
        // Only the page-name marker is required; CHANGED_PAGE_INFO is optional in the pattern.
        m_changedPagePattern = ParamUtil.getString( log, paramMap, PARAM_CHANGED_PAGE_PATTERN, DEFAULT_CHANGED_PAGE_PATTERN );
        if ( -1 == m_changedPagePattern.indexOf( MARKER_CHANGED_PAGE_NAME ) )
        {
            log.warn( "Parameter: " + PARAM_CHANGED_PAGE_PATTERN
                      + " does not contain required marker: " + MARKER_CHANGED_PAGE_NAME + " using default." );
            m_changedPagePattern = DEFAULT_CHANGED_PAGE_PATTERN;
        }
    }

    private void scheduleNextDate()
    {
        // Starts from the top of the current hour, then adds the interval and the offset. At 14:37
        // with interval 1 and offset 10, the result is 15:10.
        Calendar calendar = Calendar.getInstance();
        calendar.set( Calendar.MILLISECOND, 0 );
        calendar.set( Calendar.SECOND, 0 );
        calendar.set( Calendar.MINUTE, 0 );

        calendar.add( Calendar.HOUR_OF_DAY, m_hourInterval );
        calendar.add( Calendar.MINUTE, m_minuteOffset );

        // if the computed time has already passed, move it one hour ahead
        if ( calendar.getTimeInMillis() < System.currentTimeMillis() )
        {
            // With interval 0 and offset 0 at 14:37, the first result is 14:00, which has passed,
            // so the run moves to 15:00.
            calendar.add( Calendar.HOUR_OF_DAY, 1 );
        }

        m_nextScheduledDate = calendar.getTime();
        // getStatusMessage reads m_subscriptionPage, which already holds its default when the
        // constructor reaches this call.
        log.debug( getStatusMessage() );
    }

    private void sendNotifications()
    {
        log.debug( "sendNotifications" );

        // An empty subscriber list or an empty change map ends the run without sending any mail.
        List subscriberList = readSubscribers();
        if ( subscriberList.isEmpty() )
        {
            log.debug( "No subscribers, nothing to do." );
            return;
        }

        Map changedPageMap = yesterdaysChangedPageMap();
        if ( changedPageMap.isEmpty() )
        {
            log.debug( "No changed pages in last 24 hours, nothing to do." );
            return;
        }

        // The subscription page marker is the same for every recipient, so it is filled once here;
        // only the page list differs per subscriber.
        String preparedBody = m_messageBody.replace( MARKER_SUBSCRIPTION_PAGE, m_subscriptionPage );

        Iterator subscriberIter = subscriberList.iterator();
        while ( subscriberIter.hasNext() )
        {
            Subscriber s = (Subscriber)subscriberIter.next();

            String subscribedPages = s.getListOfChangedSubscribedPages( changedPageMap, m_changedPagePattern );

            // An empty string means that none of the pages this subscriber named are among the
            // changed pages.
            if ( subscribedPages.equals( "" ) )
            {
                log.debug( "No subscribed pages for " + s.getEmailAddress() + " have changed, skip sending email." );
                continue;
            }

            String message = preparedBody.replace( MARKER_CHANGED_PAGE_LIST, subscribedPages  );

            sendEmail( message, s.getEmailAddress() );
        }
    }

    /**
     * The content type depends on the start of the body: exactly "<HTML>" in upper case gives
     * text/html, and anything else gives text/plain. Errors are caught here, so one bad address
     * does not stop mail to the remaining subscribers.
     */
    public void sendEmail( String message, String address )
    {
        log.debug( "sendEmail() to: " + address );

        try
        {
            Properties props = new Properties();
            props.put( "mail.smtp.host", m_mailServer );

            // A new session is built for each message from the current server setting.
            Session session = Session.getInstance( props, null );
            session.setDebug( false );

            Message msg = new MimeMessage( session );
            msg.setFrom( new InternetAddress( m_mailFrom ) );
            msg.setRecipient( Message.RecipientType.TO, new InternetAddress( address ) );
            msg.setSubject( m_mailSubject );
            msg.setSentDate( new Date() );
            if ( message.startsWith( "<HTML>" ) )
            {
                msg.setContent( message, "text/html" );
            }
            else
            {
                msg.setContent( message, "text/plain" );
            }
            Transport.send( msg );
        }
        catch ( Exception cause )
        {
            log.error( "Exception occured while trying to send notification to: " + address, cause );
        }
    }

    private Map yesterdaysChangedPageMap()
    {
        Map yesterdaysChangeMap = new HashMap();

        // The window is measured back from the scheduled run time, not from the moment the run
        // actually starts.
        Date cuttoffDate = twentyFourHoursBefore();

        Iterator allChangesIter = m_wikiEngine.getRecentChanges().iterator();
        while ( allChangesIter.hasNext() )
        {
            WikiPage page = (WikiPage)allChangesIter.next();
            // Only the latest version's date is tested here; yesterdaysVersions then keeps every
            // version inside the same window.
            if ( page.getLastModified().after( cuttoffDate ) )
            {
                // Keyed by page name. Each value is a list of WikiPage versions, which Subscriber
                // turns into an author list.
                yesterdaysChangeMap.put( page.getName(), yesterdaysVersions( page, cuttoffDate ) );
            }
        }

        log.debug( "yesterdaysChangedPageMap() found: " + yesterdaysChangeMap.size() );
        return yesterdaysChangeMap;
    }

    private List yesterdaysVersions( WikiPage latestPage, Date cuttoffDate )
    {
        List yesterdaysList = new ArrayList();

        List versionList = null;
        try
        {
            versionList = m_wikiEngine.getPageManager().getVersionHistory( latestPage.getName() );
        }
        catch ( ProviderException ex )
        {
            log.warn( "yesterdaysVersions() got ProviderException: " + ex.getMessage() );
            // If the history cannot be read, only the latest version is used, so the page is still
            // reported with its newest author.
            versionList = new ArrayList();
            versionList.add( latestPage );
        }

        if ( versionList == null )
        {
            return yesterdaysList;
        }

        Iterator iter = versionList.iterator();
        while ( iter.hasNext() )
        {
            WikiPage page = (WikiPage)iter.next();
            if ( page.getLastModified().after( cuttoffDate ) )
            {
                yesterdaysList.add( page );
            }
        }

        log.debug( "yesterdaysList.size():" + yesterdaysList.size() );
        return yesterdaysList;
    }

    private Date twentyFourHoursBefore()
    {
        Calendar c = Calendar.getInstance();
        c.setTime( m_nextScheduledDate );
        // Adding -24 to Calendar.HOUR moves the time back 24 hours, so a 15:00 run covers changes
        // after 15:00 on the previous day.
        c.add( Calendar.HOUR, -24 );
        return c.getTime();
    }

    private List readSubscribers()
    {
        List l = new ArrayList();

	    try {

            String subscriptionText = subscriptionPageText();

            BufferedReader br = new BufferedReader( new StringReader( subscriptionText ) );

            String line = br.readLine();

            while ( line != null )
            {
                // Lines that are not subscription lines parse to null and are skipped.
                Subscriber s = Subscriber.parse( line );
                // A subscriber gets mail from a run only when its hour equals the hour of the
                // scheduled time.
                if ( s != null && s.shouldSendAt( m_nextScheduledDate ) )
                {
                    l.add( s );
                }
                line = br.readLine();
            }
        }
        catch ( IOException ioe )
        {
            // A read error keeps the subscribers found so far.
            log.warn( "Unexpected exception, swallowing it and continuing.", ioe );
        }

        log.debug( "readSubscribers() found: " + l.size() );
        return l;
    }

    String subscriptionPageText()
    {
        // A missing page or unreadable text gives an empty string, which readSubscribers turns
        // into an empty list, so no mail is sent.
        WikiPage p = m_wikiEngine.getPage( m_subscriptionPage );
        if ( p == null )
        {
            log.warn( "Designated subscription page was not found: " + m_subscriptionPage );
            return "";
	    }
	    try
	    {
    		return m_wikiEngine.getPageManager().getPageText( p.getName(), p.getVersion() );
        }
        catch( ProviderException e )
        {
            log.warn( "Exception while trying to get the subscription page text, swallowing the exception, returning an empty string.", e );
            return "";
        }
    }
}
