package com.obnedor.httpserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reverse of Base64Encoder: decodes standard Base64 and reads the bytes as UTF-8.
 */
public class Base64Decoder
{
	private String input;

	public Base64Decoder(String input)
	{
		this.input = input;
	}

	public String processString() throws Base64FormatException
	{
		try {
			return new String(Base64.getDecoder().decode(input), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException iae) {
			throw new Base64FormatException(iae.getMessage());
		}
	}
}
