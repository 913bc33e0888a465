/*
 * Callback contract for a file download: one start call with the optional progress dialog, then
 * either the completion call or the error call.
 */
package com.peldatra.libreria.caching;

import com.peldatra.libreria.custom.caricamenti.CaricamentoProgressivoDialog;

/**
 * Progress of a file download, delivered on the UI thread. The dialog of onDownloadStarted may be
 * null when the download shows none.
 */
public interface OnFileDownloadedListener {
	public void onDownloadStarted(CaricamentoProgressivoDialog dialog);

	public void onFileDownloaded();

	public void onDownloadError();
}
