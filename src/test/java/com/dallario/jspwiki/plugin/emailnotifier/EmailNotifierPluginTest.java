package com.dallario.jspwiki.plugin.emailnotifier;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.WikiEngine;
import com.calsanix.jspwiki.WikiPage;
import com.dallario.jspwiki.WikiFixture;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

/**
 * The notifier mails through an SMTP server on 127.0.0.1:25, as its 'server' parameter says.
 */
public class EmailNotifierPluginTest extends TestCase
{
    /**
     * Greeting and footer the notifier puts around the changed-page list when no body of its own
     * is given; tests check that mails start and end with them.
     */
    private static final String HELLO = "The following pages have changed in the last 24 hours.\n----\n";
    private static final String BYE = "\n----\nTo add or remove your email address from this list, edit the NotificationList page.";

    private GreenMail m_smtp;
    private WikiEngine m_engine;

    protected void setUp() throws Exception
    {
        // Listens on the address and port that the tests pass to the notifier as its server.
        m_smtp = new GreenMail( new ServerSetup( 25, "127.0.0.1", "smtp" ) );
        m_smtp.start();
        // Apple's versions are by asmith, asmith and jdoe, so its authors read 'asmith, jdoe';
        // Banana is never subscribed to, so no mail names it; Notify has an older version whose
        // text is 'first' and an empty newest version.
        m_engine = WikiFixture.engine( new String[] {
            "Apple.1", "author: asmith\nold", "Apple.2", "author: asmith\nolder", "Apple", "author: jdoe\nnew",
            "Banana", "author: bob\nnot subscribed", "Notify.1", "first", "Notify", "" }, new String[0] );
    }

    protected void tearDown()
    {
        m_smtp.stop();
    }

    private void subscribe( String line ) throws Exception
    {
        // Overwrites NotificationList, where the notifier reads its subscriber lines; the text has
        // no author line.
        Files.write( WikiFixture.pageFile( m_engine, "NotificationList" ).toPath(), line.getBytes( "UTF-8" ) );
    }

    private String body( int count ) throws Exception
    {
        assertTrue( m_smtp.waitForIncomingEmail( 5000, count ) );
        MimeMessage message = m_smtp.getReceivedMessages()[count - 1];
        assertEquals( "jdoe@example.com", message.getAllRecipients()[0].toString() );
        return GreenMailUtil.getBody( message ).replace( "\r\n", "\n" );
    }

    public void testMailsTheSubscriberAtTheScheduledTime() throws Exception
    {
        Calendar next = Calendar.getInstance();
        // Near the end of a minute, wait past it so the minute computed below is still the next
        // one when the tag is rendered.
        if( next.get( Calendar.SECOND ) > 55 ) Thread.sleep( 6000 );
        next.setTime( new Date() );
        // E.g. at 10:41:20 minuteOffset is 42 and next becomes 10:42:00, the time the status line
        // must report.
        int minuteOffset = next.get( Calendar.MINUTE ) + 1;
        next.set( Calendar.SECOND, 0 );
        next.set( Calendar.MILLISECOND, 0 );
        next.add( Calendar.MINUTE, 1 );
        // Subscribes jdoe to Apple and NotificationList at the hour of that next minute, so the
        // subscriber is due when the task fires.
        subscribe( "* jdoe example.com " + next.get( Calendar.HOUR_OF_DAY ) + " Apple NotificationList\n" );
        String status = WikiFixture.render( m_engine, "Notify", "[{EmailNotifier server='127.0.0.1' from='wiki@example.com'"
            + " hourInterval=0 minuteOffset=" + minuteOffset + " changedPagePattern='CHANGED_PAGE_NAME by CHANGED_PAGE_INFO;'}]" );
        assertEquals( m_engine.getApplicationName() + " next notification at " + DateFormat.getDateTimeInstance().format( next.getTime() )
            + ". Subscribe at <a href='http://127.0.0.1:8080/Wiki.jsp?page=NotificationList'>NotificationList</a>.", status );
        // Up to 75 seconds, enough for the wait of up to a minute until the scheduled time plus
        // the sending.
        assertTrue( m_smtp.waitForIncomingEmail( 75000, 1 ) );
        String body = body( 1 );
        assertTrue( body, body.startsWith( HELLO ) && body.endsWith( BYE ) );
        // Repeated authors merge into 'asmith, jdoe', and NotificationList, written without an
        // author line, shows an empty author list.
        assertTrue( body, body.indexOf( "Apple by asmith, jdoe;" ) > 0 && body.indexOf( "NotificationList by ;" ) > 0 );
        assertEquals( -1, body.indexOf( "Banana" ) );
    }

    public void testParametersAreTakenOnlyOnTheNewestVersion()
    {
        // Version 1 of Notify holds the same tag, but its parameters are ignored there, so the
        // status line keeps the default subscription page.
        WikiPage first = m_engine.getPage( "Notify", 1 );
        String tag = "[{EmailNotifier hourInterval=5 subscriptionPage=Subscribers}]";
        assertTrue( m_engine.textToHTML( new WikiContext( m_engine, first ), tag ).endsWith( "page=NotificationList'>NotificationList</a>." ) );
        assertTrue( WikiFixture.render( m_engine, "Notify", tag ).endsWith( "page=Subscribers'>Subscribers</a>." ) );
    }

    public void testStatusLineEscapesTheSubscriptionPage()
    {
        assertTrue( WikiFixture.render( m_engine, "Notify", "[{EmailNotifier subscriptionPage='Q&A'}]" )
            .endsWith( "page=Q&amp;A'>Q&amp;A</a>." ) );
    }

    /** A task that mails through 127.0.0.1 at the next hour, with jdoe subscribed to Apple then. */
    private NotifierTask subscribedTask( Map params ) throws Exception
    {
        NotifierTask task = new NotifierTask( m_engine );
        params.put( "server", "127.0.0.1" );
        params.put( "hourInterval", "0" );
        task.updateParameters( params );
        // With hourInterval 0, the hour of the task's next scheduled run is written as the
        // subscriber's hour, so execute finds jdoe due.
        subscribe( "* jdoe example.com " + task.getNextScheduledDate().getHours() + " Apple\n" );
        return task;
    }

    public void testMarkerlessBodyAndPatternFallBackToTheDefaults() throws Exception
    {
        Map params = new HashMap();
        // Neither text contains a marker, so both fall back: the default greeting and footer, with
        // a '* Apple' line for the page.
        params.put( "_body", "No markers." );
        params.put( "changedPagePattern", "no marker" );
        NotifierTask task = subscribedTask( params );
        task.execute();
        assertEquals( HELLO + "* Apple\n" + BYE, body( 1 ) );

        // With markers, CHANGED_PAGE_LIST becomes the list built from the pattern and
        // SUBSCRIPTION_PAGE the page name; the same task is updated and run again, giving the
        // second message.
        params.put( "_body", "Changed: CHANGED_PAGE_LIST, see SUBSCRIPTION_PAGE" );
        params.put( "changedPagePattern", "[CHANGED_PAGE_NAME]" );
        task.updateParameters( params );
        task.execute();
        assertEquals( "Changed: [Apple], see NotificationList", body( 2 ) );
    }

    public void testPatternAndNamesAreTakenAsTheyAre() throws Exception
    {
        // A backslash in the author name and $5 in the pattern must come out literally, not be
        // read as replacement syntax.
        Files.write( WikiFixture.pageFile( m_engine, "Apple" ).toPath(), "author: CORP\\jdoe\nnew".getBytes( "UTF-8" ) );
        Map params = new HashMap();
        params.put( "changedPagePattern", "CHANGED_PAGE_NAME by CHANGED_PAGE_INFO for $5" );
        subscribedTask( params ).execute();
        assertEquals( HELLO + "Apple by asmith, CORP\\jdoe for $5" + BYE, body( 1 ) );
    }

    public void testEachMailGoesToTheServerSetAtThatTime() throws Exception
    {
        GreenMail other = new GreenMail( new ServerSetup( 25, "127.0.0.2", "smtp" ) );
        other.start();
        try
        {
            NotifierTask task = new NotifierTask( m_engine );
            Map params = new HashMap();
            params.put( "server", "127.0.0.1" );
            task.updateParameters( params );
            task.sendEmail( "first", "jdoe@example.com" );
            params.put( "server", "127.0.0.2" );
            task.updateParameters( params );
            task.sendEmail( "second", "jdoe@example.com" );
            assertTrue( other.waitForIncomingEmail( 5000, 1 ) );
            assertEquals( "second", GreenMailUtil.getBody( other.getReceivedMessages()[0] ) );
        }
        finally
        {
            other.stop();
        }
    }

    public void testSubscriberLines()
    {
        // The line needs '* ' followed by user, domain and hour; page names after the hour limit
        // the subscription to those pages.
        Subscriber s = Subscriber.parse( "* jdoe example.com 32 Apple" );
        assertEquals( "jdoe@example.com", s.getEmailAddress() );
        // An hour of 32 is expected to match 8:00 and not 9:00, i.e. 32 less 24; below, -1 matches
        // 23:00 and a non-numeric hour matches 0:00.
        assertTrue( s.shouldSendAt( new Date( 2026 - 1900, 0, 1, 8, 0 ) ) );
        assertFalse( s.shouldSendAt( new Date( 2026 - 1900, 0, 1, 9, 0 ) ) );
        assertTrue( Subscriber.parse( "* jdoe example.com -1" ).shouldSendAt( new Date( 2026 - 1900, 0, 1, 23, 0 ) ) );
        assertTrue( Subscriber.parse( "* jdoe example.com noon" ).shouldSendAt( new Date( 2026 - 1900, 0, 1, 0, 0 ) ) );
        // Extra spaces and tabs between fields are accepted, and the address is still user@domain.
        assertTrue( Subscriber.parse( "*  jdoe\t example.com  8" ).shouldSendAt( new Date( 2026 - 1900, 0, 1, 8, 0 ) ) );
        assertEquals( "jdoe@example.com", Subscriber.parse( "*  jdoe\t example.com  8" ).getEmailAddress() );
        // null for a missing leading *, a * with no whitespace after it, or a line without an
        // hour.
        assertNull( Subscriber.parse( "jdoe example.com 8" ) );
        assertNull( Subscriber.parse( "*jdoe example.com 8 Apple" ) );
        assertNull( Subscriber.parse( "* jdoe example.com" ) );
    }

    public void testPageFilterAndAuthors()
    {
        Map changed = new HashMap();
        Date now = new Date();
        // Authors ann, ann, null, bob, ann become 'ann, bob, ann': repeats in a row merge, null is
        // skipped, and a later repeat is listed again.
        changed.put( "Apple", Arrays.asList( new WikiPage[] { new WikiPage( "Apple", 1, "ann", now ),
            new WikiPage( "Apple", 2, "ann", now ), new WikiPage( "Apple", 3, null, now ), new WikiPage( "Apple", 4, "bob", now ),
            new WikiPage( "Apple", 5, "ann", now ) } ) );
        changed.put( "Banana", Arrays.asList( new WikiPage[] { new WikiPage( "Banana", 1, "cy", now ) } ) );
        assertEquals( "Apple(ann, bob, ann)", Subscriber.parse( "* jdoe example.com 8 Apple Cherry" )
            .getListOfChangedSubscribedPages( changed, "CHANGED_PAGE_NAME(CHANGED_PAGE_INFO)" ) );
        // With no pages listed every changed page is included; HashMap order is not fixed, so
        // either order passes.
        String all = Subscriber.parse( "* jdoe example.com 8" ).getListOfChangedSubscribedPages( changed, "CHANGED_PAGE_NAME;" );
        assertTrue( all, all.equals( "Apple;Banana;" ) || all.equals( "Banana;Apple;" ) );
    }
}
