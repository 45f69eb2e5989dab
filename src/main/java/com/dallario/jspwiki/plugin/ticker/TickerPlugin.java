package com.dallario.jspwiki.plugin.ticker;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.plugin.PluginException;
import com.calsanix.jspwiki.plugin.WikiPlugin;
import com.dallario.jspwiki.plugin.util.WikiTextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * This plugin fetches a stock quote from the web and shows it as a link to the most recent quotes from
 * yahoo.
 * <p>
 * This plugin uses a 60 second cache for the values. The 'symbol' parameter is required.
 */
public class TickerPlugin implements WikiPlugin
{
    /** The log. */
    private static final Category log = Category.getInstance (TickerPlugin.class);

    private static final String CSV_FORMAT = "l1";

    /** This is the cache of ticker symbols. */
    private static final Map c_cachedQuotesMap = new HashMap ();

    /**
     * @see com.calsanix.jspwiki.plugin.WikiPlugin#execute(com.calsanix.jspwiki.WikiContext, java.util.Map)
     */
    public String execute(WikiContext context, final Map paramMap)
        throws PluginException
    {
        String symbol = (String) paramMap.get ("symbol");

        if (symbol == null)
        {
            throw new PluginException ("Must provide 'symbol' parameter.");
        }

        symbol = symbol.trim ();
        String link = "http://finance.yahoo.com/q?s=" + symbol + "&d=t";
        return (WikiTextUtils.escapeHtml (symbol) + ":<a href='" + WikiTextUtils.escapeHtml (link) + "'>"
            + WikiTextUtils.escapeHtml (lookupValue (symbol)) + "</a>");
    }

    /**
     * Tries to find the value of the symbol. Checks a local cache before it fetches the value.
     */
    private String lookupValue(final String symbol)
    {
        synchronized (c_cachedQuotesMap)
        {
            Quote q = (Quote) c_cachedQuotesMap.get (symbol);
            if (q == null)
            {
                q = new Quote (symbol, fetchValue (symbol));
                c_cachedQuotesMap.put (q.getSymbol (), q);
                log.debug ("Adding quoute for '" + q.getSymbol () + "' to cache.");
            }

            if (q.isExpired ())
            {
                q.update (fetchValue (symbol));
            }

            return (q.getValue ());
        }
    }

    /**
     * Goes out on the web to fetch the value for the symbol.
     */
    private String fetchValue(final String symbol)
    {
        URL url = null;
        URLConnection conn = null;
        Object content = null;
        String valueString = "error!";

        try
        {
            url = makeUrl (symbol);
            conn = url.openConnection ();
            content = conn.getContent ();
            valueString = extractValue (content);
        }
        catch (MalformedURLException e)
        {
            log.warn ("Ignoring exception.", e);
        }
        catch (IOException e)
        {
            log.warn ("Ignoring exception.", e);
        }

        return (valueString);
    }

    /**
     * Creates the URL to fetch the quote.
     */
    private URL makeUrl(final String symbol)
        throws MalformedURLException
    {
        return (new URL ("http://finance.yahoo.com/d/quotes.csv?e=.csv&f=" + CSV_FORMAT + "&s=" + symbol));
    }

    /**
     * Pick up the value from the returned object.
     */
    private String extractValue(final Object o)
    {
        if (o instanceof String)
        { return (extractValue ((String) o)); }

        if (o instanceof InputStream)
        { return (extractValue ((InputStream) o)); }

        return ("error!");
    }

    /**
     * The single line (since we can only pick up one item at a time). The string should look like this:
     *
     * <pre>
     * &quot;38.15&quot;
     * .
     * .
     * .
     * </pre>
     */
    private String extractValue(final String csvLine)
    {
        // TODO: Parse for more than one value.
        return (csvLine);
    }

    private String extractValue(InputStream is)
    {
        InputStreamReader isr = null;
        BufferedReader br = null;
        String valueString = "error!";

        try
        {
            isr = new InputStreamReader (is);
            br = new BufferedReader (isr);
            valueString = extractValue (br.readLine ());
        }
        catch (IOException ioe)
        {
            log.warn ("Ignoring exception.", ioe);
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close ();
                }
                catch (IOException ioe)
                { }
            }

            if (isr != null)
            {
                try
                {
                    isr.close ();
                }
                catch (IOException ioe)
                { }
            }

            if (is != null)
            {
                try
                {
                    is.close ();
                }
                catch (IOException ioe)
                { }
            }
        }

        return (valueString);
    }

    /**
     * This method is to test quickly.
     */
    public static void main(String[] args)
    {
        TickerPlugin ticker = new TickerPlugin ();

        Map map = new HashMap ();
        try
        {
            map.put ("symbol", "IBM");
            System.out.println (ticker.execute (null, map));
            map.put ("symbol", "IBM.BA");
            System.out.println (ticker.execute (null, map));

            // Test the cache
            map.put ("symbol", "IBM");
            System.out.println (ticker.execute (null, map));
            map.put ("symbol", "IBM.BA");
            System.out.println (ticker.execute (null, map));
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }
}
