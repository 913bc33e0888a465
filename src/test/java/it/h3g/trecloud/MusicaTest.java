/*
 * Drives the music screens end to end under Robolectric: songs on the device and in the cloud, the
 * player screen with its background service and notification, and upload, download, delete and
 * error prompts. Each test writes real MP3 files under external storage and registers their tags,
 * cover and playback behaviour with the media shadows before the home screen starts. The app only
 * asks the system to start the player service, so the servizio helper hands each queued intent to
 * one service instance and polls until an expected state appears. Players and retrievers are
 * tracked in shared state that the @Before method resets for every test.
 */
package it.h3g.trecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import it.h3g.trecloud.musica.mp3player.Mp3PlayerActivity;
import it.h3g.trecloud.musica.mp3player.TreCLoudPlayerService;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Music: device and cloud tabs, the player with its service and notification, upload, download, delete. */
@Config(shadows = MusicaTest.Copertine.class)
public class MusicaTest extends AppTest {

	/** The cover picture embedded in a music file, as the device's retriever reads it. */
	@Implements(MediaMetadataRetriever.class)
	public static class Copertine extends ShadowMediaMetadataRetriever {
		/**
		 * Cover bytes keyed by absolute file path; it is static and so shared across tests, which
		 * is why it is cleared before each one.
		 */
		static final Map<String, byte[]> immagini = new HashMap<>();
		/** Retrievers given a file and not yet released. */
		static int aperti;
		/**
		 * The path this retriever instance was last given, used to look its cover up.
		 */
		private String sorgente;

		/**
		 * Counts every file opened, so a retriever the app never releases leaves aperti above zero
		 * after listing.
		 */
		@Implementation
		@Override
		protected void setDataSource(String path) {
			sorgente = path;
			aperti++;
			super.setDataSource(path);
		}

		@Implementation
		protected void release() {
			// Only decrements, so releasing twice or without a source would drive the count below
			// zero.
			aperti--;
		}

		@Implementation
		protected byte[] getEmbeddedPicture() {
			// Null for paths with no stored cover, which is what a file without an embedded
			// picture looks like to the app.
			return immagini.get(sorgente);
		}
	}

	/**
	 * Every MediaPlayer the app creates, in creation order, filled by the shadow's create
	 * listener.
	 */
	private final List<MediaPlayer> lettori = new ArrayList<>();
	/**
	 * Built from the first intent the app starts for the service and reused for all later intents
	 * in the same test.
	 */
	private TreCLoudPlayerService servizio;

	@Before
	public void dispositivo() throws Exception {
		// Static state survives between tests, so leftover covers or an unbalanced count would
		// leak into the next test.
		Copertine.immagini.clear();
		Copertine.aperti = 0;
		// Registered before any screen starts, so no player created during the test is missed.
		ShadowMediaPlayer.setCreateListener((p, s) -> lettori.add(p));
		utente("mario", "segreta");
		// commit writes synchronously, so the flag is already stored when the home screen first
		// reads preferences.
		app.getSharedPreferences(Id.MYPREF, 0).edit().putBoolean(Id.TREG, true).commit();
	}

	/** A real MP3 (MPEG-1 Layer III, 128 kbps, 44.1 kHz, silent frames) with its tags and media info. */
	private File brano(String percorso, int secondi, String titolo, String artista, String album, boolean copertina)
			throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), percorso);
		f.getParentFile().mkdirs();
		// Whole frames only: at 125 seconds, 125 * 44100 = 5512500, divided by 1152 gives 4785
		// frames, times 417 gives 1995345 bytes; multiplying before dividing keeps the fraction of
		// a frame per second, and zero seconds yields an empty file.
		byte[] mp3 = new byte[secondi * 44100 / 1152 * 417];
		// The length is a multiple of 417, so i + 2 always stays inside the array; the rest of
		// each frame stays zero.
		for (int i = 0; i < mp3.length; i += 417) {
			mp3[i] = (byte) 0xFF;
			mp3[i + 1] = (byte) 0xFB;
			mp3[i + 2] = (byte) 0x90;
		}
		Files.write(f.toPath(), mp3);
		String p = f.getAbsolutePath();
		// Without a title no tags are registered at all, which is how an untagged file such as
		// c.mp3 is made.
		if (titolo != null) {
			ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_TITLE, titolo);
			ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ARTIST, artista);
			ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
			ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, secondi * 1000 + "");
		}
		// The picture comes from a photo file made under DCIM/.c named after the song, so each
		// cover has its own bytes.
		if (copertina) Copertine.immagini.put(p, Files.readAllBytes(foto("DCIM", ".c/" + f.getName() + ".jpg").toPath()));
		// Robolectric's player shadow needs media info registered for a source before the app can
		// play it.
		suona(p, null);
		return f;
	}

	private static void suona(String sorgente, ShadowMediaPlayer.MediaInfo info) {
		// The default info reports a 600000 ms duration with no preparation delay, so the player's
		// own duration never matches the tag; a displayed 02:05 can only come from the 125-second
		// tag.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sorgente), info != null ? info : new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	private HomeActivity musica() {
		HomeActivity home = (HomeActivity) avvia();
		home.findViewById(R.id.home_pulsante_musica).performClick();
		return home;
	}

	/** The rows' text, "title|subtitle" for songs. */
	private static List<String> righe(ListView l, int id, int sotto) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			r.add(testo(riga(l, i), id) + (sotto != 0 ? "|" + testo(riga(l, i), sotto) : ""));
		return r;
	}

	/** Delivers to the player service, as the system would, each intent the app starts for it, until the condition holds. */
	private void servizio(BooleanSupplier condizione) {
		aspetta(() -> {
			// Drains every queued start, so several quick clicks are all delivered, in order,
			// before the condition is checked.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				if (servizio == null) servizio = Robolectric.buildService(TreCLoudPlayerService.class, i).create().get();
				// The start id is always 1, so the service never sees a rising id for later
				// starts.
				servizio.onStartCommand(i, 0, 1);
			}
			return condizione.getAsBoolean();
		});
	}

	private Notification notifica() {
		// Null once the player removes its notification, which several tests wait for.
		return notifiche().getNotification(666);
	}

	private View vistaNotifica() {
		// Inflates a fresh copy each call, so it reflects the latest update and must be fetched
		// again after every change.
		return notifica().contentView.apply(app, new FrameLayout(app));
	}

	private MediaPlayer lettore() {
		// Fails with an index error when the app has created no player yet.
		return lettori.get(lettori.size() - 1);
	}

	@Test
	public void braniDelTelefonoNelleTreSchedeEdEliminati() throws Exception {
		brano("Download/a.mp3", 125, "Alba", "Rossi", "Primo", true);
		brano("Music/b.mp3", 61, "Brezza", "Rossi", "Primo", false);
		File senzaTag = brano("Pictures/c.mp3", 3, null, null, null, false);
		File rotto = new File(Environment.getExternalStorageDirectory(), "Download/rotto.mp3");
		Files.write(rotto.toPath(), new byte[64]);
		// Reading tags from this file throws, so it must never show up in any tab: the all-songs
		// tab below counts only the three real songs.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(rotto.getAbsolutePath()),
				new RuntimeException("setDataSource failed: status = 0x80000000"));
		HomeActivity home = musica();
		ListView l = lista(home);
		// The untagged song is grouped under Sconosciuto rather than dropped.
		assertEquals(List.of("Rossi", "Sconosciuto"), righe(l, R.id.oggetto_artista_titolo, 0));
		// Zero here means every retriever opened while building the lists was released.
		assertEquals(0, Copertine.aperti);
		assertEquals(View.GONE, home.findViewById(R.id.layout_shuffle).getVisibility());

		// Opening an artist reveals the shuffle bar, labelled with that artist.
		tocca(l, 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_shuffle).getVisibility());
		assertEquals("Rossi", testo(home, R.id.text_shuffle));
		assertEquals(List.of("Alba|Rossi - Primo", "Brezza|Rossi - Primo"),
				righe(l, R.id.oggetto_musica_titolo, R.id.oggetto_musica_sottotitolo));
		Oggetto alba = (Oggetto) l.getAdapter().getItem(0);
		// Alba had a cover, so a non-empty thumbnail file was written for it.
		assertTrue(new File(alba.get("Thumbnail_url")).length() > 0);

		home.findViewById(R.id.but_album).performClick();
		assertEquals(List.of("Primo|Rossi", "Sconosciuto|Sconosciuto"),
				righe(l, R.id.oggetto_musica_titolo, R.id.oggetto_musica_sottotitolo));
		tocca(l, 1);
		assertEquals("Sconosciuto", testo(home, R.id.text_shuffle));
		assertEquals(List.of("Sconosciuto|Sconosciuto - Sconosciuto"),
				righe(l, R.id.oggetto_musica_titolo, R.id.oggetto_musica_sottotitolo));
		// The untagged song has no cover, so its thumbnail path points to no file.
		assertFalse(new File(((Oggetto) l.getAdapter().getItem(0)).get("Thumbnail_url")).exists());

		home.findViewById(R.id.but_tutti).performClick();
		assertEquals(3, l.getAdapter().getCount());
		assertEquals("Tutti i brani", testo(home, R.id.text_shuffle));
		// Row 2 is the untagged song, as the list left after deletion shows; the second footer
		// button deletes the selection.
		tieni(l, 2);
		home.contenitoreFooter.getChildAt(1).performClick();
		assertEquals("Proseguire con l'eliminazione dei brani selezionati?", avviso());
		premi(DialogInterface.BUTTON_POSITIVE);
		aspetta(() -> l.getAdapter().getCount() == 2);
		assertFalse(senzaTag.exists());
		assertEquals(List.of("Alba", "Brezza"), righe(l, R.id.oggetto_musica_titolo, 0));
	}

	@Test
	public void ilLettoreSuonaConServizioENotifica() throws Exception {
		brano("Download/a.mp3", 125, "Alba", "Rossi", "Primo", false);
		brano("Music/b.mp3", 61, "Brezza", "Rossi", "Primo", false);
		HomeActivity home = musica();
		home.findViewById(R.id.but_tutti).performClick();
		tocca(lista(home), 0);
		Mp3PlayerActivity player = prossima();
		player.findViewById(R.id.but_play).performClick();
		servizio(() -> "Alba".equals(testo(player, R.id.text_titolo)) && notifica() != null);
		// 02:05 is 125 seconds, taken from the duration tag.
		assertEquals("02:05", testo(player, R.id.text_durata));
		assertEquals("Rossi", testo(player, R.id.text_gruppo));
		assertTrue(lettore().isPlaying());
		assertEquals("Alba", testo(vistaNotifica(), R.id.text_title));

		player.findViewById(R.id.but_next).performClick();
		servizio(() -> "Brezza".equals(testo(player, R.id.text_titolo)));
		assertEquals("01:01", testo(player, R.id.text_durata));
		assertEquals("Brezza", testo(vistaNotifica(), R.id.text_title));
		// The notification buttons work while the player screen stays open, and each round trip
		// goes through the service.
		vistaNotifica().findViewById(R.id.Image_prev).performClick();
		servizio(() -> "Alba".equals(testo(player, R.id.text_titolo)));
		vistaNotifica().findViewById(R.id.Image_play).performClick();
		servizio(() -> !lettore().isPlaying());
		player.findViewById(R.id.but_play).performClick();
		servizio(() -> lettore().isPlaying());

		SeekBar barra = player.findViewById(R.id.seekBar1);
		// Progress 90 lands at 90000 ms or later, so the bar's units are seconds.
		shadowOf(barra).getOnSeekBarChangeListener().onProgressChanged(barra, 90, true);
		servizio(() -> lettore().getCurrentPosition() >= 90000);

		// Leaving the player keeps the music and notification; tapping the notification reopens
		// the player on the same song.
		player.onBackPressed();
		notifica().contentIntent.send();
		servizio(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Mp3PlayerActivity ripreso = prossima();
		assertEquals("Alba", testo(ripreso, R.id.text_titolo));
		// Closing from the notification removes it, finishes the player and stops the sound.
		vistaNotifica().findViewById(R.id.btn_close).performClick();
		servizio(() -> notifica() == null && ripreso.isFinishing());
		assertFalse(lettore().isPlaying());

		home.findViewById(R.id.button_shuffle).performClick();
		Mp3PlayerActivity mescolato = prossima();
		// Copied at once, so the expected order is the one chosen by this shuffle.
		List<Oggetto> ordine = new ArrayList<>(Controller.getInstance().playlist);
		assertEquals(2, ordine.size());
		servizio(() -> ordine.get(0).get("Title").equals(testo(mescolato, R.id.text_titolo)));
		mescolato.findViewById(R.id.but_next).performClick();
		servizio(() -> ordine.get(1).get("Title").equals(testo(mescolato, R.id.text_titolo)));
		mescolato.findViewById(R.id.image_close).performClick();
		servizio(() -> notifica() == null && mescolato.isFinishing());
	}

	@Test
	public void unBranoCheNonSiCaricaChiedeDiRiprovare() throws Exception {
		File a = brano("Download/a.mp3", 125, "Alba", "Rossi", "Primo", false);
		File b = brano("Music/b.mp3", 61, "Brezza", "Rossi", "Primo", false);
		ShadowMediaPlayer.MediaInfo guasto = new ShadowMediaPlayer.MediaInfo(600000, 0);
		// The error fires one millisecond into playback, after the file has loaded.
		guasto.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
		suona(a.getAbsolutePath(), guasto);
		HomeActivity home = musica();
		home.findViewById(R.id.but_album).performClick();
		// The first tap opens the album Primo, the second plays its first song, Alba.
		tocca(lista(home), 0);
		tocca(lista(home), 0);
		Mp3PlayerActivity player = prossima();
		servizio(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity avviso = prossima();
		// The prompt is its own activity, started by the service rather than by the player screen.
		assertTrue(avviso instanceof AlertActivity);
		assertEquals("Impossibile caricare la canzone, riprovare?", avviso());
		// Retrying plays the same failing file again, so a second prompt must appear.
		premi(DialogInterface.BUTTON_POSITIVE);
		servizio(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(prossima() instanceof AlertActivity);
		premi(DialogInterface.BUTTON_NEGATIVE);
		servizio(() -> notifica() == null && player.isFinishing());

		// This time opening the source itself fails, before any playback.
		ShadowMediaPlayer.addException(DataSource.toDataSource(b.getAbsolutePath()), new FileNotFoundException(b + ": ENOENT"));
		tocca(lista(home), 1);
		prossima();
		servizio(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(prossima() instanceof AlertActivity);
		assertEquals("Impossibile caricare la canzone, riprovare?", avviso());
		premi(DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void caricatiNelCloudSiAscoltanoScaricanoEdEliminano() throws Exception {
		File a = brano("Download/a.mp3", 3, "Alba", "Rossi", "Primo", true);
		File b = brano("Music/b.mp3", 2, "Brezza", "Verdi", "Secondo", false);
		HomeActivity home = musica();
		home.findViewById(R.id.but_tutti).performClick();
		// A long press starts selection, a tap on another row adds it, and the first footer button
		// uploads both.
		tieni(lista(home), 0);
		tocca(lista(home), 1);
		home.contenitoreFooter.getChildAt(0).performClick();
		// The toast begins with the number of songs sent.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("2"));
		// Two Song elements split the listing into three parts, so this waits until both uploads
		// are stored.
		aspetta(() -> elenco().split("<Song>").length == 3);
		String elenco = elenco();
		assertTrue(elenco, elenco.matches(".*<Title>Alba</Title>.*_c\\.jpg</Thumbnail_url><Author>Rossi</Author>"
				+ "<Album>Primo</Album><durata>3</durata>.*<Title>Brezza</Title>.*/m/nocover.jpg.*<durata>2</durata>.*"));

		home.findViewById(R.id.home_refresh).performClick();
		aspetta(() -> Controller.getInstance().musicaCloud.size() == 2);
		home.findViewById(R.id.home_tasto_cloud).performClick();
		ListView l = lista(home);
		assertEquals(List.of("Rossi", "Verdi"), righe(l, R.id.oggetto_artista_titolo, 0));
		assertEquals(View.VISIBLE, riga(l, 0).findViewById(R.id.oggetto_artista_nuvola).getVisibility());
		home.findViewById(R.id.but_album).performClick();
		assertEquals(List.of("Primo|Rossi", "Secondo|Verdi"), righe(l, R.id.oggetto_musica_titolo, R.id.oggetto_musica_sottotitolo));
		home.findViewById(R.id.but_tutti).performClick();
		assertEquals(List.of("Alba", "Brezza"), righe(l, R.id.oggetto_musica_titolo, 0));
		File cache = home.getExternalCacheDir();
		// The cloud list caches a cover per artist and album under the external cache directory.
		aspetta(() -> new File(cache, "Verdi_Secondo.jpg").exists());

		String urlB = ((Oggetto) l.getAdapter().getItem(1)).get("Url");
		// Cloud songs play from their URLs, so each URL needs its own media info: Alba's plays,
		// Brezza's fails after one millisecond.
		suona(((Oggetto) l.getAdapter().getItem(0)).get("Url"), null);
		ShadowMediaPlayer.MediaInfo guasto = new ShadowMediaPlayer.MediaInfo(600000, 0);
		guasto.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SYSTEM);
		suona(urlB, guasto);
		tocca(l, 0);
		Mp3PlayerActivity player = prossima();
		servizio(() -> "Alba".equals(testo(player, R.id.text_titolo)) && lettore().isPlaying());
		assertEquals("00:03", testo(player, R.id.text_durata));
		assertTrue(lettore().isPlaying());
		player.findViewById(R.id.but_next).performClick();
		servizio(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(prossima() instanceof AlertCloudErrorActivity);
		assertEquals("Impossibile riprodurre la canzone, provo a scaricarla?", avviso());
		premi(DialogInterface.BUTTON_POSITIVE);
		// Accepting the download saves the song under its title, with the same bytes as the
		// uploaded file.
		File scaricatoB = new File(WydeoActivity.MUSIC_DIR, "Brezza.mp3");
		servizio(() -> scaricatoB.length() == b.length() && notifica() == null);
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(scaricatoB.toPath()));

		View selezionata = riga(l, 0);
		// Selects row 0, then reuses its view for row 1: the selection overlay must be hidden on
		// the recycled view.
		l.getOnItemLongClickListener().onItemLongClick(l, selezionata, 0, 0);
		View riusata = l.getAdapter().getView(1, selezionata, l);
		assertEquals(View.GONE, riusata.findViewById(R.id.oggetto_musica_trasparenza).getVisibility());
		home.contenitoreFooter.getChildAt(0).performClick();
		File scaricatoA = new File(WydeoActivity.MUSIC_DIR, "Alba.mp3");
		// In the cloud tab the first footer button downloads the selection instead of uploading
		// it.
		aspetta(() -> scaricatoA.length() == a.length());
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(scaricatoA.toPath()));

		// The second footer button removes the song from the cloud, both in the list and on the
		// server listing.
		tieni(l, 0);
		home.contenitoreFooter.getChildAt(1).performClick();
		aspetta(() -> l.getAdapter().getCount() == 1);
		assertEquals(List.of("Brezza"), righe(l, R.id.oggetto_musica_titolo, 0));
		assertFalse(elenco().contains("Alba"));
	}

	@Test
	public void mescolareLasciaLeRigheNelLoroOrdine() throws Exception {
		// Six songs by one artist on one album, so every tab yields the same six rows.
		List<String> titoli = List.of("Alba", "Brezza", "Cielo", "Duna", "Eco", "Fiume");
		for (int i = 0; i < titoli.size(); i++)
			brano("Music/" + i + ".mp3", 1, titoli.get(i), "Rossi", "Primo", false);
		HomeActivity home = musica();
		for (int scheda : new int[] { R.id.but_artisti, R.id.but_album, R.id.but_tutti }) {
			home.findViewById(scheda).performClick();
			ListView l = lista(home);
			if (scheda != R.id.but_tutti)
				tocca(l, 0);
			List<String> righe = righe(l, R.id.oggetto_musica_titolo, 0);
			assertEquals(titoli.size(), righe.size());
			// Shuffling fills the playlist with all six songs but leaves the rows on screen in
			// their order.
			home.findViewById(R.id.button_shuffle).performClick();
			assertEquals(righe, righe(l, R.id.oggetto_musica_titolo, 0));
			assertEquals(titoli.size(), Controller.getInstance().playlist.size());
		}
	}

	@Test
	public void unVideoFermaLaMusica() throws Exception {
		brano("Download/a.mp3", 125, "Alba", "Rossi", "Primo", false);
		brano("Music/b.mp3", 61, "Brezza", "Rossi", "Primo", false);
		File video = new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[64]);
		// One uploaded video, so the cloud video grid has a first cell to tap.
		carica("n.mp4", new byte[64], "video/mp4");
		HomeActivity home = musica();
		// Runs once from the device media screen and once from the cloud screen; music is
		// restarted each time from the device list.
		for (int schermo : new int[] { R.id.home_tasto_media, R.id.home_tasto_cloud }) {
			home.findViewById(R.id.home_tasto_media).performClick();
			home.findViewById(R.id.home_pulsante_musica).performClick();
			home.findViewById(R.id.but_tutti).performClick();
			tocca(lista(home), 1);
			Mp3PlayerActivity player = prossima();
			servizio(() -> notifica() != null && lettore().isPlaying());
			// Switches to the screen under test before opening the video tab.
			home.findViewById(schermo).performClick();
			home.findViewById(R.id.home_pulsante_video).performClick();
			// The video tab's grid is the first child of the content area; tapping its first cell
			// starts a video.
			GridView griglia = (GridView) home.contenitore.getChildAt(0);
			griglia.getAdapter().getView(0, null, griglia).performClick();
			servizio(() -> notifica() == null && player.isFinishing());
			assertFalse(lettore().isPlaying());
		}
	}

	/** A cloud song another client removed after the list was read: the download asked for when it won't play fails, and says so. */
	@Test
	public void unBranoToltoDalCloudNonRisultaScaricato() throws Exception {
		carica("b.mp3", new byte[4170], "audio/mpeg", "Title", "Brezza", "Author", "Verdi", "Album", "Secondo");
		HomeActivity home = musica();
		home.findViewById(R.id.home_tasto_cloud).performClick();
		home.findViewById(R.id.but_tutti).performClick();
		ListView l = lista(home);
		// The cloud URL fails after one millisecond, so the download prompt appears.
		ShadowMediaPlayer.MediaInfo guasto = new ShadowMediaPlayer.MediaInfo(600000, 0);
		guasto.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SYSTEM);
		suona(((Oggetto) l.getAdapter().getItem(0)).get("Url"), guasto);
		// Takes the item id from the server listing so the song can be deleted outside the app
		// after the list was loaded.
		String id = elenco().replaceAll("(?s).*<Item_ID>(\\d+)</Item_ID>.*", "$1");
		assertTrue(post("delete.aspx", "username=mario&password=segreta&item_id=" + id).contains("OK"));
		tocca(l, 0);
		prossima();
		servizio(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(prossima() instanceof AlertCloudErrorActivity);
		premi(DialogInterface.BUTTON_POSITIVE);
		// String.valueOf turns a missing toast into the text "null"; the wait also ends on a toast
		// starting "Il brano:", so the assertion below reports that text instead of timing out.
		servizio(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("(Errore durante|Il brano:).*"));
		assertEquals("Errore durante il download del brano: Brezza", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(WydeoActivity.MUSIC_DIR, "Brezza.mp3").exists());
	}
}
