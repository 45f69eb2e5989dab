/*
 * JUnit 3 test that runs TickerPlugin.execute for the MCK symbol with a null context and prints
 * the result.
 */
package com.dallario.jspwiki.plugin.ticker;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TickerPluginTest extends TestCase
{
    public TickerPluginTest(java.lang.String testName)
    {
        super (testName);
    }

    public static void main(java.lang.String[] args)
    {
        TestRunner.run (TickerPluginTest.class);
    }

    public void testExecute()
    {
        TickerPlugin plugin = new TickerPlugin ();
        Map m = new HashMap ();
        m.put ("symbol", "MCK");
        String result = null;

        try
        {
            result = plugin.execute (null, m);
        }
        catch (Exception e)
        {
            // Only an exception fails the test. Network errors are caught inside the plugin and
            // come back as error! text, so the printed output is not asserted.
            Assert.fail (e.getMessage ());
        }

        System.out.println (result);
    }
}
