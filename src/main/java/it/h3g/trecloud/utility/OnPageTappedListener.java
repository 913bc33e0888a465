/*
 * Callback interface that passes the index of a tapped page to its listener.
 */
package it.h3g.trecloud.utility;

public interface OnPageTappedListener {
	public void onPageTapped(int page);
}
