/*
 * Supplies a named source that opens input streams by path.
 */
package com.evrivo.core;

import java.io.InputStream;

public interface IResourceProvider {

	public String getName();
	public InputStream openStream(String path);
	
}
