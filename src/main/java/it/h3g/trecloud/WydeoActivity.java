package it.h3g.trecloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;

import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.io.FileOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * onCreate runs the subclass steps in a fixed order: layout, then view lookup, then listeners,
 * then filling in data.
 */
public abstract class WydeoActivity extends Activity {
	/*
	 * classe astratta per la creazione delle Activity, 
	 * contiene funzioni utilizzate da tutte le Activity.
	 * e indica i passi per la corretta creazione di un'activity per l'app
	 */
	
	public static File VIDEO_DIR;
	public static File IMAGE_DIR;
	public static File MUSIC_DIR;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because init looks up its views. Listeners and
		// concludiCreazione need those views already found.
		setContentView(setLayout());
		init();
		initListener();
		concludiCreazione();
				
		MyDebugger.setDebug(false);
	}
		
	protected abstract int setLayout();
	
	protected abstract void init();
	
	protected abstract void initListener();
	
	protected abstract void concludiCreazione();
	
	
	//controlla se ci sono errori nella richiesta
	protected boolean convalida(Document doc) {
		boolean ok = false;
		NodeList el = doc.getElementsByTagName(Id.ERROR_TEXT);
		
		if(el.getLength() == 0)
			ok = true;
		else {
			String errore = el.item(0).getTextContent();
		
			MyDebugger.print("ERRORE "+errore);
			runOnUiThread(new Runnable() {
				public void run() {
					AlertUtility.getInstance().showAlert(WydeoActivity.this, errore, null);	
				}
			});
		}
		return ok;
	}
	

	//ruota foto 
	protected boolean salvaImmagineGirata(File f, int rotation) {
		MyDebugger.print("ROTATING "+f.getName()+" DI "+rotation);
		boolean ok = false;
		try {
			//decodifico
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Gives the decoder a 64 KB scratch buffer.
			o.inTempStorage = new byte[64 * 1024]; 
			o.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),o);
			//ruoto
			Matrix mtx = new Matrix();
			mtx.postRotate(rotation);
			//salvo
			Bitmap rotatedBMP = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);		     
			// Overwrites the source file as a JPEG at quality 90. Any exception is printed and the
			// method returns false.
			FileOutputStream out = new FileOutputStream(f);
			rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			bitmap.recycle();
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ok;
	}
	
	
	//restituisce vero o falso in base a se l'utente è loggato o no
	public boolean isLoggato() {
		
		// The user counts as logged in when a non-empty "login_nome" is stored in the
		// TreCloud_Pref preferences.
		return (ConservaDati.getInstance(Id.MYPREF).loadString(this, Id.LOGIN_NOME).length() > 0);
	}		
}
