/*
 * No-argument callbacks signalling either a finished element upload or an error.
 */
package it.h3g.trecloud.trasferimento;

public interface OnElementUploadedListener {
	public void onElementUploaded();
	public void onError();
}
