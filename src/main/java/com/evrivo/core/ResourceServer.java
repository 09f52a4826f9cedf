package com.evrivo.core;

import android.net.Uri;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local HTTP server, one per provider. It serves only keys added through register.
 */
public class ResourceServer implements Runnable {

    final IResourceProvider provider;

    private static HashMap servers;
    /**
     * All servers share this counter, so ports are handed out one after another from 4000.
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

            // Retries on the next port until a bind succeeds. There is no upper limit on attempts.
            while (true) {
                try {
                    server.serverChannel = ServerSocketChannel.open();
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

            Thread serverThread = new Thread(server);
            serverThread.start();
        }

        return server;
    }

    /**
     * Closes every listening socket and forgets all servers. basePort steps back by only one and
     * never drops below 4000.
     */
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

            basePort--;
            if (basePort < 4000) {
                basePort = 4000;
            }
        }
    }

    /**
     * Synchronized so that two servers being created at once cannot get the same port.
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

    /**
     * Accepts connections until the socket is closed. The resulting IOException shuts down the
     * executor. With a single thread, requests are served one at a time.
     */
    @Override
    public void run() {
		try {
			while (true)
				executor.execute(new ResourceServer$Handler(this, serverChannel.accept()));
		} catch (IOException ie) {
			executor.shutdown();
		}
    }
}
