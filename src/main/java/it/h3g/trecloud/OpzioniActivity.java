/*
 * Shows the options screen: network choice (3G or Wi-Fi), upload mode (automatic or manual), cloud
 * storage figures, logout or login, and the app version. On every onResume, getStats builds a POST
 * to the stored cloud URL with the saved credentials and runs it only when logged in, and
 * getPreferences restores the button states from the preferences. The stats reply is parsed in
 * onCallDone into four string fields, which onPostCall then copies into the views. Each button
 * pair is kept mutually exclusive and every change is saved at once under Id.TREG or
 * Id.UPLOAD_AUTOMATICO.
 */
package it.h3g.trecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldatra.libreria.chiamate.ChiamataRestPost;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.utility.Id;
import it.h3g.trecloud.utility.StatsParser;

import java.util.HashMap;

/**
 * Classe Activity che visualizza tutte le
 * opzioni dell'app
 */

public class OpzioniActivity extends WydeoActivity{


	
	/** BOTTONI */
	private Button btn_3g;

	private Button btn_wifi;

	private Button btn_auto;

	private Button btn_manuale;

	private Button btn_logout;
	
	private Button btn_info;
	
	/**
	 * TextView dimensione totale cloud
	 */
	private TextView txt_cloud_dimen;
	
	/**
	 * TextView spazio usato cloud
	 */
	private TextView txt_usato;
	
	/**
	 * TextView spazio libero cloud
	 */
	private TextView txt_libero;
	
	/**
	 * TextView percentuale spazio usato
	 */
	private TextView txt_percent;
	private TextView txt_nome_utente;
	
	/**
	 * ProgressBar con la percentuale utilizzata
	 * dello spazio cloud.
	 */
	private ProgressBar prog;
	/**
	 * Filled by the stats listener's onCallDone and read by its onPostCall, so they carry the
	 * parsed reply from one callback to the next.
	 */
	private String totalspace;
	private String usedspace;
	private String remainingspace;
	private String usedpercent;
	
	/**
	 * ProgressBar durante lo scaricamento
	 * delle statistiche sul cloud
	 */
	private ProgressBar progress;
	private LinearLayout cloud;
	private LinearLayout uname;
	private LinearLayout upload;
	/**
	 * Replaced by a new call on every onResume; onBackPressed cancels whichever call is current.
	 */
	private ChiamataRestPost post;
	
	@Override
	protected void onResume() {

		// Both run before super.onResume, so the stats request and the button states are refreshed
		// each time the screen comes back into view, for example after returning from
		// LoginInAppActivity.
		getStats();
		getPreferences();
		super.onResume();
	}
	
	@Override
	protected int setLayout() {
		return R.layout.opzioni_activity;
	}

	@Override
	protected void init() {
		
		btn_3g = (Button) findViewById(R.id.but_3g);
		btn_3g.setSelected(true);
		btn_wifi = (Button) findViewById(R.id.but_wifi);
		btn_auto = (Button) findViewById(R.id.but_automatica);
		btn_auto.setSelected(true);
		btn_manuale = (Button)findViewById(R.id.but_manuale);
		btn_logout = (Button) findViewById(R.id.but_logout);
		btn_info = (Button) findViewById(R.id.but_info);
		

		
		txt_cloud_dimen = (TextView) findViewById(R.id.text_dim_cloud);
		txt_usato = (TextView) findViewById(R.id.text_usato);
		txt_libero = (TextView) findViewById(R.id.text_libero);
		txt_percent = (TextView) findViewById(R.id.text_percent);
		txt_nome_utente = (TextView) findViewById(R.id.nome_utente);
		prog = (ProgressBar) findViewById(R.id.progressBar1);
		progress = (ProgressBar) findViewById(R.id.progress_cloud);
		cloud = (LinearLayout) findViewById(R.id.linear_cloud);
		uname = (LinearLayout) findViewById(R.id.linar_uname);
		upload = (LinearLayout) findViewById(R.id.linear_upload);
		
		// Shown if the package lookup throws, since the exception is only printed.
		String version = "1.0.0";
		
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView)findViewById(R.id.textView6)).setText("Versione "+version);
		
		//SETTO IL MASSIMO A 100
		prog.setMax(100);
		
	}
	
	/**
	 * Reads name, password and the cloud URL from the Id.MYPREF preferences; after a logout the
	 * name and password are empty strings. The call only runs when isLoggato is true; otherwise
	 * the inline spinner and the cloud, upload and username sections are hidden.
	 */
	private void getStats(){
		
		HashMap<String, String> mappa = new HashMap<String, String>();
		String nome = ConservaDati.getInstance(Id.MYPREF).loadString(this, Id.LOGIN_NOME);
		String pass = ConservaDati.getInstance(Id.MYPREF).loadString(this, Id.LOGIN_PASS);
		String url = ConservaDati.getInstance(Id.MYPREF).loadString(this, Id.CLOUD);
		
		txt_nome_utente.setText(nome);
		
		MyDebugger.print("NOME UTENTE: "+nome);//STAMPA DEL NOME
		
		mappa.put(Id.USERNAME, nome);
		mappa.put(Id.PASSWORD, pass);
		
		post = new ChiamataRestPost(this, 
							   url,
							   mappa	
							   ); 
		
			
		post.setOnCallListener(new OnCallListener() {
			
			@Override
			public boolean onCallDone(String stream) {
				
				StatsParser sp = new StatsParser(stream);
				
				totalspace = sp.getTotalSpace();
				usedspace = sp.getUsedSpace();
				remainingspace = sp.getRemainingSpace();
				usedpercent = sp.getUsedPercent();
				
				MyDebugger.print("STATISTICHE:");
				MyDebugger.print("SPAZIO TOTALE: "+sp.getTotalSpace());
				MyDebugger.print("SPAZIO USATO: "+sp.getUsedSpace());
				MyDebugger.print("SPAZIO RIMANENTE: "+sp.getRemainingSpace());

				return false;
			}

			@Override
			public void onPreCall(Caricamento caricamento) {
				// The library's loading dialog is dismissed here and an inline spinner over the
				// total-size text is shown in its place.
				caricamento.setCancelable(false);
				caricamento.dismiss();
				
				progress.setVisibility(View.VISIBLE);
				txt_cloud_dimen.setVisibility(View.INVISIBLE);
				
			}
			
			@Override
			public void onPostCall() {
				// The reply can arrive after the activity has started finishing, so the views are
				// only touched while it is still active.
				if(!isFinishing()){
					progress.setVisibility(View.INVISIBLE);
					txt_cloud_dimen.setVisibility(View.VISIBLE);
					
					txt_cloud_dimen.setText(totalspace);
					txt_usato.setText(usedspace);
					txt_libero.setText(remainingspace);
					txt_percent.setText(usedpercent+"%");
					
					prog.setProgress(calcolaProgresso(usedpercent));
				}
			}
			
			@Override
			public void onError() {
				
			}
			
		});
		
		
		if(isLoggato()){
			cloud.setVisibility(View.VISIBLE);
			upload.setVisibility(View.VISIBLE);
			uname.setVisibility(View.VISIBLE);
			post.execute();
		}else{
			progress.setVisibility(View.INVISIBLE);
			cloud.setVisibility(View.GONE);
			upload.setVisibility(View.GONE);
			uname.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * post is set in getStats, which onResume always runs before the user can press Back, so it is
	 * not null here.
	 */
	@Override
	public void onBackPressed() {
		
		post.cancel(true);
		
		super.onBackPressed();
	}



	/**
	 * Defaults used until getPreferences finds saved values; both start as true (3G and automatic
	 * upload).
	 */
	private boolean tre_g = true;
	private boolean upload_automatico = true;
	
	
	@Override
	protected void initListener() {
		
		btn_3g.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping an already selected button does nothing. Otherwise the pair swaps and
				// the choice is written straight to the preferences, with true meaning 3G here and
				// automatic upload for the pair below.
				if(!btn_3g.isSelected()){
					btn_3g.setSelected(true);
					btn_wifi.setSelected(false);
					ConservaDati.getInstance(Id.MYPREF).saveBoolean(
							OpzioniActivity.this,
							Id.TREG,
							true);
				}
				
			}
		});
		
		btn_wifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!btn_wifi.isSelected()){
					btn_3g.setSelected(false);
					btn_wifi.setSelected(true);
					ConservaDati.getInstance(Id.MYPREF).saveBoolean(OpzioniActivity.this, Id.TREG, false);
				}
				
			}
		});
		
		btn_auto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!btn_auto.isSelected()){
					btn_auto.setSelected(true);
					btn_manuale.setSelected(false);
					ConservaDati.getInstance(Id.MYPREF).saveBoolean(OpzioniActivity.this, Id.UPLOAD_AUTOMATICO, true);
				}
				
			}
		});
		
		btn_manuale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!btn_manuale.isSelected()){
					btn_manuale.setSelected(true);
					btn_auto.setSelected(false);
					ConservaDati.getInstance(Id.MYPREF).saveBoolean(OpzioniActivity.this, Id.UPLOAD_AUTOMATICO, false);
				}
				
			}
		});
		
		btn_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// When logged in, logout asks for confirmation; on confirm the saved name and
				// password are overwritten with empty strings, the cloud sections are hidden and
				// the label turns into Login. When not logged in, LoginInAppActivity is opened and
				// this screen is finished.
				if(isLoggato()){
				
					AlertUtility.getInstance().showTwoButtonAlert(OpzioniActivity.this, 
							getString(R.string.messaggio_logout),
							new AlertUtility.OnAlertButtonClick() {
								
								@Override
								public void onClick() {
									btn_logout.setText("Login");
									
									cloud.setVisibility(View.GONE);
									upload.setVisibility(View.GONE);
									uname.setVisibility(View.GONE);
									
									ConservaDati
									.getInstance(Id.MYPREF)
									.saveString(
											OpzioniActivity.this,
											Id.LOGIN_NOME,
											"");
									
									ConservaDati
									.getInstance(Id.MYPREF)
									.saveString(
											OpzioniActivity.this,
											Id.LOGIN_PASS,
											""); 
								}
							}, null);
				}else{
					startActivity(new Intent(OpzioniActivity.this,LoginInAppActivity.class));
					finish();
				}
				
			}

		});
		
		btn_info.setOnClickListener(new View.OnClickListener() {
			
			
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(OpzioniActivity.this,
						FaqActivity.class);
				
				startActivity(i);
				
				
			}
		});

	}
	
	/**
	 * Keeps only the part before the last dot, so "42.75" becomes 42 and "42" stays 42. The result
	 * fits prog, whose maximum is 100. Text that is not a number, or an empty string, makes
	 * Integer.parseInt throw NumberFormatException, and nothing here catches it.
	 */
	public int calcolaProgresso(String s){
		int prog;
		if(s.contains(".")){
			int i = s.lastIndexOf(".");
			String sub_s = s.substring(0, i);
			prog = Integer.parseInt(sub_s);
		}else{
			prog = Integer.parseInt(s);
		}
		return prog;
	}
	
	public void getPreferences(){
		
		// Only the presence of Id.TREG decides whether both values are loaded or both defaults
		// (true) are written.
		SharedPreferences prefs = getSharedPreferences(Id.MYPREF, MODE_PRIVATE);
		
		if(prefs.contains(Id.TREG)){
			MyDebugger.print("CARICO LE IMPOSTAZIONI PRECEDENTEMENTE SALVATE");
			tre_g = ConservaDati.getInstance(Id.MYPREF).loadBoolean(this, Id.TREG);
			upload_automatico = ConservaDati.getInstance(Id.MYPREF).loadBoolean(this, Id.UPLOAD_AUTOMATICO);
		}else{
			MyDebugger.print("NON CI SONO IMPOSTAZIONI SALVATE, CREO QUELLE DI DEFAULT");
			ConservaDati.getInstance(Id.MYPREF).saveBoolean(this, Id.TREG, true);
			ConservaDati.getInstance(Id.MYPREF).saveBoolean(this, Id.UPLOAD_AUTOMATICO, true);
		}
		
		if(tre_g){
			btn_3g.setSelected(true);
			btn_wifi.setSelected(false);
		}else{
			btn_3g.setSelected(false);
			btn_wifi.setSelected(true);
		}
		
		if(!upload_automatico){
			btn_auto.setSelected(false);
			btn_manuale.setSelected(true);
		}else{
			btn_auto.setSelected(true);
			btn_manuale.setSelected(false);
		}
		
	}

	@Override
	protected void concludiCreazione() {
	
		// Sets the label once the activity is set up; the logout confirmation changes it to Login
		// later without reopening the screen.
		if(isLoggato())
			btn_logout.setText("Logout");
		else
			btn_logout.setText("Login");
	}
}
