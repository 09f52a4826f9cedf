/*
 * Serves registered resources over HTTP/1.0 on a localhost port, with one server per provider.
 * getServer binds a new server, retrying successive ports until a bind succeeds, and starts its
 * accept loop on a new thread. Each accepted connection goes to a Handler on a single-thread
 * executor, so requests are served one at a time. register records an encoded URL path in
 * resources. A Handler looks up the requested path and streams provider.openStream(uid), or
 * answers 404. stopAll closes the listening sockets, which ends the accept loops.
 */
package com.evrivo.core;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceServer implements Runnable {

    final IResourceProvider provider;

    /**
     * Maps each provider to its server. getServer reuses an entry, and stopAll empties the map.
     */
    private static HashMap servers;
    /**
     * Next port to hand out. It grows by one for each new server and for each failed bind.
     */
    private static int basePort = 4000;
    private int port = 4000;
    private ExecutorService executor;
    private ServerSocketChannel serverChannel;

    ConcurrentHashMap resources;

    static {
        servers = new HashMap();
    }

    private ResourceServer(IResourceProvider provider) {
        this.provider = provider;
        this.executor = Executors.newSingleThreadExecutor();
        this.port = nextPort();
        this.resources = new ConcurrentHashMap();
    }

    public static ResourceServer getServer(IResourceProvider provider) {

        ResourceServer server = (ResourceServer) servers.get(provider);
        if (server == null) {

            server = new ResourceServer(provider);
            servers.put(provider, server);

            while (true) {
                try {
                    server.serverChannel = ServerSocketChannel.open();
                    // If the bind fails, for example because the port is in use, the channel is
                    // closed and the next port is tried. The loop ends only when a bind succeeds.
                    server.serverChannel.socket().bind(new InetSocketAddress("localhost", server.port));
                    break;
                } catch (IOException e) {
                    try {
                        server.serverChannel.close();
                    } catch (Exception ce) {
                    }
                    server.port = nextPort();
                }
            }

            new Thread(server).start();
        }

        return server;
    }

    public static void stopAll() {

        if (servers != null) {

            for (Iterator onServers = servers.values().iterator(); onServers.hasNext(); ) {

                ResourceServer server = (ResourceServer) onServers.next();
                try {
                    server.serverChannel.socket().close();
                } catch (IOException e) {
                }
            }

            servers.clear();

            // Steps back by only one, never below 4000, whatever the number of servers stopped.
            basePort--;
            if (basePort < 4000) {
                basePort = 4000;
            }
        }
    }

    /**
     * Static synchronized, so two callers never receive the same port.
     */
    private synchronized static int nextPort() {
        return basePort++;
    }

    /**
     * register(1, 2, "a cat", 0, 3) builds "1_2_a cat_0_3.jpg". It is stored under the encoded
     * "/1_2_a%20cat_0_3.jpg", the form the request path takes, and maps to "1_2_a cat_0_3" with
     * the 4-character ".jpg" removed.
     */
    public final Uri register(int formId, int translationId, CharSequence search, int phonetic, int langId) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.
                append(formId).append("_").
                append(translationId).append("_").
                append(search).append("_").
                append(phonetic).append("_").
                append(langId).append(".jpg");
        String key = keyBuilder.toString();
        Uri uri = new Uri.Builder().scheme("http").authority("localhost:" +
                port).appendPath(key).build();
        resources.put(uri.getEncodedPath(), key.substring(0, key.length() - 4));
        return uri;
    }

    @Override
    public void run() {
		try {
			// accept blocks. When stopAll closes the socket, accept throws, and shutdown lets
			// queued handlers finish before the executor stops.
			while (true)
				executor.execute(new Handler(this, serverChannel.accept()));
		} catch (IOException ie) {
			executor.shutdown();
		}
    }

    public static class Handler implements Runnable
    {

        final ResourceServer server;
    
        public Handler(ResourceServer server, SocketChannel socketchannel)
        {
        	this.server = server;
            channel = socketchannel;
            // Each handler has its own decoder and encoder, because these charset objects hold
            // state and must not be shared between threads.
            Charset charset = Charset.forName("US-ASCII");
            decoder = charset.newDecoder();
            encoder = charset.newEncoder();
        }

        private void sendNotFound()
            throws IOException
        {

            int errCode = 404;
            // Sends the status line "HTTP/1.0 404 ERR" and a blank line, with no body.
            CharBuffer cbuf = CharBuffer.wrap((new StringBuilder()).append("HTTP/1.0 ").append(errCode).append(" ERR\n\n").toString());

            ByteBuffer bbuf = encoder.encode(cbuf);

            channel.write(bbuf);
        }

        @Override
        public void run()
        {
            String key = null;
            // Only the first read is parsed: every branch either breaks or sets key, and both end
            // the loop.
            ByteBuffer bbuf = ByteBuffer.allocate(1024);

    		label0:
    		try {
    			while (!(key != null || channel.read(bbuf) == -1)) {
    				bbuf.flip();
    				CharBuffer cbf = decoder.decode(bbuf);
    				// Only the first three characters are checked, so any other method gets a 404.
    				if (cbf.length() < 4 || !cbf.subSequence(0, 3).toString().equals("GET")) {
    					sendNotFound();
    					break;
    				} else {
    					// The path runs from index 4, after "GET ", to the next whitespace. "GET
    					// /1_2_a%20cat_0_3.jpg HTTP/1.0" yields "/1_2_a%20cat_0_3.jpg", the key
    					// that register stored.
    					int cc = 4;
    					while (cc < cbf.length() && !Character.isWhitespace(cbf.charAt(cc)))
    						cc++;

    					key = cbf.subSequence(4, cc).toString();
    					String uid = (String) server.resources.get(key);
    					if (uid != null) {

    						InputStream in = server.provider.openStream(uid);
    						if (in != null)
    						{
    							// Content-Length comes from in.available(), and Content-Type from
    							// provider.getName(). Header lines end in "\n" alone.
    							channel.write(encoder.encode(CharBuffer.wrap("HTTP/1.0 200 OK\n"
    									+ "Content-Length: "
    									+ in.available()
    									+ "\n"
    									+ "Content-Type: "
    									+ server.provider.getName() + "\n\n")));						

    							byte dt[] = new byte[8196];
    							int rCount = 0;
    							do {
    								rCount = in.read(dt);
    								// End of stream closes the resource and leaves the try block, skipping
    								// the 404 below. The finally block still closes the channel.
    								if (rCount == -1) {
    									in.close();
    									break label0;
    								}

    								channel.write(ByteBuffer.wrap(dt, 0, rCount));
    							} while (true);
    						}

    					}
    					// Reached for an unknown key or a null stream. Because key is already set,
    					// the loop then ends.
    					sendNotFound();
    				}
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    		} finally {
    			try {
    				// The connection is closed on every path, which marks the end of the response.
    				channel.close();
    			} catch (IOException ioe) {
    				ioe.printStackTrace();
    			}
    		}

        }

        private SocketChannel channel;
        private CharsetDecoder decoder;
        private CharsetEncoder encoder;
    }
}
