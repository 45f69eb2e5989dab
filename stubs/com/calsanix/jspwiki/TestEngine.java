/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki;

import java.util.Properties;

/**
 * The engine that tests create from a set of properties.
 */
public class TestEngine extends WikiEngine
{
    public TestEngine( Properties properties )
    {
        super( properties );
    }
}
