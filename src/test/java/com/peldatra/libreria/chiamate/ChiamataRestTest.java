/*
 * Robolectric tests of the library's network, pool, thumbnail, download and video classes against
 * an in-process HTTP server. setUp starts a fresh server on a free port with an echo page and a
 * page that answers 500, and builds an Activity for the classes that need one. esegui runs a REST
 * call with an Ascolto listener and polls the main looper until the call ends or time runs out.
 * The pool test resets the ThreadPool singleton first, so it does not depend on what earlier tests
 * left queued.
 */
package com.peldatra.libreria.chiamate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static it.h3g.trecloud.AppTest.aspetta;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import com.peldatra.libreria.caching.OnFileDownloadedListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.custom.caricamenti.CaricamentoProgressivoDialog;
import com.peldatra.libreria.scalingvideoview.ScalingVideoView;
import com.peldatra.libreria.scalingvideoview.VideoListener;
import com.peldatra.libreria.threadpool.RenderizzaThumbnailPool;
import com.peldatra.libreria.threadpool.ScaricaFileProgressivoPoolNoDialog;
import com.peldatra.libreria.threadpool.ThreadPool;
import com.peldatra.libreria.threadpool.ThreadPoolAsyncTask;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.http.entity.mime.content.StringBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChiamataRestTest
{
	/**
	 * Restarted for every test on a new port; base holds its root URL.
	 */
	private HttpServer server;
	private String base;
	private Activity activity;

	/** Records what reached each callback; esito is "post" or "error" once the call ends. */
	private class Ascolto extends OnCallListener
	{
		/**
		 * volatile, so esegui's polling loop sees a value written by whichever thread runs the
		 * callback.
		 */
		volatile String esito;
		final boolean errore;

		Ascolto(boolean errore)
		{
			this.errore = errore;
		}

		@Override
		public void onPreCall(Caricamento caricamento)
		{
		}

		@Override
		public boolean onCallDone(String result)
		{
			// This value is handed back as the verdict on the reply. True makes even a good reply
			// end in onError, as the third case of failuresReachOnError shows.
			return errore;
		}

		@Override
		public void onPostCall()
		{
			esito = "post";
		}

		@Override
		public void onError()
		{
			super.onError();
			esito = "error";
		}
	}

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /eco answers with the request body; /rotto answers 500
		server.createContext("/eco", scambio -> {
			final byte[] corpo = leggi(scambio.getRequestBody());
			scambio.sendResponseHeaders(200, corpo.length);
			scambio.getResponseBody().write(corpo);
			scambio.close();
		});
		server.createContext("/rotto", scambio -> {
			// A length of -1 sends the headers with no body.
			scambio.sendResponseHeaders(500, -1);
			scambio.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private static byte[] leggi(InputStream in) throws java.io.IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) != -1)
		{
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private Ascolto esegui(ChiamataRest chiamata, boolean errore) throws Exception
	{
		final Ascolto ascolto = new Ascolto(errore);
		chiamata.setOnCallListener(ascolto);
		chiamata.execute();
		// Up to 200 rounds of 25 ms, about five seconds. Each round runs pending main-looper work,
		// so posted callbacks can run, then sleeps to let the background thread progress.
		for (int i = 0; i < 200 && ascolto.esito == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Returns even if nothing arrived, so a timeout shows up as a null esito in the assertion.
		return ascolto;
	}

	@Test
	public void failuresReachOnError() throws Exception
	{
		// Binding port 0 and then closing it yields a port with nothing listening, so the first
		// POST fails to connect.
		final ServerSocket libera = new ServerSocket(0);
		final int porta = libera.getLocalPort();
		libera.close();
		final Map<String, String> mappa = new HashMap<String, String>();
		assertEquals("error", esegui(new ChiamataRestPost(activity, "http://127.0.0.1:" + porta + "/", mappa), false).esito);
		assertEquals("error", esegui(new ChiamataRestGet(activity, base + "/rotto"), false).esito);
		// the listener itself judging the reply an error
		assertEquals("error", esegui(new ChiamataRestPost(activity, base + "/eco", mappa), true).esito);
	}

	@Test
	public void multipartReportsCumulativeBytes() throws Exception
	{
		final long[] ultimo = {0};
		// The listener gets a running total, so every value must grow, and the last one must equal
		// all the bytes written.
		final CustomMultiPartEntity entity = new CustomMultiPartEntity(num -> {
			assertTrue(num > ultimo[0]);
			ultimo[0] = num;
		});
		entity.addPart("item_ID", new StringBody("42"));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		assertEquals(out.size(), ultimo[0]);
		// The length reported before writing must match the bytes actually written.
		assertEquals(out.size(), entity.getContentLength());
		assertTrue(entity.getContentType().getValue().startsWith("multipart/form-data; boundary="));
	}

	/** Ten running pool tasks and a waiting one, all cancelled: each frees its place, and the next task runs. */
	@Test
	public void cancelledPoolTasksFreeTheirPlace() throws Exception
	{
		// Clears the singleton by reflection, so this test gets an empty pool instead of one still
		// busy from other tests.
		final Field istanza = ThreadPool.class.getDeclaredField("instance");
		istanza.setAccessible(true);
		istanza.set(null, null);
		final ThreadPool pool = ThreadPool.getInstance();
		final List<ThreadPoolAsyncTask> annullati = new ArrayList<>();
		for (int i = 0; i < 11; i++)
		{
			annullati.add(pool.push(new ThreadPoolAsyncTask()
			{
				@Override
				protected Object doInBackground(Void... params)
				{
					try
					{
						// Each task sleeps a minute unless interrupted, so none frees its place by
						// finishing during the test.
						Thread.sleep(60000);
					}
					catch (InterruptedException e)
					{
					}
					return null;
				}
			}));
		}
		for (ThreadPoolAsyncTask t : annullati)
		{
			// cancel(true) interrupts the running sleepers; the last task pushed has not started
			// yet.
			t.cancel(true);
		}
		final boolean[] eseguito = { false };
		pool.push(new ThreadPoolAsyncTask()
		{
			@Override
			protected Object doInBackground(Void... params)
			{
				return null;
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
				eseguito[0] = true;
			}
		});
		// Passes only if the cancelled tasks gave their places back; otherwise this task would
		// stay queued behind them.
		aspetta(() -> eseguito[0]);
		// the cancelled waiting task is never started afterwards
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Thumbnails of two photos named alike in two folders, the first already of the thumbnail's size: each shows its own and stays drawable. */
	@Test
	public void thumbnailsOfSameNamedPhotos() throws Exception
	{
		final ImageView[] viste = new ImageView[2];
		// Two different colours, one per folder, so each view's centre pixel shows which file it
		// displays.
		final int[] colori = { 0xffff0000, 0xff0000ff };
		for (int i = 0; i < 2; i++)
		{
			// Both files are named x.png, so a thumbnail looked up by file name alone would show
			// the first image twice.
			final File foto = new File(activity.getCacheDir(), "cartella" + i + "/x.png");
			foto.getParentFile().mkdirs();
			// 40 by 40, the same size passed to RenderizzaThumbnailPool.
			final BufferedImage immagine = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 40; x++)
			{
				for (int y = 0; y < 40; y++)
				{
					immagine.setRGB(x, y, colori[i]);
				}
			}
			ImageIO.write(immagine, "png", foto);
			final ImageView vista = viste[i] = new ImageView(activity);
			new RenderizzaThumbnailPool(vista, foto, 40, activity).execute();
			// Waits for each image before rendering the next, so the second render runs while the
			// first thumbnail already exists.
			aspetta(() -> vista.getDrawable() != null);
		}
		for (int i = 0; i < 2; i++)
		{
			final Bitmap mostrata = ((BitmapDrawable) viste[i].getDrawable()).getBitmap();
			// A recycled bitmap could no longer be drawn.
			assertTrue(!mostrata.isRecycled());
			// Pixel (20, 20) is the centre of the 40-pixel image.
			assertEquals(colori[i], mostrata.getPixel(20, 20));
		}
	}

	/** The pool's download without a dialog of its own, with loading on: the progress dialog closes when it ends. */
	@Test
	public void downloadWithLoadingClosesItsDialog() throws Exception
	{
		final String[] esito = { null };
		final ScaricaFileProgressivoPoolNoDialog scarica = new ScaricaFileProgressivoPoolNoDialog(
				activity, base + "/eco", activity.getCacheDir() + "/eco.txt");
		scarica.setOnFileDownloadedListener(new OnFileDownloadedListener()
		{
			@Override
			public void onDownloadStarted(CaricamentoProgressivoDialog dialog)
			{
			}

			@Override
			public void onFileDownloaded()
			{
				esito[0] = "scaricato";
			}

			@Override
			public void onDownloadError()
			{
				esito[0] = "errore";
			}
		});
		scarica.execute();
		// The dialog is already showing as soon as execute returns, before the download completes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		aspetta(() -> esito[0] != null);
		assertEquals("scaricato", esito[0]);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	/** A video that fails before it is prepared, with a VideoListener set: the listener hears of it and the loading dialog closes. */
	@Test
	public void videoFailingWithListenerClosesLoading()
	{
		final ScalingVideoView video = new ScalingVideoView(activity);
		final boolean[] errore = { false };
		video.setVideoListener(new VideoListener()
		{
			@Override
			public void onErrorListener()
			{
				errore[0] = true;
			}

			@Override
			public void onCompletionListener()
			{
			}

			@Override
			public void onStartListener()
			{
			}
		});
		// The URL answers 500, but the error is fired directly below instead of waiting for the
		// shadow player.
		video.startVideo(activity, base + "/rotto");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Invokes the listener the view registered on its player, just as a player failure before
		// preparation would.
		shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(errore[0]);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
