/*
 * Gives a ViewPager its page count from the photo list, held by reference. destroyItem takes each
 * discarded page out of the pager. isViewFromObject compares by identity, so a subclass's
 * instantiateItem must return the very view it adds.
 */
package it.h3g.trecloud.media.foto;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.OnPageTappedListener;

import java.util.LinkedList;

/**
 * Base of the photo pagers: one page per photo of the list; the subclasses build each page.
 */
public abstract class FotoAdapter extends PagerAdapter {

	protected Activity activity;
	protected LinkedList<Oggetto> foto;
	/**
	 * Stays null until setOnPageTappedListener is called.
	 */
	protected OnPageTappedListener onPageTappedListener;

	public FotoAdapter(Activity activity, LinkedList<Oggetto> foto) {
		this.activity = activity;
		this.foto = foto;
	}

	public void setOnPageTappedListener(OnPageTappedListener onPageTappedListener) {
		this.onPageTappedListener = onPageTappedListener;
	}

	@Override
	public int getCount() {
		return foto.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself serves as the key object.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Every page is rebuilt after the list changes, so a removed photo leaves the pager.
	 */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
		// rather than keeping pages at their old positions.
		return POSITION_NONE;
	}
}
