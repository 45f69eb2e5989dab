/*
 * Stand-in for the internet quote service that TickerPlugin asks for a value
 * (http://.../d/quotes.csv?...&s=SYMBOL), which no machine here reaches: a small HTTP server on
 * 127.0.0.1 that answers with the value it was given for the symbol, and 404 for other symbols.
 * The plugin's fixed URL reaches it through the JVM's standard proxy settings:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Usage: QuoteServer PORT SYMBOL=VALUE ...
 */
package quoteservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class QuoteServer implements HttpHandler
{
    private final Map m_values;

    private QuoteServer( Map values )
    {
        m_values = values;
    }

    /**
     * Starts serving the table of symbol to value on 127.0.0.1 at the port (0 for any free one).
     */
    public static HttpServer start( int port, Map values )
        throws IOException
    {
        HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getByName( "127.0.0.1" ), port ), 0 );
        server.createContext( "/", new QuoteServer( values ) );
        server.start();
        return server;
    }

    public void handle( HttpExchange exchange )
        throws IOException
    {
        String symbol = null;
        String query = exchange.getRequestURI().getRawQuery();
        String[] pairs = query == null ? new String[0] : query.split( "&" );
        for( int i = 0; i < pairs.length; i++ )
        {
            if( pairs[i].startsWith( "s=" ) ) symbol = URLDecoder.decode( pairs[i].substring( 2 ), "UTF-8" );
        }
        String value = symbol == null ? null : (String)m_values.get( symbol );
        byte[] body = ( value == null ? "unknown symbol\n" : value + "\n" ).getBytes( "UTF-8" );
        exchange.getResponseHeaders().set( "Content-Type", "text/plain" );
        exchange.sendResponseHeaders( value == null ? 404 : 200, body.length );
        OutputStream out = exchange.getResponseBody();
        out.write( body );
        out.close();
    }

    public static void main( String[] args )
        throws IOException
    {
        Map values = new HashMap();
        for( int i = 1; i < args.length; i++ )
        {
            int eq = args[i].indexOf( '=' );
            values.put( args[i].substring( 0, eq ), args[i].substring( eq + 1 ) );
        }
        start( Integer.parseInt( args[0] ), values );
        System.out.println( "Quote service on 127.0.0.1:" + args[0] + " with " + values );
    }
}
