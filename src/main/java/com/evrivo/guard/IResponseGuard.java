/*
 * Parses a guard answer from an XML pull parser and returns the filled-in result.
 */
package com.evrivo.guard;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface IResponseGuard {

	IResponseGuard parse(XmlPullParser parser) throws IOException, XmlPullParserException;

}
