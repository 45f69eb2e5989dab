/*
 * Runs two fixture wikis: a remote one served by ExampleWiki over XML-RPC on a free port, and a
 * local one whose Remote interwiki reference points at that port, so Transclude finds the remote
 * page either through the interwiki prefix or through a direct xmlrpc parameter. setUp starts the
 * server before the local engine is built, and tearDown shuts it down. The last test checks the
 * WikiTextUtils section and word-wrap helpers on plain strings.
 */
package com.dallario.jspwiki.plugin.transclude;

import com.calsanix.jspwiki.WikiEngine;
import com.dallario.jspwiki.WikiFixture;
import com.dallario.jspwiki.example.ExampleWiki;
import com.dallario.jspwiki.plugin.util.WikiTextUtils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import junit.framework.TestCase;
import org.apache.xmlrpc.WebServer;

/**
 * A wiki that transcludes pages of another, running, example wiki over XML-RPC.
 */
public class TranscludePluginTest extends TestCase
{
    /**
     * Opening wrapper of every transclusion, present around error text as well as page text.
     */
    private static final String DIV = "<div style=\"\" class=\"transclusion\">";

    private WebServer m_server;
    private WikiEngine m_remote;
    private WikiEngine m_engine;
    private String m_rpcUrl;

    protected void setUp() throws Exception
    {
        // Binding port 0 and closing the socket finds a free port for the remote server.
        ServerSocket socket = new ServerSocket( 0 );
        int port = socket.getLocalPort();
        socket.close();
        // Doc has three sections split by ---- lines, the second holding a link.
        m_remote = WikiFixture.engine( new String[] { "Doc", "one\n----\ntwo [Doc]\n----\nthree" }, new String[0] );
        m_server = ExampleWiki.serve( m_remote, port );
        m_rpcUrl = "http://127.0.0.1:" + port + "/RPC2/";
        // The tests expect Remote:Doc to be fetched from the server on this port with no xmlrpc
        // parameter, through this interwiki reference.
        m_engine = WikiFixture.engine( new String[] { "Main", "" },
            new String[] { "interWikiRef.Remote", "http://127.0.0.1:" + port + "/Wiki.jsp?page=%s" } );
    }

    protected void tearDown()
    {
        m_server.shutdown();
    }

    private String render( String text )
    {
        return WikiFixture.render( m_engine, "Main", text );
    }

    public void testTranscludesASectionOfTheRemotePage() throws Exception
    {
        // section=2 keeps only the part between the first and second rule, with the link as the
        // remote engine rendered it.
        assertEquals( DIV + "\ntwo <a href=\"http://127.0.0.1:8080/Wiki.jsp?page=Doc\">Doc</a>\n</div>",
            render( "[{Transclude page='Remote:Doc' section=2 cache=60000}]" ) );
        File doc = WikiFixture.pageFile( m_remote, "Doc" );
        Files.write( doc.toPath(), "changed\n----\nnew".getBytes( "UTF-8" ) );
        // still the cached copy, then the page as it is now
        assertTrue( render( "[{Transclude page='Remote:Doc' section=2 cache=60000}]" ).indexOf( "two" ) > 0 );
        // cache=-1 fetches again and sees the rewritten page, whose second section is 'new'.
        assertEquals( DIV + "\nnew</div>", render( "[{Transclude page='Remote:Doc' section=2 cache=-1}]" ) );
        // Without a section the whole page comes back, with the rule rendered as <hr />.
        assertEquals( DIV + "changed\n<hr />\nnew</div>", render( "[{Transclude page='Doc' xmlrpc='" + m_rpcUrl + "' cache=-1}]" ) );
        // A section past the end gives an empty body inside the wrapper.
        assertEquals( DIV + "</div>", render( "[{Transclude page='Remote:Doc' section=4 cache=-1}]" ) );
        // another section of the page, within the cache life of the first
        assertEquals( DIV + "changed\n</div>", render( "[{Transclude page='Remote:Doc' section=1 cache=60000}]" ) );
    }

    public void testMissingParametersAndUnreachableWiki()
    {
        assertEquals( "You must provide a 'page' parameter.", render( "[{Transclude}]" ) );
        // With neither an interwiki prefix nor an xmlrpc parameter there is no address; the
        // message reports the page name and the prefix, null when there is none, and Nowhere is an
        // unknown prefix.
        assertEquals( "You must provide the 'xmlrpc' parameter. (pageName=Doc, interwiki=null)", render( "[{Transclude page='Doc'}]" ) );
        assertEquals( "You must provide the 'xmlrpc' parameter. (pageName=Doc, interwiki=Nowhere)", render( "[{Transclude page='Nowhere:Doc'}]" ) );
        assertTrue( render( "[{Transclude page='Doc' xmlrpc='http://127.0.0.1:1/RPC2/'}]" ).startsWith(
            DIV + "Error, failed to reach: http://127.0.0.1:1/RPC2/ Exception: " ) );
    }

    public void testSections()
    {
        String page = "one<hr />two<hr />three";
        assertEquals( "one", WikiTextUtils.extractSectionData( 1, page, "<hr />" ) );
        assertEquals( "two", WikiTextUtils.extractSectionData( 2, page, "<hr />" ) );
        assertEquals( "three", WikiTextUtils.extractSectionData( 3, page, "<hr />" ) );
        assertEquals( "", WikiTextUtils.extractSectionData( 4, page, "<hr />" ) );
        // Empty when the wanted section is empty: nothing before a leading separator, or nothing
        // between two adjacent ones.
        assertEquals( "", WikiTextUtils.extractSectionData( 1, "<hr />two", "<hr />" ) );
        assertEquals( "", WikiTextUtils.extractSectionData( 2, "one<hr /><hr />three", "<hr />" ) );
        assertEquals( "first line\nsecond line", WikiTextUtils.wordWrap( "first line\nsecond line", 80 ) );
        // At width 4 the text breaks after each space, 'aaa ' then 'bbb ' then 'ccc', and the
        // newline already in the text is kept.
        assertEquals( "aaa \nbbb \nccc\nd", WikiTextUtils.wordWrap( "aaa bbb ccc\nd", 4 ) );
    }
}
