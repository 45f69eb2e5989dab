/*
 * Renders plugin tags on page Main of a fixture wiki and compares the exact HTML or message each
 * tag produces. setUp builds a fresh engine and page folder before every test, so the baseURL
 * change in testVisualizer does not reach the other tests.
 */
package com.dallario.jspwiki.plugin;

import com.calsanix.jspwiki.WikiEngine;
import com.dallario.jspwiki.WikiFixture;

import junit.framework.TestCase;

/**
 * Query, Visualizer, Authors and TableOfContents as the host runs their tags.
 */
public class PluginTagsTest extends TestCase
{
    private WikiEngine m_engine;

    protected void setUp() throws Exception
    {
        // Links: Main to Apple, Apple to Main, Cherry to Main and Apple, Island to nothing; so TO
        // [Main] gives Apple and Cherry, TO [Apple] AND BY [Apple] gives Main, and TO [Island]
        // gives nothing.
        m_engine = WikiFixture.engine( new String[] {
            "Main", "[Apple]", "Apple", "See [Main].", "Cherry", "[Main] and [Apple]",
            "Island", "Alone." }, new String[0] );
    }

    private String render( String text )
    {
        return WikiFixture.render( m_engine, "Main", text );
    }

    public void testQueryListsThePagesThatMatch()
    {
        String list = "<ul><li><a href=\"http://127.0.0.1:8080/Wiki.jsp?page=Apple\">Apple</a></li>"
            + "<li><a href=\"http://127.0.0.1:8080/Wiki.jsp?page=Cherry\">Cherry</a></li></ul>";
        assertEquals( list, render( "[{Query pages='TO [Main]'}]" ) );
        // The tag may name the plugin by its full class name; excluding Main changes nothing, as
        // Main does not link to itself.
        assertEquals( list, render( "[{com.dallario.jspwiki.plugin.query.QueryPlugin pages='TO [Main] AND NOT IS [Main]'}]" ) );
        assertEquals( "<ul><li><a href=\"http://127.0.0.1:8080/Wiki.jsp?page=Main\">Main</a></li></ul>",
            render( "[{Query pages='TO [Apple] AND BY [Apple]'}]" ) );
        assertEquals( "No pages found.", render( "[{Query pages='TO [Island]'}]" ) );
        assertEquals( "Missing Parameter: 'pages'", render( "[{Query}]" ) );
        // An operator the query does not know yields this message in place of a list.
        assertEquals( "Unknown operator in page='' expression.", render( "[{Query pages='NEAR [Main]'}]" ) );
    }

    public void testVisualizer()
    {
        assertEquals( "<APPLET code=\"com.dallario.visualizer.applet.VisualizerApplet.class\" archive=\"Visualizer.jar\" "
            + "width=460 height=200 >\n<PARAM name=\"xmlrpc\" value=\"http://127.0.0.1:8080/RPC2/\" >\n"
            + "<PARAM name=\"unreferenced\" value=\"true\" >\nSorry, but your browser doesn't support Java Applets.\n"
            + "</APPLET>", render( "[{Visualizer unreferenced=true}]" ) );
        // A double quote in the parameter comes out as &quot; inside the attribute, and
        // unreferenced defaults to false.
        assertTrue( render( "[{Visualizer xmlrpc='http://h/a\"b'}]" ).indexOf(
            "value=\"http://h/a&quot;b\" >\n<PARAM name=\"unreferenced\" value=\"false\"" ) > 0 );
        // The first assertion shows xmlrpc defaulting to baseURL plus /RPC2/; with baseURL emptied
        // there is no default, so the tag asks for the parameter.
        m_engine.getWikiProperties().setProperty( "baseURL", "" );
        assertEquals( "You must provide the 'xmlrpc' parameter.", render( "[{Visualizer}]" ) );
    }

    public void testAuthorsAndTableOfContentsAreNotImplemented()
    {
        assertEquals( "AuthorsPlugin not implemented. TableOfContentsPlugin not implemented.",
            render( "[{Authors}] [{TableOfContents}]" ) );
    }
}
