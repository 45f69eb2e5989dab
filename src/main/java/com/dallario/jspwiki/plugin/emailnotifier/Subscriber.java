package com.dallario.jspwiki.plugin.emailnotifier;

import com.calsanix.jspwiki.WikiPage;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

class Subscriber
{
    private final static Category log =
        Category.getInstance( Subscriber.class );

    private final String m_emailAddress;
    private final int m_hourOffset;
    private final List m_pageList;

    /**
     *  Parses a subscription line of the form "* user domain hour [pages...]",
     *  returns null for any other line.
     */
    static Subscriber parse( String canidateLine )
    {
        if ( !canidateLine.startsWith( "*" ) )
        {
            return null;
        }

        String[] piecesArray = canidateLine.split( "\\s+" ); // split at each run of whitespace characters
        if ( piecesArray.length < 4 )
        {
            return null;
        }

        // if the first token isn't a '*' then bail
        if ( !piecesArray[ 0 ].equals( "*" ) )
        {
            return null;
        }

        String email = piecesArray[ 1 ] + "@" + piecesArray[ 2 ];

        int hourOffset = hourOffsetFrom( piecesArray[ 3 ] );

        List pageList = Arrays.asList( piecesArray );
        pageList = pageList.subList( 4, pageList.size() );

        return new Subscriber( email, hourOffset, pageList );
    }

    private static int hourOffsetFrom( String s )
    {
        int offset = 0;
        try
        {
            offset = Integer.parseInt( s );
            // wrap into the range of the hours of a day
            offset %= 24;
            offset += 24;
            offset %= 24;
        }
        catch ( NumberFormatException nfe )
        {
            log.warn( "Unparsable hour offset encountered.", nfe );
        }
        return offset;
    }

    private Subscriber( String emailAddress, int hourOffset, List pageList )
    {
        m_emailAddress = emailAddress;
        m_hourOffset = hourOffset;
        m_pageList = pageList;
    }

    boolean shouldSendAt( Date d )
    {
        if ( d.getHours() == m_hourOffset )
        {
            return true;
        }

        return false;
    }

    /**
     *  Formats the changed pages this subscriber is interested in;
     *  an empty page list means all pages.
     */
    String getListOfChangedSubscribedPages( Map changedPageMap, String pagePattern )
    {
        StringBuffer sb = new StringBuffer();

        Iterator iter = changedPageMap.keySet().iterator();
        while ( iter.hasNext() )
        {
            String pageName = (String)iter.next();
            if ( m_pageList.isEmpty() || m_pageList.contains( pageName ) )
            {                
                String bodyElement = pagePattern.replace( NotifierTask.MARKER_CHANGED_PAGE_NAME, pageName );

                List versionList = (List)changedPageMap.get( pageName );
                bodyElement = bodyElement.replace( NotifierTask.MARKER_CHANGED_PAGE_INFO, buildChangeInfo( versionList ) );

                sb.append( bodyElement );
            }
        }

        return sb.toString();
    }

    private String buildChangeInfo( List pageVersions )
    {        
        StringBuffer buffer = new StringBuffer();
        String previousAuthor = null;

        Iterator iter = pageVersions.iterator();
        while( iter.hasNext() )
        {
            WikiPage page = (WikiPage)iter.next();

            String author = page.getAuthor();

            // the author on the page metadata may be null
            if ( author == null )
            {
                continue;
            }

            // list an author only once for consecutive versions by the same author
            if ( !author.equals( previousAuthor ) )
            {
                if ( buffer.length() > 0 )
                {
                    buffer.append( ", " );
                }
                buffer.append( author );
            }

            previousAuthor = author;
        }
        return buffer.toString();
    }

    public String getEmailAddress()
    {
        return m_emailAddress;
    }
}
