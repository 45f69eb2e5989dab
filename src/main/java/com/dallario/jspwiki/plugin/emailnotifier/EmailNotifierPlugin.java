package com.dallario.jspwiki.plugin.emailnotifier;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.WikiEngine;
import com.calsanix.jspwiki.WikiPage;
import com.calsanix.jspwiki.WikiProvider;
import com.calsanix.jspwiki.plugin.WikiPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 *  The EmailNotifierPlugin provides a mechanism to email subscribers to
 *   notify them about changes to the pages in the wiki.
 *
 *  See the Additional Details section for more information.
 *
 *
 *  Parameters:
 *
 *  <ul>
 *  <li> hourInterval - the number of hours after the current hour
 *      at which the next notification runs, defaults to 1
 *  <li> minuteOffset - the number of minutes offset to add,
 *      defaults to 0
 *  <li> from - the from address to place in the notification emails,
 *      defaults to "wiki"
 *  <li> subject - the subject line to place on the notification emails,
 *      defaults to "Notification of Wiki Changes"
 *  <li> server - the mail server name, defaults to "mailserver"
 *  <li> subscriptionPage - the page that holds the notification list,
 *      defaults to "NotificationList"
 *  <li> _body - the body of the email to be sent in the change notifications,
 *      it must contain CHANGED_PAGE_LIST and SUBSCRIPTION_PAGE,
 *      defaults to:
 *      <pre>
 *         The following pages have changed in the last 24 hours.
 *         ----
 *         CHANGED_PAGE_LIST
 *         ----
 *         To add or remove your email address from this list,
 *         edit the SUBSCRIPTION_PAGE page.
 *         </pre>
 *  <li> changedPagePattern - pattern for reporting pages that have changed,
 *      it must contain CHANGED_PAGE_NAME,
 *      defaults to
 *      <pre>
 *      * CHANGED_PAGE_NAME
 *      </pre>
 * </ul>
 *
 *  <b>Additional Details</b>
 *
 *  <p/>
 *  This is a pretty simple mail notification plugin.
 *
 *  To be notified via email of page changes:
 *  <ol>
 *  <li> Place the plugin syntax on a wiki page, such as:<br/>
 *      [{EmailNotifierPlugin }]
 *  <li> Edit the page designated by "subscriptionPage"
 *      and add a subscription line (see below).
 *  </ol>
 *
 *  Once set up, the notification emails will go out at the appointed hour.
 *  Parameters are only taken over when the plugin is shown on the
 *  newest version of its page.
 *
 *  <h2>Plugin Parameters</h2>
 *
 * <p/>
 *
 *  The changedPagePattern is used to format each
 *   changed page in the emailed notification.
 *
 *  <p/>
 *   Changed Page Pattern format parameters:
 *
 *   <ul>
 *   <li> CHANGED_PAGE_NAME - name of the page
 *   <li> CHANGED_PAGE_INFO - the authors of the versions changed in the last 24 hours
 *   </ul>
 *
 *  <h2>Subscription Details</h2>
 *
 *  <p/>
 *
 *  Each subscription is one line of the subscription page, giving
 *  the user name and the mail domain that form the address,
 *  the hour of day at which to be notified,
 *  and the pages to be notified about.
 *
 * <p/>
 *
 *  <pre>
 *     <b>Example Subscription List</b>
 *     * <i>User Name</i> <i>Mail Domain</i> <i>Hour</i> <i>Page</i> ...
 *  </pre>
 *
 * <p/>
 *
 *  <pre>
 *      <b>Example Subscription Page</b>
 *
 *      * jdoe example.com 8 PublicRelations WikiHelp
 *      * asmith example.com 17
 *  </pre>
 *
 *  Consider the following:
 *
 *  <ol>
 *  <li>
 *  If you provide no page list, then you will be notified about all changed pages.
 *  <li>
 *  You only need to place the plugin on one wiki page, and only one instance.
 *  </ol>
 *
 *  <h2>Additional Notes</h2>
 *
 *  <ul>
 *  <li> Any string in the changedPagePattern is allowed and is placed
 *      into the email as it is.
 *  <li> Changes are collected into one notification per subscriber
 *      instead of one email per change.
 *  </ul>
 *
 */
public class EmailNotifierPlugin
    implements WikiPlugin
{
    private final static Category log =
        Category.getInstance( EmailNotifierPlugin.class );

    /**
     * Mapping of the Application Name to the NotifierThread.
     */
    private final static Map c_notifierThreadMap = Collections.synchronizedMap( new HashMap() );

    /**
     *  Called by the renderer when a plugin tag is encountered.
     */
    public String execute( WikiContext wikiContext, Map paramMap )
    {
        NotifierThread notifierThread = getNotifierThread( wikiContext );

        WikiPage requestedPage = wikiContext.getPage();
        WikiPage newestPage = wikiContext.getEngine().getPage( requestedPage.getName(), WikiProvider.LATEST_VERSION );

        if ( requestedPage != null && newestPage != null
             && requestedPage.getVersion() == newestPage.getVersion() )
        {
            // update the paramaters of the plugin background task
            notifierThread.updateParameters( paramMap );
        }

        return notifierThread.getNotifierTask().getStatusMessage();
    }

    private NotifierThread getNotifierThread( WikiContext wikiContext )
    {
        WikiEngine wikiEngine = wikiContext.getEngine();
        String appName = wikiEngine.getApplicationName();

        NotifierThread notifierThread = (NotifierThread)c_notifierThreadMap.get( appName );
        if ( notifierThread == null )
        {
            synchronized ( c_notifierThreadMap )
            {
                notifierThread = (NotifierThread)c_notifierThreadMap.get( appName );
                if ( notifierThread == null )
                {
                    notifierThread = new NotifierThread( wikiEngine );
                    notifierThread.start();
                    c_notifierThreadMap.put( appName, notifierThread );

                    log.info( "new NotifierThread(): " + notifierThread );
                }
            }
        }

        return notifierThread;
    }
}
