/*
 * Base for the home screen's media sections: each subclass builds and resets its views for both
 * the local gallery and the cloud. getElementsPerRow picks a grid column count from the guessed
 * screen size and derives the cell size from it. It caches both in static fields on the first
 * call, so every subclass reuses those first values.
 */
package it.h3g.trecloud.media;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.peldatra.libreria.utilita.SystemInfo;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.WydeoActivity;
import it.h3g.trecloud.tipo.Cloud;
import it.h3g.trecloud.tipo.Galleria;

public abstract class Media
{
	protected static int PAD_TASTI = 1;
	protected static final int PADDING = 10;
	protected static int elementsPerRow = 0;
	public static int dimension = 0;
	
	protected int getElementsPerRow(WydeoActivity activity)
	{
		if(elementsPerRow == 0)
		{
			int screen = SystemInfo.getInstance().guessScreenSize(activity);
			// Size classes 0 to 3 map to 3 to 6 columns.
			switch (screen)
			{
				case 0:
				{
					elementsPerRow = 3;
					break;
				}
				case 1:
				{
					elementsPerRow = 4;
					break;
				}
				case 2:
				{
					elementsPerRow = 5;
					break;
				}
				case 3:
				{
					elementsPerRow = 6;
					break;
				}
			}
			// Cell width is the display width divided across the columns, less three pixels per
			// column: 480 px with 3 columns gives 160 − 9 = 151.
			dimension = ((activity.getWindowManager().getDefaultDisplay().getWidth())/elementsPerRow)-(elementsPerRow*3);
		}
		return elementsPerRow;
	}
	
	public abstract void costruisci(HomeActivity activity, Galleria tipo);
	public abstract void costruisci(HomeActivity activity, Cloud tipo);
	
	public abstract void resetta(HomeActivity activity, Galleria tipo);
	public abstract void resetta(HomeActivity activity, Cloud tipo);
	
	protected ImageView getImageView(Activity activity)
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, PAD_TASTI, 0, PAD_TASTI);
		lp.gravity = Gravity.CENTER;
		
		ImageView iv = new ImageView(activity);
		iv.setLayoutParams(lp);
		iv.setScaleType(ScaleType.FIT_CENTER);
		
		return iv;
	}
}
