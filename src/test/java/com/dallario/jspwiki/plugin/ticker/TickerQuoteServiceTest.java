/*
 * Renders the Ticker tag while the JVM's http.proxyHost and http.proxyPort point at a local
 * QuoteServer, so the tag's HTTP request for a quote is answered from the m_quotes map. tearDown
 * clears both properties and stops the server, so later tests in the same JVM connect directly
 * again.
 */
package com.dallario.jspwiki.plugin.ticker;

import com.calsanix.jspwiki.WikiEngine;
import com.dallario.jspwiki.WikiFixture;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import quoteservice.QuoteServer;

/**
 * The Ticker tag against the stand-in quote service, reached through the JVM's proxy settings.
 */
public class TickerQuoteServiceTest extends TestCase
{
    private Map m_quotes = new HashMap();
    private HttpServer m_server;
    private WikiEngine m_engine;

    protected void setUp() throws Exception
    {
        m_quotes.put( "IBM", "123.45" );
        // Port 0 takes any free port, which is read back for the proxy setting.
        m_server = QuoteServer.start( 0, m_quotes );
        System.setProperty( "http.proxyHost", "127.0.0.1" );
        System.setProperty( "http.proxyPort", Integer.toString( m_server.getAddress().getPort() ) );
        m_engine = WikiFixture.engine( new String[] { "Main", "" }, new String[0] );
    }

    protected void tearDown()
    {
        System.clearProperty( "http.proxyHost" );
        System.clearProperty( "http.proxyPort" );
        m_server.stop( 0 );
    }

    private String render( String text )
    {
        return WikiFixture.render( m_engine, "Main", text );
    }

    public void testShowsTheServiceValueAndCachesIt()
    {
        assertEquals( "IBM:<a href='http://finance.yahoo.com/q?s=IBM&amp;d=t'>123.45</a>", render( "[{Ticker symbol='IBM'}]" ) );
        // Changing the quote has no effect on the next render: the first value is cached, and '
        // IBM ' reaches the same entry once trimmed.
        m_quotes.put( "IBM", "200.00" );
        assertEquals( "IBM:<a href='http://finance.yahoo.com/q?s=IBM&amp;d=t'>123.45</a>", render( "[{Ticker symbol=' IBM '}]" ) );
    }

    public void testMissingSymbolAndUnknownSymbol()
    {
        assertEquals( "Must provide 'symbol' parameter.", render( "[{Ticker}]" ) );
        // A symbol the server does not know shows 'error!' as the link text, with the link still
        // built from the symbol.
        assertEquals( "NOPE:<a href='http://finance.yahoo.com/q?s=NOPE&amp;d=t'>error!</a>", render( "[{Ticker symbol=NOPE}]" ) );
    }
}
