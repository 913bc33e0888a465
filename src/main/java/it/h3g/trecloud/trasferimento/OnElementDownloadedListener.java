/*
 * No-argument callbacks signalling either a finished element download or an error.
 */
package it.h3g.trecloud.trasferimento;

public interface OnElementDownloadedListener {
	public void onElementDownloaded();
	public void onError();
}
