/*
 * Orders pages by name with String.compareTo, which is case-sensitive, so "Zeta" sorts before
 * "alpha"; if either page is null the pair counts as equal.
 */
package com.dallario.jspwiki.plugin.agregate;

import com.calsanix.jspwiki.WikiPage;

import java.util.Comparator;

public class AlphaPageComparator implements Comparator
{
    public int compare(Object first, Object second)
    {
        WikiPage firstPage = (WikiPage) first;
        WikiPage otherPage = (WikiPage) second;

        if (firstPage != null && otherPage != null) {
            return firstPage.getName().compareTo(otherPage.getName());
        }

        return 0;
    }
}
