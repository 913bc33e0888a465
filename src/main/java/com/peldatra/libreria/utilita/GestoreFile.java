/*
 * Whole-file text I/O. scriviFile truncates a file and rewrites it with the UTF-8 bytes of a
 * string; leggiFile reads every byte back into memory and decodes them as UTF-8.
 */
package com.peldatra.libreria.utilita;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads whole text files in UTF-8.
 */
public class GestoreFile {
	private static GestoreFile instance;
	private GestoreFile(){
		
	}
	public static GestoreFile getInstance(){
		if(instance==null)
			instance=new GestoreFile();
		return instance;
	}
	/**
	 * Replaces the content of f with testo.
	 */
	public void scriviFile(File f, String testo) throws IOException {
		// false opens the file for overwrite, so a shorter text leaves none of the old content
		// behind. Write errors reach the caller.
		final OutputStream out = new FileOutputStream(f, false);
		try{
			out.write(testo.getBytes("UTF-8"));
			out.flush();
		}finally{
			out.close();
		}
	}
	/**
	 * Returns the whole content of f, or "" when it cannot be read.
	 */
	public String leggiFile(File f){
		try{
			final InputStream in = new FileInputStream(f);
			try{
				final ByteArrayOutputStream testo = new ByteArrayOutputStream();
				final byte[] buffer = new byte[4096];
				int letti;
				// Reads 4096 bytes at a time until -1. The bytes are joined before decoding, so a
				// multibyte character split across two buffers still decodes.
				while((letti = in.read(buffer)) != -1)
					testo.write(buffer, 0, letti);
				return testo.toString("UTF-8");
			}finally{
				in.close();
			}
		}catch(final Exception e){
			e.printStackTrace();
			return "";
		}
	}
}
