/*
 * Static debug helpers: a shared debug flag and TAG gate logcat warnings, printToFile appends
 * lines to a TAG-named text file on external storage, and the heap helpers report memory in
 * megabytes.
 */
package com.peldatra.libreria.utilita;

import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

public class MyDebugger {
	/**
	 * Defaults to true; when false, print, showDir and logHeap stay silent, but printToFile still
	 * writes its file.
	 */
	private static boolean debug = true;
	/**
	 * TAG is both the logcat tag and the base name of the file printToFile writes, so setTAG
	 * changes both.
	 */
	private static String TAG = "mydebugger";
	
	public static void setTAG(String tAG) {
		TAG = tAG;
	}
	public static void print(final String message) {
		if (debug) {			
			Log.w(TAG, message);							
		}
	}
	/**
	 * prints a message to a debug file
	 * @param context
	 * @param message
	 * @return
	 */
	public static boolean printToFile(final Context context,final String message) {
		boolean success = true;
		final File dir = Environment.getExternalStorageDirectory();
		final File f = new File(dir.getAbsolutePath() + "/" + TAG + ".txt");

		try {
			MyDebugger.print(message);
			// Opening with append set to true keeps earlier lines, and each call adds one line
			// ending in a newline.
			final FileWriter fstream = new FileWriter(f, true);
			final BufferedWriter out = new BufferedWriter(fstream);
			out.write(message + "\n");
			// Close the output stream
			out.close();

		} catch (final Exception e) {// Catch exception if any
			e.printStackTrace();
			// Any exception while writing is printed and turned into a false return instead of
			// being thrown.
			success = false;
		}
		return success;
	}

	public static boolean isDebug() {
		return debug;
	}
	public static void setDebug(boolean debug) {
		MyDebugger.debug = debug;
	}
	public static long printVMBudget(final boolean visualizza){		
		// Integer division by 1048576 truncates to whole megabytes, so for example 5,500,000 bytes
		// gives 5.
		long usedMegs=Debug.getNativeHeapAllocatedSize() / 1048576L;		
		String usedMegsString = String.format(" - MEMORIA USATA: %d MB", usedMegs);		
		if(visualizza)print(usedMegsString);
		return usedMegs;
	}
	/**
	 * Prints the name after indent dashes and recurses into directories with four more, so a child
	 * of a root at indent 0 prints as ----name.
	 */
	public void showDir(final int indent, final File file) throws IOException {
		  if(debug){
			  for (int i = 0; i < indent; i++)
				  System.out.print('-');
		  	System.out.println(file.getName());
		  	if (file.isDirectory()) {
		  		final File[] files = file.listFiles();
		  		for (int i = 0; i < files.length; i++)
		  			showDir(indent + 4, files[i]);
		  	}	  	
		  }
	}	
	public static void logHeap(final Class<?> clazz){
		final Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1024*1024));
        final Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
        final Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
        final DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        if(debug){
        	Log.w(TAG, "debug. =================================");
        	Log.w(TAG, "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
        	// Each division is done on longs before the value is wrapped in a Double, so the two
        	// fraction digits always show .00.
        	Log.w(TAG, "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576))+"MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
        	Log.w(TAG, "debug. =================================");
        }
        // Garbage collection is requested twice even when debug is false.
        System.gc();
        System.gc();
	}
}
