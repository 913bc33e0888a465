/*
 * Callbacks for an image download: the decoded bitmap on success, otherwise the failure call.
 */
package com.peldatra.libreria.caching;

import android.graphics.Bitmap;

/**
 * Result of an image download, delivered on the UI thread.
 */
public interface OnImageDownloadedListener {
	public void onImageDownloaded(Bitmap image);

	public void onImageNotDownloaded();
}
