package com.dallario.jspwiki.plugin.agregate;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.WikiPage;
import com.calsanix.jspwiki.plugin.InsertPage;
import com.calsanix.jspwiki.plugin.WikiPlugin;
import com.dallario.jspwiki.plugin.query.QueryPlugin;
import com.dallario.jspwiki.plugin.util.ParameterException;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Aggregates multiple pages into one new page.  Essentially you name (via a
 * QueryPlugin conformant set) the pages you want aggregated and then
 * the bodies of those pages are merged and emitted.
 * <P><B>Parameters</B></P>
 * <UL>
 * <LI><CODE>maxpages</CODE> - (optional) how many pages to aggregate before stopping.  Default is 'no limit'.
 * <LI><CODE>backto</CODE> - (optional) If provided, will emit a 'back' link after each aggregated body which points to
 * '<CODE>#section-CurrentPage-<VAL>backto</VAL></CODE>. It emits
 * <BR /><PRE>
 * <DIV class="aggregatedBackTo">
 *   <A href="#section-CurrentPage-Val">Back</A><BR />
 * </DIV>
 * </PRE>
 * <LI><CODE>order</CODE> - (optional) How to order the incoming pages.  Default is alphabetical.
 *     Available orderings are:
 *     <UL>
 *     <LI><CODE>alpha</CODE> - orders pages in ascending alphabetical order
 *     <LI><CODE>reverseAlpha</CODE> - Reverse of <CODE>alpha</CODE>.
 *     <LI><CODE>ascendingModification</CODE> - compares pages based on their modification dates.
 *     <LI><CODE>decendingModification</CODE> - Reverse of <CODE>ascendingModification</CODE>.
 *     </UL>
 * <LI><CODE>index</CODE> - (optional) Determines if and how an index of the aggregated pages should be generated.
 *     Available values are:
 *     <UL>
 *     <LI><CODE>none</CODE> - no index is generated.  <I>This is the default</I>.
 *     <LI><CODE>list</CODE> - generates an index as a vertical list, like
 *     <PAGE_01> <BR /> <PAGE_02>... etc.
 *     <LI><CODE>delim</CODE> - generates an index as a horizontal list, with delimeters, like
 *     <PAGE_01>, <PAGE_02>, <PAGE_03>
 *     </UL>
 * <LI><CODE>separator</CODE> - Should a <HR /> be added after each aggregated page.  Default is <B>false</B>.
 * <LI><CODE>pages</CODE> - (optional) The pages to be filtered and aggregated.  Passes the given
 * query to a <CODE>Query</CODE> plugin.
 * The default query is '<CODE>TO [CurrentPage]</CODE>'.
 * <LI><CODE>section</CODE> - (optional) The section number of the each aggregated page. This is passed through to a
 * <CODE>InsertPage</CODE> instance.  Default is no section, emit the whole page.
 * <LI><CODE>maxlen</CODE> - (optional) The maximum length of the each aggregated page. This is passed through to a
 * <CODE>InsertPage</CODE> instance.  Default is no limit.
 * <LI><CODE>bodyclass</CODE> - (optional) The class atribute of each aggregated page.  This is passed through to a
 * <CODE>InsertPage</CODE> instance.  Default value is 'aggregatedPageBody'.
 * </UL>
 *
 * As with the other plugins, parameters are delicately natured.  Any 'bad' parameter causes the plugin to not
 * emit anything but the error message.
 *
 * @see QueryPlugin
 * @see InsertPage
 * @see com.calsanix.jspwiki.plugin.WikiPlugin
 */

public class AggregatePlugin implements WikiPlugin
{
    private static final Comparator ALPHA = new AlphaPageComparator();
    private static final Comparator REVERSE_ALPHA = new ReverseAlphaPageComparator();
    private static final Comparator ASCENDING_MODIFICATION = new AscendingModificationPageComparator();
    private static final Comparator DESCENDING_MODIFICATION = new DescendingModificationPageComparator();


    /**
     * Holds the values of the latest execute call; each call overwrites them.
     */
    private final AggregateParamGroup m_paramGroup = new AggregateParamGroup();
    private InsertPage m_insertPagePlugin = new InsertPage();

    public String execute(WikiContext context, Map paramMap)
    {
        try {
            // A bad parameter makes the message the whole output.
            m_paramGroup.update(paramMap);
        } catch (ParameterException e) {
            return e.getMessage();
        }

        return execute(context);
    }

    /**
     * Pages are sorted before the limit is applied, so maxpages keeps the first pages in the
     * chosen order. The index is written before the bodies so it appears above them.
     */
    private String execute(WikiContext context)
    {
        StringBuffer buffer = new StringBuffer();

        try {
            Set querySet = executeQuery(context);
            List orderedList = applyOrdering(querySet, context);
            List aggregateList = limitMaxPages(orderedList);
            generateIndex(buffer, aggregateList, context);
            processAggregates(buffer, aggregateList, context);
        } catch (ParameterException pe) {
            // Output written before the failure is discarded, leaving only the error message.
            buffer.setLength(0);
            buffer.append(pe.getMessage());
        } catch (AggregatePluginException ape) {
            buffer.setLength(0);
            buffer.append(ape.getMessage());
        }

        return buffer.toString();
    }

    private List applyOrdering(Set querySet, WikiContext context)
        throws ParameterException
    {
        List sortedList = new LinkedList(querySet);
        // Replaces names in place, so from here on the list holds WikiPage objects, not strings.
        namesToPages(sortedList, context);
        Comparator comp = getComparitor();
        Collections.sort(sortedList, comp);
        return sortedList;
    }

    private void namesToPages(List pageNameList, WikiContext context)
    {
        for (int i = 0; i < pageNameList.size(); i++) {
            // The query result holds page names, so every element here must be a String.
            String pageName = (String) pageNameList.get(i);
            WikiPage page = context.getEngine().getPage(pageName);
            pageNameList.set(i, page);
        }
    }

    private Comparator getComparitor()
        throws ParameterException
    {
        String ordering = m_paramGroup.m_ordering.get();
        // All ordering names are compared case-insensitively.
        if (ordering.equalsIgnoreCase("alpha"))
            return ALPHA;
        else if (ordering.equalsIgnoreCase("reverseAlpha"))
            return REVERSE_ALPHA;
        else if (ordering.equalsIgnoreCase("ascendingModification"))
            return ASCENDING_MODIFICATION;
        else if (ordering.equalsIgnoreCase("decendingModification"))
            return DESCENDING_MODIFICATION;

        m_paramGroup.m_ordering.throwBad("Must be one of 'alpha', 'reverseAlpha', 'ascendingModification' or 'decendingModification'.");
        return null;
    }

    private List limitMaxPages(List orderedList)
        throws ParameterException
    {
        int limit = m_paramGroup.m_maxPages.get();
        // A list that already fits is returned unchanged. For example, maxpages=0 with no results
        // passes, but three results with maxpages=0 are rejected.
        if (orderedList.size() <= limit) return orderedList;

        if (limit < 1) {
            m_paramGroup.m_maxPages.throwBad("Must be >= '1'.");
        }
        // This is a view of the first limit entries; for example, 10 pages with limit 3 give the
        // first 3.
        return orderedList.subList(0, limit);
    }

    private void generateIndex(StringBuffer buffer, List aggregateList, WikiContext context)
        throws ParameterException
    {
        String index = m_paramGroup.m_indexKind.get();
        // 'none' emits nothing at all, not even the index DIV.
        if (index.equalsIgnoreCase("none")) return;
        String indexDelimiter = "";
        if (index.equalsIgnoreCase("delim")) indexDelimiter = ", ";
        else if (index.equalsIgnoreCase("list")) indexDelimiter = "<BR />";
        else
            m_paramGroup.m_indexKind.throwBad("Must be one of 'none', 'list' or 'delim'.");

        buffer.append("<DIV class=\"aggregationIndex\">");
        for (Iterator iter = aggregateList.iterator(); iter.hasNext();) {
            WikiPage page = (WikiPage) iter.next();
            buffer.append(buildAggregatedPageLink(page, context));
            // Every entry is followed by the delimiter. With 'delim' and pages A and B this writes
            // "A, B, ", and the trim below drops the last 2 characters.
            buffer.append(indexDelimiter);
        }
        // drop the trailing delimiter, if any entry was written
        if (!aggregateList.isEmpty()) {
            buffer.setLength(buffer.length() - indexDelimiter.length());
        }
        // Always closes the index with a line break, even when no pages were found.
        buffer.append("<BR />");
        buffer.append("</DIV>");
    }

    private String buildAggregatedPageLink(WikiPage page, WikiContext context)
    {
        // Both the URL and the page name are escaped, because they go into an attribute and into
        // element text.
        String indexLink = context.getEngine().getViewURL(page.getName());
        return "<A href=\"" + escapeHtml(indexLink) + "\">" + escapeHtml(page.getName()) + "</A>";
    }

    /**
     * Escapes the five HTML-special characters, so a value cannot end the quoted href attribute.
     * Null becomes an empty string.
     */
    private static String escapeHtml(String text)
    {
        if (text == null) return "";
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private void processAggregates(StringBuffer buffer, List aggregateList, WikiContext context)
    {
        buffer.append("<DIV class=\"aggregation\">");
        // Built once per call and repeated after every aggregated page.
        String backToHtml = makeBackToHtml(context);
        String separatorHtml = makeSeparatorHtml();
        for (Iterator iter = aggregateList.iterator(); iter.hasNext();) {
            WikiPage page = (WikiPage) iter.next();

            buffer.append("<DIV class=\"aggregatedPage\">");

            buffer.append("<DIV class=\"aggregatedPageName\">");
            buffer.append(buildAggregatedPageLink(page, context));
            buffer.append("<BR />");
            buffer.append("</DIV>");

            buffer.append(executeInsertPage(page, context));

            buffer.append(backToHtml);
            buffer.append(separatorHtml);

            buffer.append("</DIV>");
        }
        buffer.append("</DIV>");
    }

    private String makeBackToHtml(WikiContext context)
    {
        String backTo = m_paramGroup.m_backTo.get();
        if (backTo.equals("")) return "";

        // For example, on page Main with backto=2 the target is "#section-Main-2".
        String backTarget = "#section-" + context.getPage().getName() + "-" + backTo;
        backTo = "<DIV class=\"aggregatedBackTo\">";
        backTo += "<A href=\"" + escapeHtml(backTarget) + "\">Back</A>";
        backTo += "<BR />";
        backTo += "</DIV>";
        return backTo;
    }

    private String makeSeparatorHtml()
    {
        if (!m_paramGroup.m_emitSeparator.get()) return "";

        String separatorHtml = "<DIV class=\"aggregatedSeparator\">";
        separatorHtml += "<HR />";
        separatorHtml += "</DIV>";
        return separatorHtml;
    }

    private String executeInsertPage(WikiPage page, WikiContext context)
    {
        Map paramMap = new HashMap();
        // Integer parameters are passed as strings, because plugin parameter maps carry text.
        paramMap.put("section", Integer.toString(m_paramGroup.m_section.get()));
        paramMap.put("page", page.getName());
        paramMap.put("class", m_paramGroup.m_bodyClass.get());
        paramMap.put("maxlen", Integer.toString(m_paramGroup.m_maxlength.get()));
        // The same InsertPage instance renders every aggregated page.
        return m_insertPagePlugin.execute(context, paramMap);
    }

    private Set executeQuery(WikiContext context)
        throws AggregatePluginException
    {
        String paramName = m_paramGroup.m_pages.getName();
        String paramValue = m_paramGroup.m_pages.get();
        Map paramMap = new HashMap();

        // For example, on page Main the default query is "TO [Main]".
        if (paramValue.equals("")) {
            paramMap.put(paramName, "TO [" + context.getPage().getName() + "]");
        } else {
            paramMap.put(paramName, paramValue);
        }
        // A new delegate per call, so result sets from earlier calls are never reused.
        QueryDelegate queryDelegate = new QueryDelegate();
        String result = queryDelegate.execute(context, paramMap);

        // the delegate answers with its own toString() on success; anything else is an error message
        if (!result.equals(queryDelegate.toString())) {
            throw new AggregatePluginException(result);
        }

        return queryDelegate.getResultSet();
    }
}
