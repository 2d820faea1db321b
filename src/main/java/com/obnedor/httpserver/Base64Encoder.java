package com.obnedor.httpserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a String (as UTF-8) in standard Base64, with padding and no line breaks.
 */
public class Base64Encoder
{
	private String input;

	public Base64Encoder(String input)
	{
		this.input = input;
	}

	public String processString()
	{
		return Base64.getEncoder().encodeToString(input.getBytes(StandardCharsets.UTF_8));
	}
}
