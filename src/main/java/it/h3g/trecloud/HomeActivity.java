/*
 * Shows one kind of media (photos, videos, music or contacts) from one source (local gallery or
 * cloud) by passing the current Tipo and Media pair to tipo.costruisci. Footer buttons swap one of
 * the pair: each swap calls tipo.resetta with the old pair, replaces the field, then calls
 * costruisci with the new pair. Camera results name a numbered file, add it to the front of the
 * Controller's local lists and, for photos, may queue an upload on SingleThreadPool. The pool's
 * task count drives the badge on the header logo. Stato holds the selection mode and is rebuilt by
 * setStato against the current pair.
 */
package it.h3g.trecloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.peldatra.libreria.badger.BadgeView;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.threadpool.OnTaskListChangedHomeListener;
import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.chiamate.ChiamataDatiCloud;
import it.h3g.trecloud.chiamate.ChiamataDatiLocali;
import it.h3g.trecloud.chiamate.ChiamataVcfLocali;
import it.h3g.trecloud.gestorecoda.GestoreUpDown;
import it.h3g.trecloud.media.Media;
import it.h3g.trecloud.media.foto.Foto;
import it.h3g.trecloud.media.musica.Musica;
import it.h3g.trecloud.media.vcf.Vcf;
import it.h3g.trecloud.media.video.Video;
import it.h3g.trecloud.oggetto.OggettoFotoGalleria;
import it.h3g.trecloud.oggetto.OggettoVideoGalleria;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Stato;
import it.h3g.trecloud.tipo.Cloud;
import it.h3g.trecloud.tipo.Galleria;
import it.h3g.trecloud.tipo.Tipo;
import it.h3g.trecloud.trasferimento.UploaderAsyncTask;
import it.h3g.trecloud.utility.ControllaOpzioniConnessione;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;

public class HomeActivity extends WydeoActivity {
	// FOOTER
	public LinearLayout footer;
	public LinearLayout contenitoreFooter;
	private LinearLayout pulsanteMedia;
	private LinearLayout pulsanteCloud;
	private LinearLayout pulsanteOpzioni;
	private LinearLayout pulsanteInfo;
	private ImageView pulsanteFoto;
	private ImageView pulsanteVideo;
	private ImageView pulsanteMusica;
	private ImageView pulsanteContatti;

	// HEADER
	public LinearLayout headerDx;
	public TextView tastoFatto;
	private ImageView tastoRefresh;
	private BadgeView badge;
	public ImageView apriDownload;
	// CORPO
	public LinearLayout contenitore;

	/**
	 * Start in normal mode on the gallery showing photos, which matches the buttons that
	 * initListener marks as selected at its end.
	 */
	protected Stato stato = new Normale();
	private Tipo tipo = new Galleria();
	private Media media = new Foto();

	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		MyDebugger.print("CODE " + res + " -1");
		if (res == RESULT_OK) {
			if (req == Id.IMAGE_RES) {
				// The counter under key "100" sets the expected photo file name. For example, with
				// 3 stored the code looks for <app_name>3.jpg in IMAGE_DIR and stores 4 only if
				// that file exists, so a cancelled capture reuses the same number.
				int numero_file = ConservaDati.getInstance(Id.MYPREF).loadInt(HomeActivity.this, "100", 0);

				File f = new File(IMAGE_DIR, getResources().getString(R.string.app_name) + (numero_file) + ".jpg");

				try {

					ExifInterface ei = new ExifInterface(f.getAbsolutePath());
					// Any orientation other than the three rotations, including a missing tag,
					// leaves rotazione at 0, and the file is not rewritten.
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					int rotazione = 0;
					MyDebugger.print("ORIENTATION " + orientation);
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotazione = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotazione = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotazione = 270;
						break;
					}
					if (rotazione > 0)
						salvaImmagineGirata(f, rotazione);
					// Only when the file is present does the counter advance and the photo get
					// added; the check runs after any rotation.
					if (f.exists()) {
						ConservaDati.getInstance(Id.MYPREF).saveInt(HomeActivity.this, "100", numero_file + 1);
						OggettoFotoGalleria immagine = new OggettoFotoGalleria();
						immagine.put(Id.URL, f.getAbsolutePath());
						immagine.put(Id.TITLE, f.getName());
						immagine.put(Id.TYPE, Id.IMAGE_JPG);
						// addFirst puts the new shot at the head of the local photo list.
						Controller.getInstance().fotoLocali.addFirst(immagine);

						// An upload is queued only when both connection checks pass; otherwise the
						// photo stays local only.
						if (ControllaOpzioniConnessione.getInstance().check(this)
								&& ControllaOpzioniConnessione.getInstance().checkModalita(this))
							SingleThreadPool.getInstance().push(new UploaderAsyncTask(this, immagine));
					}
				} catch (Exception e) {
					// An exception anywhere in the block is only printed, and every later step is
					// skipped, so the counter can stay unchanged.
					e.printStackTrace();
				}
			} else if (req == Id.VIDEO_RES) {
				// Uses the same numbering scheme with its own counter under "200" and .mp4 files
				// in VIDEO_DIR. No rotation and no upload are done for video.
				int numero_file = ConservaDati.getInstance(Id.MYPREF).loadInt(HomeActivity.this, "200", 0);

				File f = new File(VIDEO_DIR, getResources().getString(R.string.app_name) + (numero_file) + ".mp4");

				if (f.exists()) {
					ConservaDati.getInstance(Id.MYPREF).saveInt(HomeActivity.this, "200", numero_file + 1);

					OggettoVideoGalleria video = new OggettoVideoGalleria();
					video.put(Id.URL, f.getAbsolutePath());
					video.put(Id.TITLE, f.getName());
					video.put(Id.TYPE, Id.VIDEO_MP4);
					Controller.getInstance().videoLocali.addFirst(video);
				}
			}
			// Runs for any request code once the result is RESULT_OK, so the view is rebuilt with
			// the current pair.
			tipo.costruisci(HomeActivity.this, media);
		}
		super.onActivityResult(req, res, data);
	}

	/**
	 * Removes all children of the header right area, the footer container and the body container.
	 */
	public void rimuoviTutto() {
		headerDx.removeAllViews();
		contenitoreFooter.removeAllViews();
		contenitore.removeAllViews();

	}

	@Override
	protected void onResume() {
		MyDebugger.print("TIPO " + tipo.getClass().getSimpleName());
		MyDebugger.print("MEDIA " + media.getClass().getSimpleName());

		// Rebuilds the content and the footer button states each time the screen resumes, for
		// example after returning from OpzioniActivity or InfoActivity.
		concludiCreazione();
		super.onResume();
	}

	@Override
	protected int setLayout() {
		return R.layout.home_activity;
	}

	@Override
	protected void init() {
		contenitore = (LinearLayout) findViewById(R.id.home_contenitore);
		pulsanteFoto = (ImageView) findViewById(R.id.home_pulsante_foto);
		pulsanteVideo = (ImageView) findViewById(R.id.home_pulsante_video);
		pulsanteMusica = (ImageView) findViewById(R.id.home_pulsante_musica);
		pulsanteContatti = (ImageView) findViewById(R.id.home_pulsante_vcf);
		pulsanteMedia = (LinearLayout) findViewById(R.id.home_tasto_media);
		pulsanteCloud = (LinearLayout) findViewById(R.id.home_tasto_cloud);
		pulsanteOpzioni = (LinearLayout) findViewById(R.id.home_tasto_opzioni);
		pulsanteInfo = (LinearLayout) findViewById(R.id.home_tasto_info);
		contenitoreFooter = (LinearLayout) findViewById(R.id.home_contenitore_footer);
		footer = (LinearLayout) findViewById(R.id.home_pulsanti_footer);
		headerDx = (LinearLayout) findViewById(R.id.home_header_dx);
		tastoFatto = (TextView) findViewById(R.id.home_tasto_fatto);
		tastoRefresh = (ImageView) findViewById(R.id.home_refresh);
		apriDownload = (ImageView) findViewById(R.id.home_logo);
		// The badge sits on the logo and shows the size of the pool's async stack. With zero tasks
		// the badge is hidden and the logo, which opens GestoreUpDown, is disabled.
		badge = new BadgeView(this, apriDownload);
		if (SingleThreadPool.getInstance().getAsyncStack().size() == 0) {
			badge.hide();
			apriDownload.setEnabled(false);
		} else {
			badge.setText("" + SingleThreadPool.getInstance().getAsyncStack().size());
			badge.show();
		}

		// Each callback reads the stack size again instead of keeping its own count; onDestroy
		// clears this listener.
		SingleThreadPool.getInstance().setOnTaskListChangedHome(new OnTaskListChangedHomeListener() {

			@Override
			public void onTaskRemoved() {
				// On a removal the logo is disabled only once the stack is empty; otherwise only
				// the count text changes.
				if (SingleThreadPool.getInstance().getAsyncStack().size() == 0) {
					badge.hide();
					apriDownload.setEnabled(false);
				} else
					badge.setText("" + SingleThreadPool.getInstance().getAsyncStack().size());
			}

			@Override
			public void onTaskAdded() {
				badge.setText("" + SingleThreadPool.getInstance().getAsyncStack().size());
				badge.show();
				apriDownload.setEnabled(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// the pool outlives this screen: it must not keep the listener and with it the dead views
		SingleThreadPool.getInstance().setOnTaskListChangedHome(null);
		super.onDestroy();
	}

	@Override
	protected void initListener() {
		tastoRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyDebugger.print("ISLOGGATO: " + isLoggato());
				// When logged in, the cloud call runs first and its onPostCall then calls
				// refreshLocale; otherwise only local data is reloaded.
				if (isLoggato())
					refreshCloud();
				else
					refreshLocale();
			}
		});

		tastoFatto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the selection mode to Normale and builds it against the current pair.
				setStato(new Normale());
			}
		});

		pulsanteFoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the kind that is already selected does nothing. Otherwise the old view
				// is reset with the old media before the field is replaced. The video, music and
				// contacts buttons follow the same order.
				if (!pulsanteFoto.isSelected()) {
					pulsanteFoto.setSelected(true);
					pulsanteVideo.setSelected(false);
					pulsanteMusica.setSelected(false);
					pulsanteContatti.setSelected(false);
					tipo.resetta(HomeActivity.this, media);
					media = new Foto();

					tipo.costruisci(HomeActivity.this, media);
				}
			}
		});

		pulsanteVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!pulsanteVideo.isSelected()) {
					pulsanteFoto.setSelected(false);
					pulsanteVideo.setSelected(true);
					pulsanteMusica.setSelected(false);
					pulsanteContatti.setSelected(false);

					tipo.resetta(HomeActivity.this, media);
					media = new Video();
					tipo.costruisci(HomeActivity.this, media);
				}

			}
		});

		pulsanteMusica.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!pulsanteMusica.isSelected()) {
					pulsanteFoto.setSelected(false);
					pulsanteVideo.setSelected(false);
					pulsanteMusica.setSelected(true);
					pulsanteContatti.setSelected(false);

					tipo.resetta(HomeActivity.this, media);
					media = new Musica();
					tipo.costruisci(HomeActivity.this, media);
				}

			}
		});

		pulsanteContatti.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!pulsanteContatti.isSelected()) {
					pulsanteFoto.setSelected(false);
					pulsanteVideo.setSelected(false);
					pulsanteMusica.setSelected(false);
					pulsanteContatti.setSelected(true);

					tipo.resetta(HomeActivity.this, media);
					media = new Vcf();

					MyDebugger.print("NUMERO CONTATTI TROVATI: " + Controller.getInstance().vcfLocali.size());
					MyDebugger.print("NUMERO CONTACT STRUCTURE TROVATI: " + Controller.getInstance().CSLocali.size());
					tipo.costruisci(HomeActivity.this, media);
				}

			}
		});

		pulsanteMedia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!pulsanteMedia.isSelected()) {
					// A selection mode is first returned to Normale, so it is rebuilt against the
					// old tipo before that tipo is reset and replaced.
					if (getStato().isSelezionato())
						setStato(new Normale());
					pulsanteMedia.setSelected(true);
					pulsanteCloud.setSelected(false);
					pulsanteOpzioni.setSelected(false);
					tipo.resetta(HomeActivity.this, media);
					tipo = new Galleria();
					tipo.costruisci(HomeActivity.this, media);
				}

			}
		});

		pulsanteCloud.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!pulsanteCloud.isSelected()) {
					if (getStato().isSelezionato())
						setStato(new Normale());
					pulsanteMedia.setSelected(false);
					pulsanteCloud.setSelected(true);
					pulsanteOpzioni.setSelected(false);
					tipo.resetta(HomeActivity.this, media);
					tipo = new Cloud();
					tipo.costruisci(HomeActivity.this, media);
				}

			}
		});

		pulsanteOpzioni.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Options and Info open another activity without touching tipo; concludiCreazione
				// clears their selected state when this screen resumes.
				if (getStato().isSelezionato())
					setStato(new Normale());
				pulsanteOpzioni.setSelected(true);
				startActivity(new Intent(HomeActivity.this, OpzioniActivity.class));
			}
		});

		pulsanteInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getStato().isSelezionato())
					setStato(new Normale());
				pulsanteInfo.setSelected(true);
				startActivity(new Intent(HomeActivity.this, InfoActivity.class));
			}
		});
		// The initial selection matches the starting Foto and Galleria fields.
		pulsanteFoto.setSelected(true);
		pulsanteMedia.setSelected(true);
		apriDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, GestoreUpDown.class));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation; only "Esci" logs the Flurry event and finishes the activity.
		AlertDialog.Builder dial = new AlertDialog.Builder(this);

		dial.setMessage("Sei sicuro di voler chiudere l'applicazione?").setPositiveButton("Esci", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				FlurryAgent.logEvent("Applicazione chiusa.");
				finish();
			}
		}).setNegativeButton("Annulla", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	@Override
	protected void concludiCreazione() {
		MyDebugger.print("HOMEACTIVITY, ONRESUME--COCLUDICREAZIONE, TIPO: " + tipo.toString() + " MEDIA: " + media.toString());
		tipo.costruisci(this, media);
		pulsanteInfo.setSelected(false);
		pulsanteOpzioni.setSelected(false);
		// A non-empty saved login name enables Cloud. Without one, if Cloud is the current view,
		// performClick on Media first switches back to the gallery, and then Cloud is disabled.
		if (ConservaDati.getInstance(Id.MYPREF).loadString(this, Id.LOGIN_NOME).length() > 0)
			pulsanteCloud.setEnabled(true);
		else {
			if (pulsanteCloud.isSelected())
				pulsanteMedia.performClick();
			pulsanteCloud.setEnabled(false);
		}

	}

	/**
	 * Stores the new mode and builds it with the current tipo and media, so callers that swap tipo
	 * do this first.
	 */
	public void setStato(Stato stato) {
		this.stato = stato;
		stato.costruisci(this, tipo, media);
	}

	public Stato getStato() {
		return stato;
	}

	private void refreshLocale() {
		MyDebugger.print("REFRESH LOCALE");
		// Starts the local contacts call, then runs the local data call. On completion the view is
		// rebuilt; on error a two-button alert retries the whole local refresh.
		ChiamataVcfLocali cvcf = new ChiamataVcfLocali(this);
		cvcf.ottieniVCFLocali();
		ChiamataDatiLocali cdl = new ChiamataDatiLocali(this);

		cdl.setOnCallListener(new OnCallListener() {

			public void onPreCall(Caricamento caricamento) {
				MyDebugger.print("PRECALL REFRESHLOCALE");
			}

			public boolean onCallDone(String xml) {
				return false;
			}

			public void onPostCall() {
				MyDebugger.print("POSTCALL REFRESHLOCALE");

				tipo.costruisci(HomeActivity.this, media);
			}

			@Override
			public void onError() {
				AlertUtility.getInstance().showTwoButtonAlert(HomeActivity.this, "Si \u00cb verificato un errore, riprovare?", new AlertUtility.OnAlertButtonClick() {

					@Override
					public void onClick() {
						refreshLocale();
					}
				}, null);
			}
		});
		cdl.execute();
	}

	private void refreshCloud() {
		// Reloads cloud data and then, through onPostCall, local data. On error the alert retries
		// only the cloud call.
		final ChiamataDatiCloud cd = new ChiamataDatiCloud(this);
		OnCallListener ocl = new OnCallListener() {

			public void onPreCall(Caricamento caricamento) {
				MyDebugger.print("SPLASH PRE CALL");
			}

			public void onPostCall() {
				refreshLocale();
			}

			public boolean onCallDone(String xml) {
				return false;
			}

			@Override
			public void onError() {
				AlertUtility.getInstance().showTwoButtonAlert(HomeActivity.this, "Errore di connessione, riprovare?", new AlertUtility.OnAlertButtonClick() {

					@Override
					public void onClick() {
						refreshCloud();
					}
				}, null);
			}
		};

		cd.setOnCallListener(ocl);
		cd.execute();
	}

}
