package com.dallario.jspwiki.plugin.redirect;

import com.calsanix.jspwiki.TextUtil;
import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.plugin.WikiPlugin;
import com.dallario.jspwiki.plugin.util.ParamUtil;
import com.dallario.jspwiki.plugin.util.WikiTextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Sends the viewer to the indicated page, interwiki link or URL given by the 'to' parameter after an
 * optional 'delay' in milliseconds.
 */
public class RedirectPlugin implements WikiPlugin
{
    /** The log. */
    private static final Logger log = Logger.getLogger (RedirectPlugin.class);

    /**
     * @see com.calsanix.jspwiki.plugin.WikiPlugin#execute(com.calsanix.jspwiki.WikiContext, java.util.Map)
     */
    public String execute(WikiContext context, Map paramMap)
    {
        String toTarget = (String) paramMap.get ("to");
        int delayMs = ParamUtil.getInteger (log, paramMap, "delay", 2000);
        String delay = Integer.toString (delayMs);

        if (toTarget == null)
        {
            log.info ("User forgot the 'to' parameter.");

            return ("error! parameter 'to' is required.");
        }

        if (toTarget.trim ().equals (""))
        {
            log.info ("User gave a blank 'to' parameter.");

            return ("error! parameter 'to' must not be blank.");
        }

        int colonPosition = toTarget.indexOf (':');
        if (-1 == colonPosition)
        {
            return (redirectTo (
                    toTarget, context.getEngine ().getViewURL (toTarget), delay));
        }

        String targetProtocol = toTarget.substring (0, colonPosition);

        String interwikiUrlPattern =
            context.getEngine ().getInterWikiURL (targetProtocol);

        if (interwikiUrlPattern == null)
        {
            // Not an interwiki url pattern so use the target itself as the url.
            if (!isSupportedUrl (toTarget))
            {
                log.info ("User gave an unsupported 'to' url.");

                return ("error! parameter 'to' is not a supported url.");
            }

            return (redirectTo (toTarget, toTarget, delay));
        }

        String interwikiTarget = toTarget.substring (colonPosition + 1);
        String expandedInterwikiUrl = TextUtil.replaceString (
                interwikiUrlPattern, "%s", interwikiTarget);

        return (redirectTo (toTarget, expandedInterwikiUrl, delay));
    }

    /**
     * This helper method creates the redirection script.
     * @param toTarget This is the 'to' parameter as given by the user.
     * @param toUrl This is the target url obtained from the 'to' parameter.
     * @param delay This is the number of milliseconds to wait before redirection.
     * @return Returns the redirection script to accomplish the task.
     */
    private String redirectTo(String toTarget, String toUrl, String delay)
    {
        String redirectScript = "";
        redirectScript += "<b>Redirecting to: <i>";
        redirectScript += "<a href='" + WikiTextUtils.escapeHtml (toUrl) + "'>" + WikiTextUtils.escapeHtml (toTarget) + "</a>";
        redirectScript += "</i></b>";
        redirectScript += "<script language='javascript'>\n";
        redirectScript += "<!--\n";
        redirectScript += "function doReplace()" + "{location.replace('"
            + escapeJs (toUrl) + "');}\n";
        redirectScript += "setTimeout('doReplace()', " + delay + ")\n";
        redirectScript += "-->\n";
        redirectScript += "</script>\n";

        return (redirectScript);
    }

    /** Returns true if the text is a url whose protocol the platform can handle. */
    private static boolean isSupportedUrl(String s)
    {
        try
        {
            new URL (s);

            return (true);
        }
        catch (MalformedURLException e)
        {
            return (false);
        }
    }

    /** Escapes text for a single-quoted JavaScript string inside a script block. */
    private static String escapeJs(String s)
    {
        if (s == null) { return (s); }

        return (s.replace ("\\", "\\\\").replace ("'", "\\'").replace ("\"", "\\\"")
            .replace ("<", "\\x3c").replace (">", "\\x3e").replace ("\n", "\\n").replace ("\r", "\\r"));
    }
}
