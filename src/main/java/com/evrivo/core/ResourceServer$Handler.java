package com.evrivo.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Serves one connection: it reads one request, sends one resource or a 404, and always closes the
 * channel.
 */
public class ResourceServer$Handler implements Runnable
{

    final ResourceServer server;
    
    public ResourceServer$Handler(ResourceServer server, SocketChannel socketchannel)
    {
    	this.server = server;
        channel = socketchannel;
        // Decoders from newDecoder report bad input. Non-ASCII request bytes therefore throw, and
        // the channel is closed without a reply.
        Charset charset = Charset.forName("US-ASCII");
        decoder = charset.newDecoder();
        encoder = charset.newEncoder();
    }

    private void sendNotFound()
        throws IOException
    {

        int errCode = 404;
        CharBuffer cbuf = CharBuffer.wrap((new StringBuilder()).append("HTTP/1.0 ").append(errCode).append(" ERR\n\n").toString());

        ByteBuffer bbuf = encoder.encode(cbuf);

        channel.write(bbuf);
    }

    @Override
    public void run()
    {
        String key = null;
        ByteBuffer bbuf = ByteBuffer.allocate(1024);

		label0:
		try {
			// Only the first read, up to 1024 bytes, is parsed. Setting key on the first pass ends
			// the loop, so the request line must arrive in that read.
			while (!(key != null || channel.read(bbuf) == -1)) {
				bbuf.flip();
				CharBuffer cbf = decoder.decode(bbuf);
				// Any request that does not start with "GET" gets a 404.
				if (cbf.length() < 4 || !cbf.subSequence(0, 3).toString().equals("GET")) {
					sendNotFound();
					break;
				} else {
					// The path starts after "GET " and runs to the next whitespace, e.g. "GET
					// /1_2_cat_0_3.jpg HTTP/1.1" gives "/1_2_cat_0_3.jpg".
					int cc = 4;
					while (cc < cbf.length() && !Character.isWhitespace(cbf.charAt(cc)))
						cc++;

					key = cbf.subSequence(4, cc).toString();
					String uid = (String) server.resources.get(key);
					if (uid != null) {

						InputStream in = server.provider.openStream(uid);
						if (in != null)
						{
							// Content-Length is taken from in.available() at this moment.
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
					// Reached when the key is unregistered or the provider returns no stream.
					sendNotFound();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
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
