package com.calreto.iap.util;

/**
 * Standard-alphabet Base64, handed on to java.util.Base64. Decoding skips whitespace (keys are
 * often pasted with line breaks) and rejects anything else outside the alphabet.
 */
public class Base64
{
	public static String encode(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(byte[] source) throws Base64DecoderException
	{
		if( source == null )
			throw new Base64DecoderException("null input");
		// ISO-8859-1 maps each byte to one char, so no byte is changed before decoding.
		return decode(new String(source, java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	public static byte[] decode(String s) throws Base64DecoderException
	{
		if( s == null )
			throw new Base64DecoderException("null input");
		try
		{
			// All whitespace is removed first, so keys split over several lines still decode.
			return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		}
		catch( IllegalArgumentException e )
		{
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
