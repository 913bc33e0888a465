/*
 * Full-screen photo pager whose header and two footer bars slide away two seconds after being
 * shown and slide back in when a photo is tapped. Subclasses choose the photo list and build the
 * adapter in settaAdapter. They bind the current photo's title and buttons in settaPagina, which
 * runs on every page selection. The list defaults to the shared local photos, and a subclass may
 * replace it before init builds the adapter. The activity is itself the Runnable that handler runs
 * to hide the bars.
 */
package it.h3g.trecloud.media.foto;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import it.h3g.trecloud.R;
import it.h3g.trecloud.WydeoActivity;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;
import it.h3g.trecloud.utility.OnPageTappedListener;

import java.util.LinkedList;

public abstract class FotoActivity extends WydeoActivity implements Runnable {
	protected FotoAdapter adapter;

	protected ViewPager pager;
	protected TextView nome;
	protected ImageView tastoSx;
	protected ImageView tastoDx;
	protected ImageView tastoCx;
	protected View header;
	protected View footer1;
	protected View footer2;

	/**
	 * Milliseconds the bars stay up after each compari call before run hides them.
	 */
	protected static final int DELAY = 2000;

	protected LinkedList<Oggetto> oggetti = Controller.getInstance().fotoLocali;
	protected Handler handler = new Handler();

	@Override
	protected int setLayout() {
		return R.layout.foto_activity;
	}

	@Override
	protected void init() {
		nome = (TextView) findViewById(R.id.foto_nome);
		tastoSx = (ImageView) findViewById(R.id.foto_tasto_sx);
		tastoDx = (ImageView) findViewById(R.id.foto_tasto_dx);
		tastoCx = (ImageView) findViewById(R.id.foto_tasto_cx);
		header = findViewById(R.id.foto_header);
		footer1 = findViewById(R.id.foto_footer);
		footer2 = findViewById(R.id.foto_footer_2);

		pager = (ViewPager) findViewById(R.id.foto_pager);

		// The adapter must exist before initListener, because that method attaches the tap
		// listener to it.
		settaAdapter();
	}

	@Override
	protected void initListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				settaPagina(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		adapter.setOnPageTappedListener(new OnPageTappedListener() {

			@Override
			public void onPageTapped(int position) {
				// Cancels the pending hide so the hide timer restarts from this tap.
				handler.removeCallbacks(FotoActivity.this);
				compari(false);
			}
		});
	}

	@Override
	protected void concludiCreazione() {
		// The launching intent must carry extras; a missing POSITION key reads as 0.
		int posizione = getIntent().getExtras().getInt(Id.POSITION);

		pager.setCurrentItem(posizione);

		pager.setOffscreenPageLimit(0);
		// setCurrentItem raises no page selection when the item does not change, as with position
		// 0, so the first photo is bound here directly.
		settaPagina(posizione);

		// true forces the slide-in even though the bars start visible, and it arms the first hide.
		compari(true);
	}

	protected abstract void settaAdapter();

	protected abstract void settaPagina(int posizione);

	protected void scompari() {
		// Only bars that are showing are animated out, so repeated hide calls do nothing once
		// footer1 is gone.
		if (footer1.getVisibility() == View.VISIBLE) {
			Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_up_out);
			Animation b = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);

			// Both animations share this listener, so the bars are set to GONE when either
			// animation ends.
			Animation.AnimationListener listener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					footer1.setVisibility(View.GONE);
					footer2.setVisibility(View.GONE);
					header.setVisibility(View.GONE);
				}
			};

			b.setAnimationListener(listener);
			a.setAnimationListener(listener);

			footer1.startAnimation(b);
			footer2.startAnimation(b);
			header.startAnimation(a);
		}
	}

	protected void compari(boolean ever) {
		// Without ever, the bars animate in only when hidden, but a hide is posted either way: a
		// tap at 0 ms keeps them up until 2000 ms.
		if (footer1.getVisibility() == View.GONE || ever) {
			Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
			Animation b = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);

			footer1.setVisibility(View.VISIBLE);
			footer2.setVisibility(View.VISIBLE);
			header.setVisibility(View.VISIBLE);

			footer1.startAnimation(a);
			footer2.startAnimation(a);
			header.startAnimation(b);
		}

		handler.postDelayed(this, DELAY);
	}

	@Override
	public void run() {
		scompari();
	}

}
