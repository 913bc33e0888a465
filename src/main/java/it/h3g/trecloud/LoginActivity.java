/*
 * Drives the login screen: init binds the two credential fields and four text links, initListener
 * wires them, and a valid Accedi tap posts the username and password to Id.URL_LOGIN. The XML
 * reply is checked with convalida. On success the credentials are stored in the Id.MYPREF
 * preferences, and ottieniDati then runs ChiamataDatiCloud, after which the user is sent to
 * HomeActivity. A flag inside the login listener carries the outcome from onCallDone to
 * onPostCall, so the data fetch starts only if onCallDone has run first. ottieniDati is protected
 * so a subclass can choose where to go after the fetch.
 */
package it.h3g.trecloud;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.peldatra.libreria.chiamate.ChiamataRestPost;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.sistema.IntentComuni;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.chiamate.ChiamataDatiCloud;
import it.h3g.trecloud.utility.Id;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Activity di Login
 */
public class LoginActivity extends WydeoActivity{
	
	/** Nome */
	protected EditText nomeET;
	/** Password */
	protected EditText passET;
	
	/**
	 * Accedi, registrati, recupera password, salta
	 */
	protected TextView accediTV, registratiTV, dimenticatoTV, saltaTV;
	
	@Override
	protected int setLayout() {
		return R.layout.login_activity;
	}

	@Override
	protected void init() {
		nomeET = (EditText)findViewById(R.id.login_nome);
		passET = (EditText)findViewById(R.id.login_password);
		
		accediTV = (TextView) findViewById(R.id.login_accedi);
		registratiTV = (TextView) findViewById(R.id.login_registrati);
		dimenticatoTV = (TextView)findViewById(R.id.login_recupera);
		saltaTV = (TextView)findViewById(R.id.login_salta);
	}

	@Override
	protected void initListener() {

		
		// Skipping goes straight to HomeActivity; finish removes the login screen so Back from
		// Home does not return here.
		saltaTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		accediTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentComuni.getInstance().chiudiTastiera(LoginActivity.this);
				
				// Both fields are trimmed first, so "  abc  " counts as three characters. The
				// check below then needs a non-empty name and a password of at least six
				// characters, so "abc12" (five) gets the alert and no call is made.
				final String nome = nomeET.getText().toString().trim();
				final String pass = passET.getText().toString().trim();
				
				if(nome.length()>0 && pass.length()>5){
					login(nome, pass);
					
				}else{
					AlertUtility.getInstance().showAlert(
							LoginActivity.this,
							getString(R.string.alcuni_campi_non_sono_stati_compilati_correttamente_),
							null);
				}
			}
		});
				
				
		registratiTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentComuni.getInstance().chiudiTastiera(LoginActivity.this);
				IntentComuni.getInstance().avviaIntent(LoginActivity.this, RegistrazioneActivity.class);
			}
		});
		
				
		dimenticatoTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Password recovery is not handled in the app; it opens the browser at
				// Id.URL_RECUPERA.
				startActivity(IntentComuni.getInstance().apriBrowser(Id.URL_RECUPERA));
			}
		});
		
		passET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			      // The Done key on the password field reuses the Accedi handler, checks included.
			      // Returning false lets the editor's own handling of the action go on as well.
			      if (actionId == EditorInfo.IME_ACTION_DONE) {
			         
			    	  accediTV.performClick();
			      }
			      
			      return false;
			}
		});

	}
	

	
	private void login(final String nome, final String pass){
		
		HashMap<String, String> mappa = new HashMap<String, String>();
		mappa.put(Id.USERNAME, nome);
		mappa.put(Id.PASSWORD, pass);
		
		
		ChiamataRestPost post = new ChiamataRestPost(this, Id.URL_LOGIN, mappa);
		post.setOnCallListener(new OnCallListener() {
			
			
			// Belongs to this listener alone: onCallDone sets it and onPostCall reads it to decide
			// whether to fetch the cloud data.
			boolean loggato = false;
			
			@Override
			public boolean onCallDone(String stream) {
				try{
					DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = parser.parse(new InputSource(new StringReader(stream)));
					
					if(convalida(doc)){
						
						// The trimmed values are saved only after convalida accepts the reply;
						// OpzioniActivity later reads these same keys back to request the storage
						// stats.
						ConservaDati.getInstance(Id.MYPREF).saveString(LoginActivity.this, Id.LOGIN_NOME, nome);
						ConservaDati.getInstance(Id.MYPREF).saveString(LoginActivity.this, Id.LOGIN_PASS, pass);
						loggato = true;
					}else{
						loggato = false;
					}
					
				}catch (Exception e) {
					e.printStackTrace();
					// A reply that is not the login's XML ends as a failed call (onError).
					return true;
				}
				
				MyDebugger.print(stream);
				return false;
			}
			
			@Override
			public void onPreCall(Caricamento caricamento) {
				
			}
			
			@Override
			public void onPostCall() {
				if(loggato){
					ottieniDati();
				}
			}
			
			@Override
			public void onError() {
				AlertUtility.getInstance().showAlert(
						LoginActivity.this,
						getString(R.string.si_sono_verificati_errori_di_rete_),
						null);
				super.onError();
			}
		});
		post.execute();
	}
	
	
	/**
	 * Called only from the login listener's onPostCall after a successful login. The reply stream
	 * is ignored; when the call ends the user is taken to HomeActivity and this screen is closed.
	 */
	protected void ottieniDati() {
		
		OnCallListener ocl = new OnCallListener() {
			
			@Override
			public void onPreCall(Caricamento caricamento) {}
			
			@Override
			public void onPostCall() {
			
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
			
			@Override
			public boolean onCallDone(String stream) {
				return false;
			}
		};
		
		ChiamataDatiCloud cd = new ChiamataDatiCloud(this);
		cd.setOnCallListener(ocl);
		cd.execute();
		
	}

	@Override
	protected void concludiCreazione() {}
	
}
