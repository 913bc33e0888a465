/*
 * Exercises Home's photo and video tabs against the loopback server. Local media are files in
 * external storage: JPEGs from foto, and videos from video, which registers their metadata and
 * frames with the shadow media retriever. Cloud media are uploaded first through carica. Each test
 * reaches Home with avvia and selects cells through cella, a long press then taps. It presses
 * footer buttons and checks toasts, the Controller's lists, files on disk and elenco. Viewers are
 * picked up with prossima, and scatta checks the camera intent so that a capture result can be fed
 * back with receiveResult.
 */
package it.h3g.trecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedList;

import deviceparts.MediaProvider;

/** Photos and videos, on the device and in the cloud: grids, camera, selection, viewers and transfers. */
public class FotoVideoTest extends AppTest {

	/**
	 * Local photos: listing, thumbnails, camera capture with automatic upload, then multi-select
	 * upload and delete, and leaving selection mode.
	 */
	@Test
	public void fotoDelTelefonoCameraUploadEliminazione() throws Exception {
		// Photos in two different folders must both appear in fotoLocali.
		File a = foto("DCIM/Camera", "a.jpg"), b = foto("Pictures", "b.jpg");
		utente("mario", "pw");
		HomeActivity h = (HomeActivity) avvia();
		assertEquals("[a.jpg, b.jpg]", titoli(Controller.getInstance().fotoLocali));
		// Thumbnails load asynchronously; a cell counts as loaded once its image is 40 px wide,
		// the size foto writes.
		aspetta(() -> miniatura(cella(h, 0), R.id.oggetto_foto_thumb) && miniatura(cella(h, 1), R.id.oggetto_foto_thumb));

		// Request code 100 is for photos and 200 for videos. The output path is a numbered file in
		// the app's folder under Pictures.
		File scatto = scatta(h, MediaStore.ACTION_IMAGE_CAPTURE, 100);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/TreCloud/TreCloud0.jpg"), scatto);
		// No camera runs, so the test writes the photo at that path itself and sets EXIF
		// orientation 6 before delivering the result.
		foto("Pictures/TreCloud", "TreCloud0.jpg");
		ExifInterface exif = new ExifInterface(scatto.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		// A RESULT_OK capture puts the new photo first in the list and uploads it without any
		// other action.
		shadowOf(h).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent());
		assertEquals("[TreCloud0.jpg, a.jpg, b.jpg]", titoli(Controller.getInstance().fotoLocali));
		aspetta(() -> elenco().contains("<Title>TreCloud0.jpg</Title>"));

		// The new photo is at 0, so cells 1 and 2 are the two seeded photos.
		cella(h, 1).performLongClick();
		cella(h, 2).performClick();
		// Footer child 0 uploads the selection and child 1 deletes it.
		h.contenitoreFooter.getChildAt(0).performClick();
		assertEquals("2 foto sono state messe in coda.", ShadowToast.getTextOfLatestToast());
		aspetta(() -> elenco().contains("<Title>a.jpg</Title>") && elenco().contains("<Title>b.jpg</Title>"));
		// After the upload the done button is hidden.
		assertEquals(View.GONE, h.tastoFatto.getVisibility());

		// headerDx child 0 starts selection mode without a long press; child 1 is the camera, as
		// in scatta.
		h.headerDx.getChildAt(0).performClick();
		cella(h, 1).performClick();
		cella(h, 2).performClick();
		h.contenitoreFooter.getChildAt(1).performClick();
		assertEquals("2 foto sono state eliminate.", ShadowToast.getTextOfLatestToast());
		// Deleting local photos removes their files from disk.
		assertFalse(a.exists() || b.exists());
		// Only the captured photo's cell remains, and done stays visible until pressed.
		aspetta(() -> griglia(h).getChildCount() == 1);
		assertTrue(h.tastoFatto.isShown());
		h.tastoFatto.performClick();
		// Pressing done ends selection and shows the header buttons again.
		assertEquals(View.GONE, h.tastoFatto.getVisibility());
		assertEquals(View.VISIBLE, h.headerDx.getVisibility());
	}

	@Test
	public void visoreFotoDelTelefono() throws Exception {
		File a = foto("DCIM", "a.jpg"), b = foto("Download", "b.jpg"), c = foto("Pictures", "c.jpg");
		utente("mario", "pw");
		HomeActivity h = (HomeActivity) avvia();
		cella(h, 0).performClick();
		// Tapping cell 0 opens the viewer on that photo, and moving the pager to item 1 changes
		// the name shown.
		Activity v = prossima();
		assertEquals("a.jpg", testo(v, R.id.foto_nome));
		((ViewPager) v.findViewById(R.id.foto_pager)).setCurrentItem(1);
		assertEquals("b.jpg", testo(v, R.id.foto_nome));

		// Left uploads the photo shown, centre shares it through a chooser whose wrapped intent
		// holds the file URI, and right deletes it.
		v.findViewById(R.id.foto_tasto_sx).performClick();
		assertEquals("L'upload è stato messo in coda.", ShadowToast.getTextOfLatestToast());
		aspetta(() -> elenco().contains("<Title>b.jpg</Title>"));
		v.findViewById(R.id.foto_tasto_cx).performClick();
		Intent invio = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(b), invio.getParcelableExtra(Intent.EXTRA_STREAM));

		// After b is deleted c is shown; after c, the last page, is deleted the viewer shows the
		// remaining a.
		v.findViewById(R.id.foto_tasto_dx).performClick();
		assertFalse(b.exists());
		assertEquals("c.jpg", testo(v, R.id.foto_nome));
		v.findViewById(R.id.foto_tasto_dx).performClick();
		assertFalse(c.exists());
		assertTrue(a.exists());
		assertEquals("a.jpg", testo(v, R.id.foto_nome));
		// Deleting the only photo left shows the empty toast and closes the viewer.
		v.findViewById(R.id.foto_tasto_dx).performClick();
		assertEquals("Non ci sono foto da mostrare.", ShadowToast.getTextOfLatestToast());
		assertTrue(v.isFinishing());
	}

	/**
	 * Cloud photos: grid, download of a selection, delete of a selection, and viewer download and
	 * delete.
	 */
	@Test
	public void fotoCloudGrigliaVisoreDownloadEliminazione() throws Exception {
		utente("mario", "pw");
		// Four JPEGs are uploaded as IMG_0001 to IMG_0004; their sources stay in tmp for the byte
		// comparison below.
		for (int i = 1; i <= 4; i++) carica("IMG_000" + i + ".jpg", Files.readAllBytes(foto("tmp", i + ".jpg").toPath()), "image/jpeg");
		HomeActivity h = (HomeActivity) avvia();
		// The cloud button switches the grid to server items, so fotoCloud must hold all four.
		h.findViewById(R.id.home_tasto_cloud).performClick();
		assertEquals(4, Controller.getInstance().fotoCloud.size());
		aspetta(() -> miniatura(cella(h, 0), R.id.oggetto_foto_thumb) && miniatura(cella(h, 3), R.id.oggetto_foto_thumb));

		cella(h, 0).performLongClick();
		cella(h, 1).performClick();
		h.contenitoreFooter.getChildAt(0).performClick();
		assertEquals("2 foto sono state messe in coda.", ShadowToast.getTextOfLatestToast());
		// Downloads land in the app's folder under Pictures, named by the server title.
		File uno = new File(Environment.getExternalStorageDirectory(), "Pictures/TreCloud/IMG_0001.jpg");
		File due = new File(uno.getParentFile(), "IMG_0002.jpg");
		// Waits for the second file to have bytes; the first is then compared with its uploaded
		// source byte for byte.
		aspetta(() -> due.length() > 0);
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "tmp/1.jpg").toPath()),
				Files.readAllBytes(uno.toPath()));

		h.headerDx.getChildAt(0).performClick();
		cella(h, 0).performClick();
		cella(h, 1).performClick();
		h.contenitoreFooter.getChildAt(1).performClick();
		// Cloud delete is asynchronous: the list shrinks from 4 to 2 and the server no longer
		// lists the two deleted titles.
		aspetta(() -> Controller.getInstance().fotoCloud.size() == 2);
		assertFalse(elenco().contains("IMG_0001") || elenco().contains("IMG_0002"));

		cella(h, 0).performClick();
		Activity v = prossima();
		assertEquals("IMG_0003.jpg", testo(v, R.id.foto_nome));
		// Waits for the full image to arrive from the server before the viewer buttons are used.
		aspetta(() -> ((ImageView) v.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		v.findViewById(R.id.foto_tasto_sx).performClick();
		assertEquals("Il download è stato messo in coda", ShadowToast.getTextOfLatestToast());
		aspetta(() -> new File(uno.getParentFile(), "IMG_0003.jpg").length() > 0);
		// Right deletes from the server and moves to IMG_0004; deleting that last one closes the
		// viewer and leaves no image on the server.
		v.findViewById(R.id.foto_tasto_dx).performClick();
		aspetta(() -> Controller.getInstance().fotoCloud.size() == 1);
		assertFalse(elenco().contains("IMG_0003"));
		assertEquals("IMG_0004.jpg", testo(v, R.id.foto_nome));
		v.findViewById(R.id.foto_tasto_dx).performClick();
		aspetta(v::isFinishing);
		assertFalse(elenco().contains("<Image>"));
	}

	@Test
	public void videoDelTelefono() throws Exception {
		// Different folders and extensions (.mp4, .3gp); the list is expected with due before uno.
		File uno = video(new File(Environment.getExternalStorageDirectory(), "Movies/uno.mp4"));
		File due = video(new File(Environment.getExternalStorageDirectory(), "DCIM/due.3gp"));
		utente("mario", "pw");
		HomeActivity h = (HomeActivity) avvia();
		h.findViewById(R.id.home_pulsante_video).performClick();
		assertEquals("[due.3gp, uno.mp4]", titoli(Controller.getInstance().videoLocali));
		aspetta(() -> miniatura(cella(h, 0), R.id.oggetto_video_thumb) && miniatura(cella(h, 1), R.id.oggetto_video_thumb));

		// The camera doesn't write, so video() creates the file at the returned path and registers
		// its metadata.
		File girato = video(scatta(h, MediaStore.ACTION_VIDEO_CAPTURE, 200));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/TreCloud/TreCloud0.mp4"), girato);
		shadowOf(h).receiveResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), Activity.RESULT_OK, new Intent());
		assertEquals("[TreCloud0.mp4, due.3gp, uno.mp4]", titoli(Controller.getInstance().videoLocali));

		cella(h, 0).performLongClick();
		cella(h, 1).performClick();
		h.contenitoreFooter.getChildAt(0).performClick();
		assertEquals("2 video sono stati messi in coda.", ShadowToast.getTextOfLatestToast());
		aspetta(() -> elenco().contains("<Title>TreCloud0.mp4</Title>") && elenco().contains("<Title>due.3gp</Title>"));
		// The uploads are listed by the server as video items.
		assertTrue(elenco().contains("<Video>"));

		h.headerDx.getChildAt(0).performClick();
		cella(h, 1).performClick();
		cella(h, 2).performClick();
		h.contenitoreFooter.getChildAt(1).performClick();
		assertEquals("2 video sono stati eliminati.", ShadowToast.getTextOfLatestToast());
		assertFalse(uno.exists() || due.exists());

		aspetta(() -> griglia(h).getChildCount() == 1);
		cella(h, 0).performClick();
		Activity v = prossima();
		assertEquals("TreCloud0.mp4", testo(v, R.id.video_nome));
		VideoView vv = v.findViewById(R.id.video_video);
		ShadowVideoView sv = shadowOf(vv);
		assertEquals(girato.getAbsolutePath(), sv.getVideoURIString());
		// The shadow view never prepares by itself. The test sets a 10 s duration and fires
		// onPrepared, after which the total shows 00:10 and playback has started.
		sv.setDuration(10000);
		sv.getOnPreparedListener().onPrepared(null);
		assertEquals("00:10", testo(v, com.peldatra.libreria.R.id.controller_tempo_totale));
		assertTrue(vv.isPlaying());
		View play = v.findViewById(com.peldatra.libreria.R.id.controller_play_pausa);
		// Play/pause toggles playback and the button's selected state together.
		play.performClick();
		assertFalse(vv.isPlaying() || play.isSelected());
		play.performClick();
		assertTrue(vv.isPlaying() && play.isSelected());
		// Forward jumps 5 s (0 to 5000 ms) and back returns 5 s to 0.
		v.findViewById(com.peldatra.libreria.R.id.controller_avanti).performClick();
		assertEquals(5000, vv.getCurrentPosition());
		v.findViewById(com.peldatra.libreria.R.id.controller_indietro).performClick();
		assertEquals(0, vv.getCurrentPosition());
		SeekBar seek = v.findViewById(com.peldatra.libreria.R.id.controller_seek);
		// fromUser true makes the seek bar move the video to 7000 ms.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 7000, true);
		assertEquals(7000, vv.getCurrentPosition());
		// Turning the phone: the new screen is created once and goes on from where the video was.
		Creazioni creazioni = new Creazioni();
		((Application) app).registerActivityLifecycleCallbacks(creazioni);
		v.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, creazioni.size());
		// The old activity is destroyed, so the newly created one replaces v for the rest of the
		// test.
		v = creazioni.get(0);
		assertEquals(7000, ((VideoView) v.findViewById(R.id.video_video)).getCurrentPosition());

		// Centre shares the local file URI. Left queues an upload, after which the server lists
		// three videos: split on <Video> gives one more piece than there are matches, 4.
		v.findViewById(R.id.video_tasto_cx).performClick();
		Intent invio = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(girato), invio.getParcelableExtra(Intent.EXTRA_STREAM));
		v.findViewById(R.id.video_tasto_sx).performClick();
		assertEquals("L'upload è stato messo in coda.", ShadowToast.getTextOfLatestToast());
		aspetta(() -> elenco().split("<Video>").length == 4);
		// Deleting the only local video closes the viewer and empties videoLocali.
		v.findViewById(R.id.video_tasto_dx).performClick();
		assertEquals("Video eliminato.", ShadowToast.getTextOfLatestToast());
		assertFalse(girato.exists());
		assertTrue(v.isFinishing() && Controller.getInstance().videoLocali.isEmpty());
	}

	@Test
	public void videoCloud() throws Exception {
		utente("mario", "pw");
		// Each video's bytes are its own file name (1.mp4 and so on), so the downloaded VID_1.mp4
		// can be checked by content.
		for (int i = 1; i <= 3; i++)
			carica("VID_" + i + ".mp4", Files.readAllBytes(video(new File(Environment.getExternalStorageDirectory(), "tmp/" + i + ".mp4")).toPath()),
					"video/mp4");
		HomeActivity h = (HomeActivity) avvia();
		h.findViewById(R.id.home_pulsante_video).performClick();
		h.findViewById(R.id.home_tasto_cloud).performClick();
		assertEquals("[VID_1.mp4, VID_2.mp4, VID_3.mp4]", titoli(Controller.getInstance().videoCloud));

		cella(h, 0).performLongClick();
		cella(h, 1).performClick();
		h.contenitoreFooter.getChildAt(0).performClick();
		assertEquals("2 video sono stati messi in coda.", ShadowToast.getTextOfLatestToast());
		File cartella = new File(Environment.getExternalStorageDirectory(), "Movies/TreCloud");
		aspetta(() -> new File(cartella, "VID_2.mp4").length() > 0);
		assertEquals("1.mp4", new String(Files.readAllBytes(new File(cartella, "VID_1.mp4").toPath())));

		h.headerDx.getChildAt(0).performClick();
		cella(h, 0).performClick();
		cella(h, 1).performClick();
		h.contenitoreFooter.getChildAt(1).performClick();
		aspetta(() -> Controller.getInstance().videoCloud.size() == 1);
		assertFalse(elenco().contains("VID_1") || elenco().contains("VID_2"));

		cella(h, 0).performClick();
		Activity v = prossima();
		assertEquals("VID_3.mp4", testo(v, R.id.video_nome));
		ShadowVideoView sv = shadowOf((VideoView) v.findViewById(R.id.video_video));
		// A cloud video plays from its server Url, and a dialog stays up until onPrepared fires.
		String url = Controller.getInstance().videoCloud.get(0).get("Url");
		assertEquals(url, sv.getVideoURIString());
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		sv.setDuration(3000);
		sv.getOnPreparedListener().onPrepared(null);
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("00:03", testo(v, com.peldatra.libreria.R.id.controller_tempo_totale));

		v.findViewById(R.id.video_tasto_cx).performClick();
		Intent invio = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing a cloud video passes its remote URL, not a file.
		assertEquals(Uri.parse(url), invio.getParcelableExtra(Intent.EXTRA_STREAM));
		v.findViewById(R.id.video_tasto_sx).performClick();
		assertEquals("Il download è stato messo in coda", ShadowToast.getTextOfLatestToast());
		aspetta(() -> new File(cartella, "VID_3.mp4").length() > 0);
		v.findViewById(R.id.video_tasto_dx).performClick();
		// Deleting the only cloud video from the viewer closes it and empties videoCloud.
		aspetta(v::isFinishing);
		assertEquals("Video eliminato.", ShadowToast.getTextOfLatestToast());
		assertFalse(elenco().contains("<Video>"));
		assertTrue(Controller.getInstance().videoCloud.isEmpty());
	}

	@Test
	public void configSenzaVideoSoloWifi() throws Exception {
		foto("DCIM", "a.jpg");
		foto("DCIM", "b.jpg");
		video(new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4"));
		utente("mario", "pw");
		// The real config is read from the loopback server and edited to turn video off, then
		// served by a second HttpServer.
		byte[] config = post("config.aspx", "").replace("video=\"true\"", "video=\"false\"").getBytes("UTF-8");
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path gets the same bytes, so any config request returns the edited one.
		s.createContext("/", ex -> {
			ex.sendResponseHeaders(200, config.length);
			ex.getResponseBody().write(config);
			ex.close();
		});
		s.start();
		// Replaces the URL from setup before avvia; the server is stopped once Home is up, so only
		// start-up reads are served.
		Id.URL_MAIN_CONFIG = "http://127.0.0.1:" + s.getAddress().getPort() + "/config.aspx";
		HomeActivity h = (HomeActivity) avvia();
		s.stop(0);
		h.findViewById(R.id.home_pulsante_video).performClick();
		// Without video, the video tab's footer has a single button.
		assertEquals(1, h.contenitoreFooter.getChildCount());
		h.findViewById(R.id.home_pulsante_foto).performClick();

		h.findViewById(R.id.home_tasto_opzioni).performClick();
		Activity opzioni = prossima();
		// With but_wifi pressed and only the mobile network up, uploading must show the
		// login/connection alert and send nothing.
		opzioni.findViewById(R.id.but_wifi).performClick();
		opzioni.finish();

		cella(h, 0).performLongClick();
		cella(h, 1).performClick();
		h.contenitoreFooter.getChildAt(0).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(avviso().contains("necessario essere loggati e connessi alla rete"));
		assertFalse(elenco().contains("a.jpg"));
	}

	/** A video file, with the size, length and middle frame the phone's media retriever reports. */
	private static File video(File file) throws Exception {
		// The file's content is its own name, so uploaded bytes identify it. Metadata is keyed by
		// absolute path: 40x30, a 10 s duration, and a frame at 5,000,000 µs, which is 5 s, the
		// middle.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), file.getName().getBytes());
		String p = file.getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
		ShadowMediaMetadataRetriever.addFrame(p, 5000000, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		return file;
	}

	/** Presses the camera button and checks the capture intent; returns the file the camera is to write. */
	private static File scatta(HomeActivity h, String azione, int richiesta) {
		// Registers a MediaProvider under the MediaStore authority on each call, then presses
		// headerDx child 1, the camera, and returns the EXTRA_OUTPUT path.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		h.headerDx.getChildAt(1).performClick();
		ShadowActivity.IntentForResult r = shadowOf(h).getNextStartedActivityForResult();
		assertEquals(azione, r.intent.getAction());
		assertEquals(richiesta, r.requestCode);
		return new File(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	private static GridView griglia(HomeActivity h) {
		// Child 0 of contenitore is the grid.
		return (GridView) h.contenitore.getChildAt(0);
	}

	private static View cella(HomeActivity h, int i) {
		// Waits until the grid has laid out cell i, and fails after 20 s otherwise.
		aspetta(() -> griglia(h).getChildCount() > i);
		return griglia(h).getChildAt(i);
	}

	/** True once the cell shows a 40x30 picture (the test media's size) instead of the stand-in icon. */
	private static boolean miniatura(View cella, int id) {
		Drawable d = ((ImageView) cella.findViewById(id)).getDrawable();
		// A width of 40 tells a loaded test image from any other drawable the cell may hold.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
	}

	/** The activities the framework reports created, once for each report. */
	private static class Creazioni extends LinkedList<Activity> implements Application.ActivityLifecycleCallbacks {
		/**
		 * Only creations are recorded; the other callbacks do nothing.
		 */
		public void onActivityCreated(Activity a, Bundle stato) {
			add(a);
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityResumed(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivityStopped(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, Bundle stato) {
		}

		public void onActivityDestroyed(Activity a) {
		}
	}

	private static String titoli(LinkedList<Oggetto> lista) {
		StringBuilder s = new StringBuilder();
		// Titles joined with ", " inside brackets, for example [a.jpg, b.jpg]; an empty list gives
		// [].
		for (Oggetto o : lista) s.append(s.length() == 0 ? "" : ", ").append(o.get("Title"));
		return "[" + s + "]";
	}

	/** Two videos of the same name in different folders: each cell shows its own video's frame. */
	@Test
	public void videoOmonimiInCartelleDiverse() throws Exception {
		video(new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4"));
		File due = video(new File(Environment.getExternalStorageDirectory(), "DCIM/v.mp4"));
		// Overrides the DCIM video's frame with a 20x15 bitmap, so a cell's frame width shows
		// which file it came from.
		ShadowMediaMetadataRetriever.addFrame(due.getAbsolutePath(), 5000000, Bitmap.createBitmap(20, 15, Bitmap.Config.ARGB_8888));
		utente("mario", "pw");
		HomeActivity h = (HomeActivity) avvia();
		h.findViewById(R.id.home_pulsante_video).performClick();
		for (int i = 0; i < 2; i++) {
			ImageView thumb = cella(h, i).findViewById(R.id.oggetto_video_thumb);
			// Waits for a bitmap narrower than 48 px, which both test frames are (40 and 20).
			aspetta(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() < 48);
			// The thumbnail's tag holds its video path: the DCIM file's cell must show 20 px and
			// the other 40, so same-named files never share a thumbnail.
			assertEquals(due.getAbsolutePath().equals(thumb.getTag()) ? 20 : 40, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		}
	}
}
