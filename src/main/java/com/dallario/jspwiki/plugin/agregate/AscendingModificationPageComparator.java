/*
 * Passes its arguments to PageTimeComparator swapped, so the resulting order is the reverse of
 * that comparator's own order.
 */
package com.dallario.jspwiki.plugin.agregate;

import com.calsanix.jspwiki.PageTimeComparator;

import java.util.Comparator;

public class AscendingModificationPageComparator implements Comparator
{
    private static final Comparator PAGE_TIME = new PageTimeComparator();

    public int compare(Object first, Object second)
    {
        return PAGE_TIME.compare(second, first);
    }
}
