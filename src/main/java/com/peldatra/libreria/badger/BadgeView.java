/*
 * Wraps an existing view so a small label can sit over its corner. All the work happens once, in
 * the constructor; after that, show and hide only switch visibility between VISIBLE and GONE.
 */
package com.peldatra.libreria.badger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red label over the top-right corner of target. The target is moved into a FrameLayout
 * that takes its place and its LayoutParams in the parent, so the layout around it does not
 * change. The badge starts hidden.
 */
public class BadgeView extends TextView
{
	public BadgeView(final Context context, final View target)
	{
		super(context);
		// Sizes given in dp are scaled by density. For example, at density 2 the corner radius is
		// 16 px and the side padding is 10 px.
		final float densita = context.getResources().getDisplayMetrics().density;

		final GradientDrawable sfondo = new GradientDrawable();
		sfondo.setColor(Color.RED);
		sfondo.setCornerRadius(8 * densita);
		setBackgroundDrawable(sfondo);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * densita), 0, (int) (5 * densita), 0);
		setVisibility(View.GONE);

		// target must already have a ViewGroup parent. Its index and LayoutParams are read before
		// removeView, because both are lost once it is detached.
		final ViewGroup parent = (ViewGroup) target.getParent();
		final int indice = parent.indexOfChild(target);
		final ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);

		final FrameLayout contenitore = new FrameLayout(context);
		// target gets fresh WRAP_CONTENT params inside the frame, and its old params go to the
		// frame instead. The parent therefore sizes the frame as it used to size target.
		contenitore.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contenitore.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		parent.addView(contenitore, indice, params);
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		setVisibility(View.GONE);
	}
}
