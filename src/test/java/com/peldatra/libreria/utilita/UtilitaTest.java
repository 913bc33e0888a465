package com.peldatra.libreria.utilita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.peldatra.libreria.caching.MyBitmapCache;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.custom.caricamenti.CaricamentoProgressivoDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilitaTest
{
	@Test
	public void conservaDatiDefaultsAndSharedFile()
	{
		final Context context = RuntimeEnvironment.getApplication();
		final ConservaDati dati = ConservaDati.getInstance("TreCloud_Pref");
		assertEquals("", dati.loadString(context, "USERNAME"));
		assertFalse(dati.loadBoolean(context, "WIFI"));
		assertEquals(7, dati.loadInt(context, "VISTA", 7));
		dati.saveString(context, "USERNAME", "mario");
		dati.saveBoolean(context, "WIFI", true);
		// the same file the app reads directly
		assertTrue(context.getSharedPreferences("TreCloud_Pref", Context.MODE_PRIVATE).getBoolean("WIFI", false));
		assertEquals("mario", ConservaDati.getInstance("TreCloud_Pref").loadString(context, "USERNAME"));
	}

	@Test
	public void gestoreFileOverwritesAndReadsMissingAsEmpty() throws Exception
	{
		final File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "config.xml");
		assertEquals("", GestoreFile.getInstance().leggiFile(f));
		GestoreFile.getInstance().scriviFile(f, "vecchio testo più lungo");
		GestoreFile.getInstance().scriviFile(f, "città");
		assertEquals("città", GestoreFile.getInstance().leggiFile(f));
	}

	@Test
	public void dialogsCountOnlyTheUserCancel()
	{
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Caricamento caricamento = new Caricamento(activity);
		caricamento.show();
		caricamento.dismiss();
		assertFalse(caricamento.isCancellato());
		caricamento.show();
		caricamento.cancel();
		assertTrue(caricamento.isCancellato());

		final CaricamentoProgressivoDialog progressivo = new CaricamentoProgressivoDialog(activity);
		progressivo.setProgress(40);
		progressivo.show();
		progressivo.dismiss();
		assertFalse(progressivo.isCaricamentoAnnullato());
		progressivo.cancel();
		assertTrue(progressivo.isCaricamentoAnnullato());
	}

	@Test
	public void bitmapCacheIgnoresNull()
	{
		MyBitmapCache.getInstance().put("video_thumb", null);
		assertFalse(MyBitmapCache.getInstance().contains("video_thumb"));
		MyBitmapCache.getInstance().put("foto", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertTrue(MyBitmapCache.getInstance().contains("foto"));
		MyBitmapCache.getInstance().remove("foto");
		assertNull(MyBitmapCache.getInstance().get("foto"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void screenSizeMapsToAGridClass()
	{
		assertEquals(3, SystemInfo.getInstance().guessScreenSize(RuntimeEnvironment.getApplication()));
	}
}
