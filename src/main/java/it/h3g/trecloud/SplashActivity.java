/*
 * Shows the splash screen, sets up app-wide services, then runs a chain of calls before opening
 * the next screen. init creates the media and cache folders, configures the shared ImageLoader and
 * stores preference defaults; concludiCreazione schedules run after SPLASH_TIME. run reads local
 * VCF contacts and calls ottieniConfig, which leads to ottieniDati when a login name is stored, or
 * else straight to avvioSenzaUtente; ottieniDati also ends there. avvioSenzaUtente loads local
 * data, then guessNextStep opens Home or Login and closes this screen.
 */
package it.h3g.trecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peldatra.libreria.chiamate.ChiamataRestGet;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.GestoreFile;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.chiamate.ChiamataDatiCloud;
import it.h3g.trecloud.chiamate.ChiamataDatiLocali;
import it.h3g.trecloud.chiamate.ChiamataVcfLocali;
import it.h3g.trecloud.utility.ConfigParser;
import it.h3g.trecloud.utility.Id;

import java.io.File;

////////////////////////////
//////// SPLASH ACTIVITY
////////////////////////////
public class SplashActivity extends WydeoActivity implements Runnable {

	@Override
	protected int setLayout() {
		return R.layout.splash_activity;
	}

	@Override
	protected void init() {
		MyDebugger.setDebug(false);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.onStartSession(this, Id.KEY_FLURRY);
		FlurryAgent.logEvent("Applicazione Avviata.");
		// Each media folder is one app-named subfolder of the shared Pictures, Movies or Music
		// folder; the result of mkdir is not checked, so a folder that already exists is left as
		// it is.
		IMAGE_DIR = new File(Environment.getExternalStorageDirectory() + "/"
				+ Environment.DIRECTORY_PICTURES + "/"
				+ getString(R.string.app_name));
		IMAGE_DIR.mkdir();
		VIDEO_DIR = new File(Environment.getExternalStorageDirectory() + "/"
				+ Environment.DIRECTORY_MOVIES + "/"
				+ getString(R.string.app_name));
		VIDEO_DIR.mkdir();
		MUSIC_DIR = new File(Environment.getExternalStorageDirectory() + "/"
				+ Environment.DIRECTORY_MUSIC + "/"
				+ getString(R.string.app_name));
		MUSIC_DIR.mkdir();
		// The image cache sits in a dot-named folder at the root of external storage, not in the
		// app's own cache dir.
		File CACHE_DIR = new File(Environment.getExternalStorageDirectory()
				+ "/.trecloud_cache");
		CACHE_DIR.mkdir();
		// Up to 5 loader threads at priority 4; the memory cache is capped at 2 * 1000 * 1000 =
		// 2,000,000 bytes and evicts by use frequency; the disc cache is capped at 100 * 1024 *
		// 1024 = 104,857,600 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(5).threadPriority(
						4).memoryCache(
								new UsingFreqLimitedMemoryCache(
										2 * 1000 * 1000))
								.discCache(
										new TotalSizeLimitedDiscCache(CACHE_DIR,
												100 * 1024 * 1024)) // 100 Mb
								.defaultDisplayImageOptions(
										DisplayImageOptions.createSimple())
								.build();
		ImageLoader.getInstance().init(config);
		SharedPreferences sharedPreferences = getSharedPreferences(
				Id.MYPREF, MODE_PRIVATE);
		// Each default is written only when its key is absent, so a value the user has switched
		// off survives later startups.
		if (!sharedPreferences.contains(Id.TREG))
			ConservaDati.getInstance(Id.MYPREF).saveBoolean(this, Id.TREG,
					true);
		if (!sharedPreferences.contains(Id.UPLOAD_AUTOMATICO))
			ConservaDati.getInstance(Id.MYPREF).saveBoolean(this,
					Id.UPLOAD_AUTOMATICO, true);
	}

	@Override
	protected void initListener() {

	}

	/**
	 * Kept in a field so onDestroy can remove the pending run callback.
	 */
	private Handler handler;

	@Override
	protected void concludiCreazione() {
		handler = new Handler();
		// run is posted to a Handler made on the main thread, so it and the calls it starts begin
		// there after the delay.
		handler.postDelayed(this, SPLASH_TIME);
	}

	// A user who leaves the splash screen (Back) before SPLASH_TIME goes to no next screen.
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(this);
		super.onDestroy();
	}

	/**
	 * Splash delay in milliseconds: 3000 ms is three seconds.
	 */
	private static final int SPLASH_TIME = 3000;

	/**
	 * Final step before leaving the splash, reached with or without a login; it moves on only in
	 * onPostCall, after the local data call.
	 */
	private void avvioSenzaUtente() {
		MyDebugger
				.print("USERNAME E PASSWORD NON TROVATI , FACCIO CHIAMATA DATI LOCALI");
		OnCallListener ocl = new OnCallListener() {

			@Override
			public boolean onCallDone(String result) {
				return false;
			}

			@Override
			public void onPreCall(Caricamento caricamento) {
				// Dismissing the Caricamento that the call hands over keeps the splash layout in
				// view while the call runs.
				caricamento.dismiss();
			}

			@Override
			public void onPostCall() {
				guessNextStep();
			}
		};
		ChiamataDatiLocali cd = new ChiamataDatiLocali(this);
		cd.setOnCallListener(ocl);
		cd.execute();
	}

	/**
	 * Reached only when a login name is stored; success and error both continue to
	 * avvioSenzaUtente, so leaving the splash does not depend on the cloud data.
	 */
	private void ottieniDati() {
		MyDebugger.print("OTTIENI DATI");
		OnCallListener ocl = new OnCallListener() {

			@Override
			public boolean onCallDone(String result) {
				return false;
			}

			@Override
			public void onPreCall(Caricamento caricamento) {
				caricamento.dismiss();
			}

			@Override
			public void onPostCall() {
				avvioSenzaUtente();
			}

			@Override
			public void onError() {
				avvioSenzaUtente();
				super.onError();
			}

		};
		ChiamataDatiCloud cd = new ChiamataDatiCloud(this);
		cd.setOnCallListener(ocl);
		cd.execute();
	}

	/**
	 * A fresh config is parsed and cached in config.xml; with no network the cached copy is used
	 * instead, and with no cached copy the first start cannot go on.
	 */
	private void ottieniConfig() {
		MyDebugger.print("OTTIENI CONFIG");
		try {
			final File config = new File(getCacheDir() + "/config.xml");
			ChiamataRestGet crg_config = new ChiamataRestGet(this,
					Id.URL_MAIN_CONFIG);
			crg_config.setOnCallListener(new OnCallListener() {
				@Override
				public void onPreCall(Caricamento caricamento) {
					caricamento.dismiss();
				}

				@Override
				public void onPostCall() {
					// A non-empty stored login name chooses the cloud path; an empty one goes
					// straight to local data.
					if (ConservaDati.getInstance(Id.MYPREF).loadString(
							SplashActivity.this, Id.LOGIN_NOME).length() > 0) {
						MyDebugger
								.print("TROVATI USERNAME E PASSWORD, CARICO LA HOME");
						ottieniDati();
					} else {
						MyDebugger
								.print("NON TROVATI USERNAME E PASSWORD, PRENDO I DATI LOCALI");
						avvioSenzaUtente();
					}
				}

				@Override
				public boolean onCallDone(String result) {
					ConfigParser parser = new ConfigParser();
					parser.parsaLinks(SplashActivity.this, result);
					try {
						// The cached copy is what onError falls back to; a failed write is
						// ignored, so startup goes on but a later offline start may find no copy.
						GestoreFile.getInstance().scriviFile(config, result);
					} catch (Exception e) {
					}
					return false;
				}

				@Override
				public void onError() {
					if (config.exists()) {
						ConfigParser parser = new ConfigParser();
						String result = GestoreFile.getInstance().leggiFile(
								config);
						// The parser throws on a copy it can't read (one left empty by a write cut
						// short): startup goes on with the links the app already has.
						try {
							parser.parsaLinks(SplashActivity.this, result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						MyDebugger
								.print("NON TROVATI USERNAME E PASSWORD, PRENDO I DATI LOCALI DA FILE LOCALE");
						avvioSenzaUtente();
					} else {
						// With nothing to parse, the alert is the only way out: its button closes
						// the splash without opening another screen.
						AlertUtility
								.getInstance()
								.showAlert(
										SplashActivity.this,
										getString(R.string.per_il_primo_avvio_devi_essere_connesso_),
										new AlertUtility.OnAlertButtonClick() {
											@Override
											public void onClick() {
												SplashActivity.this.finish();
											}
										});
					}
				}
			});
			crg_config.execute();
		} catch (Exception e) {
			// An exception while setting up the call skips the config and goes straight to local
			// data.
			avvioSenzaUtente();
		}
	}

	@Override
	public void run() {
		ChiamataVcfLocali cvcf = new ChiamataVcfLocali(this);
		cvcf.ottieniVCFLocali();
		ottieniConfig();
	}

	/**
	 * Same login-name test as ottieniConfig: a non-empty name opens Home, otherwise Login. finish
	 * removes the splash so Back does not return to it.
	 */
	private void guessNextStep() {
		Intent intent = new Intent();
		if (ConservaDati.getInstance(Id.MYPREF).loadString(this, Id.LOGIN_NOME)
				.length() > 0) {
			intent.setClass(this, HomeActivity.class);
		} else {
			intent.setClass(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}

}
