/*
 * Builds a GET URL from a base address and ordered query parameters, and offers an uppercase hex
 * MD5 helper. addParam stores the parameters, and getUrl appends them after a question mark,
 * URL-encoded as UTF-8.
 */
package com.evrivo.sound.slovosound;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Администрирование параметров запроса
 */
public class Request {
	
	private static boolean debugEnabled = false;
    private String baseUrl;
    
    /**
     * Keeps insertion order, so parameters appear in the URL in the order they were added. Adding
     * a key again replaces its value but keeps its first position.
     */
    private LinkedHashMap params = new LinkedHashMap();
    /**
     * Never changed from 0, so getUrl always appends the query.
     */
    private int method = 0;
    

    private Request() {
    }
    
    public Request(String url) {
    	this.baseUrl = url;
    }
    
    /**
     * Формирование параметра хэша
     */
    
    public static String md5Hex(String str) {
        // Digests the string's bytes in the default charset and writes each byte as two uppercase
        // hex digits, high nibble first. Byte 167 gives 167/16=10 ('A') and 167%16=7 ('7'), for 32
        // characters in all.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes());
            char[] chars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
            String result = "";
            for (int i = 0; i < digest.length; i++) {
                    result += chars[(digest[i] & 0xFF) / 16]; 
                    result += chars[(digest[i] & 0xFF) % 16]; 
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new Error("Missing MD5 Algorithm", e);
        }
    }
    
    /**
     * Формейтирование параметров
     */
    
    private String buildQuery() {
        // Joins key=value pairs with '&', with both sides form-encoded so a space becomes '+'.
        // Example: a="x y" and b="1" give "a=x+y&b=1". With no params the result is empty, and the
        // URL ends in a bare '?'.
        StringBuilder url = new StringBuilder();
        boolean first = true;
        Iterator iterator = params.entrySet().iterator();
        while(iterator.hasNext()) {
        	Map.Entry entry = (Map.Entry)iterator.next();
            try {
                if (first) {
                	 first = false;
                } 
                else { 
                	url.append("&");
                }
                url	.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"))
                	.append("=") 
                	.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new Error("Unsupported Encoding Exception", e);
            }
        }
        return url.toString();
    }
    
    public final String getUrl() {
        String url = baseUrl;
        if (method == 0) {
            url +="?" + buildQuery();
        }
        return url;
    }
    
    public final void addParam(String key, String value) {
    	params.put(key, value);
    }
    
    @Override
    public String toString() {
    	return getUrl();
    }
}
