/*
 * Builds its whole layout in code in the constructor: a vertical LinearLayout holding the title
 * and a determinate bar. Setters restyle those views. cancel records the user's cancellation in a
 * flag that isCaricamentoAnnullato reports, so a download can stop itself; dismiss leaves the flag
 * false.
 */
package com.peldatra.libreria.custom.caricamenti;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Download dialog: a title above a 0-100 progress bar. The views exist from the constructor, so
 * the setters work before show() and on a dialog never shown. Back cancels it, a touch outside
 * does not.
 */
public class CaricamentoProgressivoDialog extends Dialog
{
	private LinearLayout sfondo;
	private TextView titolo;
	private ProgressBar barra;
	private boolean caricamentoAnnullato = false;

	public CaricamentoProgressivoDialog(final Context context)
	{
		super(context);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 12 dp in pixels, used as padding on every side and as the gap under the title; at
		// density 1.5 it is 18 px.
		final int margine = (int) (12 * context.getResources().getDisplayMetrics().density);

		sfondo = new LinearLayout(context);
		sfondo.setOrientation(LinearLayout.VERTICAL);
		sfondo.setPadding(margine, margine, margine, margine);

		titolo = new TextView(context);
		titolo.setPadding(0, 0, 0, margine);
		sfondo.addView(titolo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The third argument selects the horizontal bar style, which the plain ProgressBar
		// constructor would not give.
		barra = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		barra.setIndeterminate(false);
		barra.setMax(100);
		sfondo.addView(barra, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(sfondo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public void setCustomBackgroundResource(final int resId)
	{
		sfondo.setBackgroundResource(resId);
	}

	public void setCustomTitle(final String text)
	{
		titolo.setText(text);
	}

	public void setCustomTitleColor(final int color)
	{
		titolo.setTextColor(color);
	}

	public void setCustomBackgroundBarDrawable(final Drawable d)
	{
		barra.setProgressDrawable(d);
	}

	/**
	 * percent goes from 0 to 100.
	 */
	public void setProgress(final int percent)
	{
		barra.setProgress(percent);
	}

	@Override
	public void cancel()
	{
		// The flag is set first and then super.cancel runs, so any cancel listener already reads
		// true.
		caricamentoAnnullato = true;
		super.cancel();
	}

	public boolean isCaricamentoAnnullato()
	{
		return caricamentoAnnullato;
	}
}
