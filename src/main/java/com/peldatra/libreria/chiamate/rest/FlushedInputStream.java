/*
 * Wrapper whose only change is skip; reads and every other call pass straight to the inner stream.
 */
package com.peldatra.libreria.chiamate.rest;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pass-through stream whose skip goes on until n bytes are skipped or the stream ends, so that
 * BitmapFactory can decode slow network streams.
 */
public class FlushedInputStream extends FilterInputStream
{
	public FlushedInputStream(final InputStream inputStream)
	{
		super(inputStream);
	}

	/**
	 * When the inner skip moves nothing, one byte is read to tell the end of the stream from a
	 * stall.
	 */
	@Override
	public long skip(final long n) throws IOException
	{
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < n)
		{
			// Asks only for what is still missing. For example, with n=100 and 60 already skipped,
			// it asks for 40.
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			if (bytesSkipped == 0L)
			{
				// This filter's read() takes a byte from the inner stream, so that byte counts as
				// skipped. A result of -1 means the end, and the loop stops short of n.
				final int b = read();
				if (b < 0)
				{
					break; // fine dello stream
				}
				else
				{
					bytesSkipped = 1;
				}
			}
			totalBytesSkipped += bytesSkipped;
		}
		return totalBytesSkipped;
	}
}
