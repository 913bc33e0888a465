package net.sourceforge.raldario.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 codec used by Base64Wrapper. The encoder can gzip the bytes first; the decoder gunzips
 * whatever starts with the gzip magic number, so a gzipped encoding decodes to the original.
 */
public class Base64
{
	/** Option bit: gzip the bytes before encoding (0 = no options) */
	private static final int GZIP = 2;

	private Base64()
	{
	}

	/**
	 * @param source the bytes to encode
	 * @param options 0, or 2 to gzip first
	 * @return the Base64 text
	 */
	public static String encodeBytes(final byte[] source, final int options)
	{
		byte[] dati = source;
		if ((options & GZIP) != 0)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(baos);
				gzip.write(source);
				gzip.close();
				dati = baos.toByteArray();
			}
			catch (IOException e)
			{
				// A stream in memory does not fail; should it, the bytes are encoded as they are.
				dati = source;
			}
		}
		return java.util.Base64.getEncoder().encodeToString(dati);
	}

	/**
	 * @param s the Base64 text (line breaks and spaces are ignored)
	 * @param options unused: gzipped data is recognised by its magic number
	 * @return the decoded bytes
	 */
	public static byte[] decode(final String s, final int options)
	{
		byte[] dati = java.util.Base64.getMimeDecoder().decode(s);
		if ((dati.length > 1) && ((dati[0] & 0xff) == 0x1f) && ((dati[1] & 0xff) == 0x8b))
		{
			try
			{
				GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(dati));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = gzip.read(buffer)) != -1)
					baos.write(buffer, 0, len);
				gzip.close();
				dati = baos.toByteArray();
			}
			catch (IOException e)
			{
				// Not gzip after all: the bytes stay as decoded.
			}
		}
		return dati;
	}
}
