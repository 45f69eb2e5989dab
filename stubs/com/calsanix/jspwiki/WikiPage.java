/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki;

import java.util.Date;

/**
 * One version of a page: its name, version number, author and time of change.
 */
public class WikiPage
{
    private final String m_name;
    private final int m_version;
    private final String m_author;
    private final Date m_lastModified;

    public WikiPage( String name, int version, String author, Date lastModified )
    {
        m_name = name;
        m_version = version;
        m_author = author;
        m_lastModified = lastModified;
    }

    public String getName()
    {
        return m_name;
    }

    public int getVersion()
    {
        return m_version;
    }

    /** @return the author, or null when the version names none */
    public String getAuthor()
    {
        return m_author;
    }

    public Date getLastModified()
    {
        return m_lastModified;
    }
}
