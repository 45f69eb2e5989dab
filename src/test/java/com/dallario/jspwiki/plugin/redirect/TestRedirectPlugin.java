package com.dallario.jspwiki.plugin.redirect;

import junit.framework.TestCase;

public class TestRedirectPlugin extends TestCase
{
    public void testDummy()
    {
    }
}
