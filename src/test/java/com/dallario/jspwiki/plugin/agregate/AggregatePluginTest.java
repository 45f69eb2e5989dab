/*
 * Checks the Aggregate tag on Main, whose three fruit pages each link back to it, by pulling page
 * names out of the rendered HTML and comparing their order. It also covers the index, separator,
 * back-link, section, length and body-class options, one plugin instance reused across calls, and
 * the messages for bad values. setUp backdates the page files by whole hours, so the modification
 * orders hold whatever time the test runs.
 */
package com.dallario.jspwiki.plugin.agregate;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.WikiEngine;
import com.dallario.jspwiki.WikiFixture;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

public class AggregatePluginTest extends TestCase
{
    /**
     * Captures the page name from each aggregated page's heading link, in document order.
     */
    private static final Pattern c_pageName = Pattern.compile( "aggregatedPageName\"><A href=\"[^\"]*\">(\\w+)</A>" );

    private WikiEngine m_engine;

    protected void setUp() throws Exception
    {
        // Each fruit page links to Main, so with no pages parameter the aggregation is made of the
        // pages linking to Main; Apple and Banana have two sections split by a ---- line, Cherry
        // has one.
        m_engine = WikiFixture.engine( new String[] {
            "Main", "Fruit: [Apple] [Banana] [Cherry]",
            "Apple", "Apple one [Main]\n----\nApple two\n",
            "Banana", "Banana one [Main]\n----\nBanana two\n",
            "Cherry", "Cherry one [Main]\n" }, new String[0] );
        long now = System.currentTimeMillis();
        // Apple is the oldest page, Banana the newest
        WikiFixture.pageFile( m_engine, "Apple" ).setLastModified( now - 3 * 3600000L );
        // Cherry sits two hours back, between Apple at three and Banana at one, giving the
        // ascending order Apple, Cherry, Banana.
        WikiFixture.pageFile( m_engine, "Cherry" ).setLastModified( now - 2 * 3600000L );
        WikiFixture.pageFile( m_engine, "Banana" ).setLastModified( now - 3600000L );
    }

    private String aggregate( String params )
    {
        return WikiFixture.render( m_engine, "Main", "[{Aggregate " + params + "}]" );
    }

    /** The names of the aggregated pages, in their order. */
    private String names( String html )
    {
        // Joins the captured names with commas, e.g. Apple,Banana,Cherry; an HTML with no match
        // gives an empty string.
        StringBuffer names = new StringBuffer();
        Matcher m = c_pageName.matcher( html );
        while( m.find() ) names.append( names.length() > 0 ? "," : "" ).append( m.group( 1 ) );
        return names.toString();
    }

    public void testAggregatesThePagesThatLinkHere()
    {
        // The default is alphabetical with no back links and no separator rules; the page bodies
        // keep the engine's own lowercase <hr /> rendered from the ---- lines.
        String html = aggregate( "" );
        assertEquals( "Apple,Banana,Cherry", names( html ) );
        assertTrue( html, html.startsWith( "<DIV class=\"aggregation\"><DIV class=\"aggregatedPage\">" ) );
        assertTrue( html, html.indexOf( "<div class=\"aggregatedPageBody\">Apple one <a href=\"http://127.0.0.1:8080/Wiki.jsp?page=Main\">Main</a>\n<hr />\nApple two\n</div>" ) > 0 );
        assertEquals( -1, html.indexOf( "aggregatedBackTo" ) );
        assertEquals( -1, html.indexOf( "<HR />" ) );
    }

    public void testOrder()
    {
        assertEquals( "Apple,Banana,Cherry", names( aggregate( "order=ALPHA" ) ) );
        // ALPHA is accepted in capitals for alpha, and each order name below is spelt as the
        // plugin expects it.
        assertEquals( "Cherry,Banana,Apple", names( aggregate( "order=reverseAlpha" ) ) );
        assertEquals( "Apple,Cherry,Banana", names( aggregate( "order=ascendingModification" ) ) );
        assertEquals( "Banana,Cherry,Apple", names( aggregate( "order=decendingModification" ) ) );
    }

    public void testIndexSeparatorAndBackTo()
    {
        String link = "<A href=\"http://127.0.0.1:8080/Wiki.jsp?page=";
        assertTrue( aggregate( "index=delim" ).startsWith( "<DIV class=\"aggregationIndex\">" + link + "Apple\">Apple</A>, "
            + link + "Banana\">Banana</A>, " + link + "Cherry\">Cherry</A><BR /></DIV><DIV class=\"aggregation\">" ) );
        assertTrue( aggregate( "index=list" ).startsWith( "<DIV class=\"aggregationIndex\">" + link + "Apple\">Apple</A><BR />"
            + link + "Banana\">Banana</A><BR />" + link + "Cherry\">Cherry</A><BR /></DIV>" ) );
        // backto=2 links back to anchor section-Main-2; splitting on the back-link-plus-separator
        // block with limit -1 and subtracting one counts its occurrences, one after each of the
        // three pages.
        String html = aggregate( "separator=true backto=2" );
        assertEquals( 3, html.split( "<DIV class=\"aggregatedBackTo\"><A href=\"#section-Main-2\">Back</A><BR /></DIV>"
            + "<DIV class=\"aggregatedSeparator\"><HR /></DIV></DIV>", -1 ).length - 1 );
    }

    public void testPagesMaxPagesSectionMaxLenAndBodyClass()
    {
        // In alphabetical order the list is Apple, Cherry, Main, and maxpages=2 keeps only the
        // first two.
        assertEquals( "Apple,Cherry", names( aggregate( "pages='[Apple] OR [Cherry] OR [Main]' maxpages=2" ) ) );
        // section=2 takes Banana's text after the ---- line, and maxlen=7 cuts it to seven
        // characters: the newline left after the rule plus 'Banana', i.e. '\nBanana' inside a div
        // of class short.
        String html = aggregate( "pages='[Banana]' section=2 maxlen=7 bodyclass=short" );
        assertTrue( html, html.indexOf( "<div class=\"short\">\nBanana</div>" ) > 0 );
    }

    public void testAParameterLeftOutOfTheNextCallFallsBackToItsDefault()
    {
        // One plugin instance runs twice: maxpages=1 from the first call must not carry over to
        // the second, whose empty map lists all three pages.
        AggregatePlugin plugin = new AggregatePlugin();
        WikiContext context = new WikiContext( m_engine, m_engine.getPage( "Main" ) );
        Map params = new HashMap();
        params.put( "maxpages", "1" );
        assertEquals( "Apple", names( plugin.execute( context, params ) ) );
        assertEquals( "Apple,Banana,Cherry", names( plugin.execute( context, new HashMap() ) ) );
    }

    public void testABadParameterGivesOnlyItsMessage()
    {
        // On a bad value the tag's whole output is the message, with no partial aggregation around
        // it.
        assertEquals( "Bad value 'sideways' for parameter 'order'.  Must be one of 'alpha', 'reverseAlpha', "
            + "'ascendingModification' or 'decendingModification'.", aggregate( "order=sideways" ) );
        assertEquals( "Bad value 'table' for parameter 'index'.  Must be one of 'none', 'list' or 'delim'.",
            aggregate( "index=table" ) );
        assertEquals( "Bad value '0' for parameter 'maxpages'.  Must be >= '1'.", aggregate( "maxpages=0" ) );
        assertEquals( "Bad value 'many' for parameter 'maxpages'.  Expected an integer.", aggregate( "maxpages=many" ) );
        // An unclosed [ in the pages expression gives only the balance message.
        assertEquals( "[]'s are not balanced.", aggregate( "pages='[Apple'" ) );
    }
}
