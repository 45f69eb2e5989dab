/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins and the example use is here.
 */
package com.calsanix.jspwiki;

import com.calsanix.jspwiki.plugin.PluginException;
import com.calsanix.jspwiki.plugin.WikiPlugin;
import com.calsanix.jspwiki.providers.ProviderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The wiki: its settings, its pages (read by the {@link PageManager} from the folder named by the
 * property <code>pageDir</code>), the links between them, and the rendering of page text, in which
 * each plugin tag <code>[{Name key='value' ...}]</code> is replaced by the plugin's output.
 * <p>
 * Properties: <code>applicationName</code>, <code>baseURL</code> (no trailing slash),
 * <code>pageDir</code>, <code>interWikiRef.Prefix</code> (a URL with <code>%s</code> for the page)
 * and <code>pluginSearchPath</code> (comma-separated packages in which short plugin names are
 * looked up, after the full name and before this engine's own plugin package).
 */
public class WikiEngine
{
    private static final Pattern c_pluginTag = Pattern.compile( "\\[\\{(.*?)\\}\\]", Pattern.DOTALL );
    private static final Pattern c_link = Pattern.compile( "\\[([^\\[\\]{}:]+)\\]" );
    private static final Pattern c_param = Pattern.compile( "(\\w+)\\s*=\\s*(?:'([^']*)'|(\\S+))" );
    /** A line of four or more dashes: a horizontal rule, which divides a page into sections. */
    public static final Pattern SECTION_DIVIDER = Pattern.compile( "(?m)^-{4,}[ \\t]*$" );
    private static final Pattern c_blankLine = Pattern.compile( "\\n[ \\t]*\\n" );

    private final Properties m_properties;
    private final PageManager m_pageManager;
    private final ReferenceManager m_referenceManager = new ReferenceManager();

    /**
     * Reads the settings and fills the references from the links of each page's newest text.
     */
    public WikiEngine( Properties properties )
    {
        m_properties = properties;
        m_pageManager = new PageManager( properties.getProperty( "pageDir" ) );
        for( Iterator iter = m_pageManager.getAllPages().iterator(); iter.hasNext(); )
        {
            String name = (String)iter.next();
            List links = new ArrayList();
            Matcher m = c_link.matcher( c_pluginTag.matcher( getText( name ) ).replaceAll( "" ) );
            while( m.find() )
            {
                String link = m.group( 1 ).trim();
                if( !links.contains( link ) ) links.add( link );
            }
            m_referenceManager.updateReferences( name, links );
        }
    }

    public Properties getWikiProperties()
    {
        return m_properties;
    }

    public String getApplicationName()
    {
        return m_properties.getProperty( "applicationName", "Wiki" );
    }

    public String getBaseURL()
    {
        return m_properties.getProperty( "baseURL", "" );
    }

    public String getViewURL( String page )
    {
        return getBaseURL() + "/Wiki.jsp?page=" + page;
    }

    /**
     * @return the URL pattern of the interwiki prefix, with %s for the page, or null
     */
    public String getInterWikiURL( String prefix )
    {
        return m_properties.getProperty( "interWikiRef." + prefix );
    }

    public WikiPage getPage( String name )
    {
        return getPage( name, WikiProvider.LATEST_VERSION );
    }

    public WikiPage getPage( String name, int version )
    {
        return m_pageManager.getPageInfo( name, version );
    }

    /**
     * @return the newest version of every page, the most recently changed first
     */
    public Collection getRecentChanges()
    {
        List changes = new ArrayList();
        for( Iterator iter = m_pageManager.getAllPages().iterator(); iter.hasNext(); )
        {
            WikiPage page = getPage( (String)iter.next() );
            if( page != null ) changes.add( page );
        }
        Collections.sort( changes, new PageTimeComparator() );
        return changes;
    }

    public PageManager getPageManager()
    {
        return m_pageManager;
    }

    public ReferenceManager getReferenceManager()
    {
        return m_referenceManager;
    }

    /**
     * @return the newest version of the page rendered as HTML, or null when there is no such page
     */
    public String getHTML( String name )
    {
        WikiPage page = getPage( name );
        return page == null ? null : textToHTML( new WikiContext( this, page ), getText( name ) );
    }

    /**
     * Renders wiki text: plugin tags run, lines of four or more dashes become
     * <code>&lt;hr /&gt;</code>, and <code>[PageName]</code> becomes a link to the page.
     */
    public String textToHTML( WikiContext context, String text )
    {
        StringBuffer html = new StringBuffer();
        Matcher m = c_pluginTag.matcher( text );
        int start = 0;
        while( m.find() )
        {
            html.append( renderPlain( text.substring( start, m.start() ) ) );
            html.append( runPlugin( context, m.group( 1 ) ) );
            start = m.end();
        }
        html.append( renderPlain( text.substring( start ) ) );
        return html.toString();
    }

    private String getText( String name )
    {
        try
        {
            return m_pageManager.getPageText( name, WikiProvider.LATEST_VERSION );
        }
        catch( ProviderException e )
        {
            return "";
        }
    }

    private String renderPlain( String text )
    {
        text = text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
        text = SECTION_DIVIDER.matcher( text ).replaceAll( "<hr />" );
        StringBuffer html = new StringBuffer();
        Matcher m = c_link.matcher( text );
        while( m.find() )
        {
            String name = m.group( 1 ).trim();
            m.appendReplacement( html, Matcher.quoteReplacement(
                "<a href=\"" + getViewURL( name ) + "\">" + name + "</a>" ) );
        }
        m.appendTail( html );
        return html.toString();
    }

    /**
     * Runs one plugin tag: the name, then name='value' pairs (or name=value), and after the
     * first blank line the body, handed over as the parameter _body. A new plugin instance
     * runs each tag; a PluginException shows its message in place of the tag.
     */
    private String runPlugin( WikiContext context, String tag )
    {
        Map params = new HashMap();
        Matcher blank = c_blankLine.matcher( tag );
        if( blank.find() )
        {
            params.put( "_body", tag.substring( blank.end() ) );
            tag = tag.substring( 0, blank.start() );
        }
        String[] nameAndParams = tag.trim().split( "\\s+", 2 );
        Matcher m = c_param.matcher( nameAndParams.length > 1 ? nameAndParams[1] : "" );
        while( m.find() )
        {
            params.put( m.group( 1 ), m.group( 2 ) != null ? m.group( 2 ) : m.group( 3 ) );
        }
        try
        {
            return findPlugin( nameAndParams[0] ).execute( context, params );
        }
        catch( PluginException e )
        {
            return e.getMessage();
        }
    }

    private WikiPlugin findPlugin( String name )
        throws PluginException
    {
        List candidates = new ArrayList();
        candidates.add( name );
        String[] packages = m_properties.getProperty( "pluginSearchPath", "" ).split( "," );
        for( int i = 0; i < packages.length; i++ )
        {
            if( packages[i].trim().length() > 0 ) candidates.add( packages[i].trim() + "." + name );
        }
        candidates.add( "com.calsanix.jspwiki.plugin." + name );
        for( Iterator iter = candidates.iterator(); iter.hasNext(); )
        {
            try
            {
                return (WikiPlugin)Class.forName( (String)iter.next() ).newInstance();
            }
            catch( ClassNotFoundException e )
            {
                // try the next package
            }
            catch( Exception e )
            {
                throw new PluginException( "Cannot run plugin " + name + ": " + e );
            }
        }
        throw new PluginException( "No such plugin: " + name );
    }
}
