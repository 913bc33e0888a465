/*
 * writeTo places a counting filter between MultipartEntity and the connection stream. The count
 * lives in that filter, so each writeTo call starts again from zero.
 */
package com.peldatra.libreria.chiamate;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that tells its listener how many bytes have been written so far, the headers
 * and every part included.
 */
public class CustomMultiPartEntity extends MultipartEntity
{
	public static interface ProgressListener
	{
		void transferred(long num);
	}

	/**
	 * Called on whichever thread writes the entity. It is used without a null check, so it must
	 * not be null.
	 */
	private final ProgressListener listener;

	public CustomMultiPartEntity(final ProgressListener listener)
	{
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException
	{
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	/**
	 * Counts the bytes passing through and reports the running total after each write.
	 */
	private static class CountingOutputStream extends FilterOutputStream
	{
		private final ProgressListener listener;
		private long transferred = 0;

		CountingOutputStream(final OutputStream out, final ProgressListener listener)
		{
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(final byte[] b, final int off, final int len) throws IOException
		{
			// Forwards the whole range in one call instead of FilterOutputStream's byte-by-byte
			// loop, and adds len once. For example, three 4096-byte writes report 4096, 8192 and
			// 12288.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(final int b) throws IOException
		{
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
