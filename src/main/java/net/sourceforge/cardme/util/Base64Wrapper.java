package net.sourceforge.cardme.util;

/**
 * Static-only wrapper that picks the flags passed to Base64. It cannot be instantiated.
 */
public final class Base64Wrapper 
{
	
	/**
	 * Private constructor.
	 */
	private Base64Wrapper()
	{
	}
	
	/**
	 * Simply encode the byte buffer with no compression options.
	 * 
	 * @param buffer the buffer to encode.
	 * @return Encoded buffer as a string.
	 */
	public static String encode(final byte[] buffer)
	{
		return encode(buffer, OPTIONS.NO_COMPRESSION);
	}
	
	/**
	 * Encode the buffer of byte values based on the specified options.
	 * 
	 * @param buffer the buffer of bytes to encode.
	 * @param options options ie GZip compression, etc.
	 * @return the encode byte buffer as a string.
	 */
	public static String encode(final byte[] buffer, final OPTIONS options)
	{
		String encoded = null;
		
		// A null options value makes this switch throw NullPointerException.
		switch(options)
		{
			case NO_COMPRESSION:
				encoded = Base64.encodeBytes(buffer, Base64.NO_OPTIONS);
				break;
			
			case GZIP_COMPRESSION:
				encoded = Base64.encodeBytes(buffer, Base64.GZIP);
				break;
				
			// This is unreachable with the two current constants. Any constant added later encodes
			// without compression.
			default:
				encoded = Base64.encodeBytes(buffer, Base64.NO_OPTIONS);
				break;
		}
		
		return encoded;
	}
	
	/**
	 * Decode our 64Base encoded string.
	 * 
	 * @param string the string to decode.
	 * @return the byte buffer of decoded data.
	 */
	public static byte[] decode(final String string)
	{
		return Base64.decode(string, Base64.NO_OPTIONS);
	}
	
	/**
	 * Byte buffer encoding options.
	 *
	 */
	public static enum OPTIONS
	{
		
		/**
		 * Use the GZip compression while encoding.
		 */
		GZIP_COMPRESSION,
		
		/**
		 * No extra options, just perform a Base64 encode.
		 */
		NO_COMPRESSION
	}
}
