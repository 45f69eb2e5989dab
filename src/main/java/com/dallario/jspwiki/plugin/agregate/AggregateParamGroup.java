/*
 * Declares the parameters that AggregatePlugin fills from the plugin's parameter map via update()
 * and then reads with get() while building its output; each one is built from a name, a default, a
 * flag, a description and this group.
 */
package com.dallario.jspwiki.plugin.agregate;

import com.dallario.jspwiki.plugin.util.BooleanParam;
import com.dallario.jspwiki.plugin.util.IntParam;
import com.dallario.jspwiki.plugin.util.ParameterGroup;
import com.dallario.jspwiki.plugin.util.StringParam;

class AggregateParamGroup extends ParameterGroup
{
    private static final String DESC_MAX_PAGES =
        "Limit the number of pages that emitted in the aggregated output.";
    /**
     * Integer.MAX_VALUE means no cap: limitMaxPages returns the list untouched when its size is at
     * most the limit, and rejects a limit below 1 only when there are more pages than that limit.
     */
    final IntParam m_maxPages = new IntParam(
        "maxpages", Integer.MAX_VALUE, false, DESC_MAX_PAGES, this);

    private static final String DESC_BACK_TO =
        "If non-blank, after each aggregated item a 'Back' link will be emitted.";
    /**
     * Empty means no link; a value such as 2 on page Main yields the target #section-Main-2.
     */
    final StringParam m_backTo = new StringParam(
        "backto", "", false, DESC_BACK_TO, this);

    private static final String DESC_ORDER =
        "How should aggregatd pages be ordered in the output.  One of 'alpha', "+
        "'reverseAlpha', 'ascendingModification', 'decendingModification'."+
        "  Default is 'alpha'betical order.";
    /**
     * Matched case-insensitively against the four orderings; any other value makes getComparitor
     * report a bad parameter.
     */
    final StringParam m_ordering = new StringParam(
        "order", "alpha", false, DESC_ORDER, this);

    private static final String DESC_INDEX =
        "An index of the aggregated pages can be optionally generated.  "+
        "One of 'none', 'list', or 'delim'.  Default is 'none'.  'list'"+
        " generates a simple vertical list, 'delim' generates a comma delimited index.";
    final StringParam m_indexKind = new StringParam(
        "index", "none", false, DESC_INDEX, this);

    private static final String DESC_SEPARATOR =
        "Should a <HR /> separator be generated after each aggregated page.  'true' |"+
        " 'false', default is 'false'.";
    final BooleanParam m_emitSeparator = new BooleanParam(
        "separator", false, false, DESC_SEPARATOR, this);

    private static final String DESC_PAGES =
        "Passed to a QueryPlugin instance, default query used is 'TO [CurrentPage]'. ";
    /**
     * When empty, AggregatePlugin queries TO [name of the current page] instead.
     */
    final StringParam m_pages = new StringParam(
        "pages", "", false, DESC_PAGES, this);

    private static final String DESC_SECTION =
        "Passed to a InsertPage instance, what section of the page should be aggregated.";
    /**
     * Sent to InsertPage as the string "-1" unless set; maxlen likewise goes out as "2147483647".
     */
    final IntParam m_section = new IntParam(
        "section", -1, false, DESC_SECTION, this);

    private static final String DESC_MAX_LENGTH =
        "Passed to a InsertPage instance, limits the lenght of the inserted data.";
    final IntParam m_maxlength = new IntParam(
        "maxlen", Integer.MAX_VALUE, false, DESC_MAX_LENGTH, this);

    private static final String DESC_BODY_CLASS =
        "Passed to a InsertPage instance as it's 'class=' parameter. Defaults "+
        "to 'aggregatorPageBody'.";
    final StringParam m_bodyClass = new StringParam(
        "bodyclass", "aggregatedPageBody", false, DESC_BODY_CLASS, this);


}
