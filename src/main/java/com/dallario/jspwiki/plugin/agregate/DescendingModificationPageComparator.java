/*
 * Swaps arguments into AscendingModificationPageComparator, which swaps them again, so pairs reach
 * PageTimeComparator in their original order.
 */
package com.dallario.jspwiki.plugin.agregate;

import java.util.Comparator;

public class DescendingModificationPageComparator implements Comparator
{
    private static final AscendingModificationPageComparator ACENDING = new AscendingModificationPageComparator();

    public int compare(Object first, Object second)
    {
        return ACENDING.compare(second, first);
    }
}
