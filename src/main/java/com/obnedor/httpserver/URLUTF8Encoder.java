package com.obnedor.httpserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes the UTF-8 bytes of a String for a query string; a space becomes '+'.
 */
public class URLUTF8Encoder
{
	public URLUTF8Encoder()
	{
	}

	public static String encode(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
