/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki;

import com.calsanix.jspwiki.providers.ProviderException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the pages from a folder of text files in UTF-8. <code>Name.txt</code> is the newest
 * version of page Name; older versions, where there are any, are <code>Name.1.txt</code>,
 * <code>Name.2.txt</code> and so on. A version's time is its file's time of change; a first line
 * <code>author: someone</code> names its author and is not part of the page text.
 */
public class PageManager
{
    private static final Pattern c_fileName = Pattern.compile( "([^.]+)(?:\\.(\\d+))?\\.txt" );
    private static final String AUTHOR = "author:";

    private final File m_pageDir;

    public PageManager( String pageDir )
    {
        m_pageDir = pageDir == null ? null : new File( pageDir );
    }

    /**
     * @return the names of all pages, sorted
     */
    public Set getAllPages()
    {
        Set names = new TreeSet();
        File[] files = m_pageDir == null ? null : m_pageDir.listFiles();
        for( int i = 0; files != null && i < files.length; i++ )
        {
            Matcher m = c_fileName.matcher( files[i].getName() );
            if( m.matches() ) names.add( m.group( 1 ) );
        }
        return names;
    }

    /**
     * @return every version of the page, oldest first; empty when there is no such page
     */
    public List getVersionHistory( String page )
        throws ProviderException
    {
        List history = new ArrayList();
        Map files = versionFiles( page );
        for( Iterator iter = files.keySet().iterator(); iter.hasNext(); )
        {
            Integer version = (Integer)iter.next();
            File file = (File)files.get( version );
            String text = read( file );
            String author = text.startsWith( AUTHOR )
                ? text.substring( AUTHOR.length(), lineEnd( text ) ).trim() : null;
            history.add( new WikiPage( page, version.intValue(), author, new Date( file.lastModified() ) ) );
        }
        return history;
    }

    /**
     * @return the text of that version of the page, without its author line
     */
    public String getPageText( String page, int version )
        throws ProviderException
    {
        TreeMap files = versionFiles( page );
        if( files.isEmpty() ) throw new ProviderException( "No such page: " + page );
        Integer key = version == WikiProvider.LATEST_VERSION ? (Integer)files.lastKey() : new Integer( version );
        if( !files.containsKey( key ) ) throw new ProviderException( "No version " + version + " of " + page );
        String text = read( (File)files.get( key ) );
        if( text.startsWith( AUTHOR ) )
        {
            int end = lineEnd( text );
            text = end < text.length() ? text.substring( end + 1 ) : "";
        }
        return text;
    }

    /**
     * @return that version of the page, or null when there is none
     */
    WikiPage getPageInfo( String page, int version )
    {
        try
        {
            List history = getVersionHistory( page );
            for( int i = history.size() - 1; i >= 0; i-- )
            {
                WikiPage p = (WikiPage)history.get( i );
                if( version == WikiProvider.LATEST_VERSION || p.getVersion() == version ) return p;
            }
        }
        catch( ProviderException e )
        {
            // an unreadable page counts as no page
        }
        return null;
    }

    /** The files of the page by version number; Name.txt comes after the numbered ones. */
    private TreeMap versionFiles( String page )
    {
        TreeMap files = new TreeMap();
        File latest = null;
        File[] all = m_pageDir == null ? null : m_pageDir.listFiles();
        for( int i = 0; all != null && i < all.length; i++ )
        {
            Matcher m = c_fileName.matcher( all[i].getName() );
            if( !m.matches() || !m.group( 1 ).equals( page ) ) continue;
            if( m.group( 2 ) == null ) latest = all[i];
            else files.put( Integer.valueOf( m.group( 2 ) ), all[i] );
        }
        if( latest != null )
        {
            files.put( new Integer( files.isEmpty() ? 1 : ((Integer)files.lastKey()).intValue() + 1 ), latest );
        }
        return files;
    }

    private static int lineEnd( String text )
    {
        int end = text.indexOf( '\n' );
        return end < 0 ? text.length() : end;
    }

    private static String read( File file )
        throws ProviderException
    {
        try
        {
            return new String( Files.readAllBytes( file.toPath() ), "UTF-8" ).replace( "\r\n", "\n" );
        }
        catch( IOException e )
        {
            throw new ProviderException( "Cannot read " + file + ": " + e.getMessage() );
        }
    }
}
