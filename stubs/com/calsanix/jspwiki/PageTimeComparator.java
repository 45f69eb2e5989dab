/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki;

import java.util.Comparator;

/**
 * Orders pages by their time of change, newest first; pages changed at the same time by name.
 */
public class PageTimeComparator implements Comparator
{
    public int compare( Object first, Object second )
    {
        WikiPage firstPage = (WikiPage)first;
        WikiPage secondPage = (WikiPage)second;
        int order = secondPage.getLastModified().compareTo( firstPage.getLastModified() );
        return order != 0 ? order : firstPage.getName().compareTo( secondPage.getName() );
    }
}
