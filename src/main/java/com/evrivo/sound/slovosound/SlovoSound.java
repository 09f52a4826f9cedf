/*
 * Downloads sound data over HTTP for a Request and reports it asynchronously. send starts a
 * ResponseTask, whose background thread calls fetch. fetch issues a GET with 5-second connect and
 * read timeouts. It returns the body bytes for HTTP 200 with non-zero content length, and
 * otherwise an error value read from the XML body.
 */
package com.evrivo.sound.slovosound;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Отправка запросов на сервер
 */
public class SlovoSound {
	
	private static SlovoSound instance;
	
	public static SlovoSound getInstance() {
        // Creates the instance on the first call, and every later call returns that same object.
        if (instance == null) {instance =  new SlovoSound();};
        return instance;
      }
	
	 /**
	  * Returns null only for a null request. Otherwise it returns a response object, with isError
	  * set on any failure, since every exception is caught here.
	  */
	 SlovoResponse fetch(Request request) {
        SlovoResponse result = new SlovoResponse(this);
        if (request == null) {
			return null;
        }
        else{
			InputStream is = null;
			HttpEntity entity = null;
	        HttpClient httpClient = new DefaultHttpClient();
	        try {
	            HttpGet httpGet = new HttpGet(request.getUrl());
	            HttpParams params = httpClient.getParams();
	            HttpConnectionParams.setSoTimeout(params, 5000);
	            HttpConnectionParams.setConnectionTimeout(params, 5000);
	            HttpResponse httpResponse = httpClient.execute(httpGet);
	            entity = httpResponse.getEntity();
	            int status = httpResponse.getStatusLine().getStatusCode();
	            is = entity.getContent();
	            // An unknown content length (-1) still counts as a body, and only an explicit 0 is
	            // treated as an error. Non-200 statuses go to the XML error parser.
	            if (status == HttpStatus.SC_OK && entity.getContentLength() != 0) {
	                result.body = readBytes(is);
	            } else {
	            	result.body = parseError(is);
	            	result.isError = true;
	            }
	        } catch (Exception e) {
	        	// If the failure came before the stream was opened, is is still null and the error
	        	// value becomes 0.
	        	result.body = parseError(is);
	        	result.isError = true;
	        } finally {
	        	try {
	        		// Close errors are swallowed so that cleanup never replaces the result already
	        		// built.
	        		if (is != null) is.close();
	        		if (entity != null) entity.consumeContent();
	        	} catch(IOException e) {}
	        	// Each fetch has its own client: its connections are closed with it.
	        	httpClient.getConnectionManager().shutdown();
	        }
        }
        return result;
	}

    /**
     * Returns the text of the first non-empty "error" element,
     * 0 when there is no stream and 1 when no such text is found.
     */
    private static Object parseError(InputStream is) {
    	if (is == null) {
    		return 0;
    	}
    	try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringComments(true);
			dbf.setIgnoringElementContentWhitespace(true);
			try {
				// External entities are switched off where the parser supports it. If a feature is
				// unsupported, parsing goes on without it.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			
			NodeList nodeList = doc.getElementsByTagName("error");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String text = null;
				
				// Only the first child's value is read, and it is returned even if it trims to
				// empty. Elements with no children are skipped. A parse failure, or a first child
				// with no value, ends the search with 1.
				if (node.hasChildNodes()) {
					text = node.getChildNodes().item(0).getNodeValue().trim();
				}
				if (text != null) {
					return text;
				}
			}
    	} catch (Exception e) {}
    	return 1;
    }

    /**
     * Метод преобразует входящий поток данных интерент сервера
     * в байтовый массив.
     */
    private static byte[] readBytes(InputStream is) throws IOException {
        // Reads in 8 KB chunks until end of stream and returns every byte. The caller's stream
        // stays open, and fetch closes it in its finally block.
        InputStream bufInputStream = new BufferedInputStream(is);
        ByteArrayOutputStream bufOutputStream = new ByteArrayOutputStream();
        try {
                byte[] buffer = new byte[8192]; //8Ks
                while(true) {
                    final int count = bufInputStream.read(buffer,0, buffer.length);
                    if (count == -1) {
                        return bufOutputStream.toByteArray();
                    }
                    bufOutputStream.write(buffer,0, count);
                }
        } finally {
            bufOutputStream.close();
        }
    }

	public final void send(RequestSound sound, Handler handler) {
		// Each call starts a new ResponseTask. AsyncTask.execute has to be called on the main
		// thread.
		new ResponseTask(this, handler).execute(sound);		
	}
}
