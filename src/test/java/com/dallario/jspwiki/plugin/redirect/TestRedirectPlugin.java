/*
 * JUnit tests that render Redirect plugin markup on page Main of a fixture engine. They check the
 * produced link and script for plain page, interwiki and URL targets, check the delay value, and
 * check the three error messages.
 */
package com.dallario.jspwiki.plugin.redirect;

import com.calsanix.jspwiki.WikiEngine;
import com.dallario.jspwiki.WikiFixture;

import junit.framework.TestCase;

public class TestRedirectPlugin extends TestCase
{
    private WikiEngine m_engine;

    protected void setUp() throws Exception
    {
        // The second array defines the Remote interwiki prefix, whose %s is replaced by the text
        // after the colon in the interwiki test.
        m_engine = WikiFixture.engine( new String[] { "Main", "" },
            new String[] { "interWikiRef.Remote", "http://127.0.0.1:8181/Wiki.jsp?page=%s" } );
    }

    private String render( String text )
    {
        return WikiFixture.render( m_engine, "Main", text );
    }

    public void testRedirectToPage()
    {
        // With no delay given, the script uses the 2000 ms default, and the page link comes from
        // the engine's view URL.
        assertEquals( "<b>Redirecting to: <i><a href='http://127.0.0.1:8080/Wiki.jsp?page=Start'>Start</a></i></b>"
            + "<script language='javascript'>\n<!--\n"
            + "function doReplace(){location.replace('http://127.0.0.1:8080/Wiki.jsp?page=Start');}\n"
            + "setTimeout('doReplace()', 2000)\n-->\n</script>\n", render( "[{Redirect to='Start'}]" ) );
    }

    public void testInterwikiAndUrlTargets()
    {
        String html = render( "[{Redirect to='Remote:Start' delay=10}]" );
        // Remote:Start splits at the first colon into prefix Remote and target Start, which fills
        // the %s. The check indexOf > 0 works because the output always starts with the bold tag.
        assertTrue( html, html.indexOf( "<a href='http://127.0.0.1:8181/Wiki.jsp?page=Start'>Remote:Start</a>" ) > 0 );
        assertTrue( html, html.indexOf( "location.replace('http://127.0.0.1:8181/Wiki.jsp?page=Start');}\nsetTimeout('doReplace()', 10)" ) > 0 );
        html = render( "[{Redirect to='http://127.0.0.1:9/a?b=1&c=2' delay=soon}]" );
        // The href escapes & as &amp; while the script string keeps it raw, and the non-numeric
        // delay soon makes the script fall back to 2000.
        assertTrue( html, html.indexOf( "<a href='http://127.0.0.1:9/a?b=1&amp;c=2'>" ) > 0 );
        assertTrue( html, html.indexOf( "location.replace('http://127.0.0.1:9/a?b=1&c=2');}\nsetTimeout('doReplace()', 2000)" ) > 0 );
    }

    public void testMissingBlankOrUnsupportedTarget()
    {
        assertEquals( "error! parameter 'to' is required.", render( "[{Redirect}]" ) );
        assertEquals( "error! parameter 'to' must not be blank.", render( "[{Redirect to=' '}]" ) );
        // nosuch has no interwiki mapping and is not a protocol the URL class accepts, so the
        // unsupported url error is returned.
        assertEquals( "error! parameter 'to' is not a supported url.", render( "[{Redirect to='nosuch:thing'}]" ) );
    }
}
