/*
 * Swaps arguments into AlphaPageComparator, giving descending name order; null pairs still compare
 * equal.
 */
package com.dallario.jspwiki.plugin.agregate;

import java.util.Comparator;

public class ReverseAlphaPageComparator implements Comparator
{
    private static final AlphaPageComparator ALPHA = new AlphaPageComparator();

    public int compare(Object first, Object second)
    {
        return ALPHA.compare(second, first);
    }
}
