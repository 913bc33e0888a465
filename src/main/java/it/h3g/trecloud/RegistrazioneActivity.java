/*
 * Collects a username, a password typed twice and an email, checks them in order and starts
 * AsyncTaskRegistrazione only when all checks pass. One AlertDialog, built in init with an OK
 * button that dismisses it, is reused for every error; each failing check sets its own message
 * before showing it. Only the first failing check is reported per tap.
 */
package it.h3g.trecloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.h3g.trecloud.chiamate.AsyncTaskRegistrazione;

public class RegistrazioneActivity extends WydeoActivity{

	private Button avanti;


    /**
	 * TextView per l'inserimento dell'user name 
	 */
	private TextView user;
	
	/**
	 * TextView per l'inserimento della prima password 
	 */
	private TextView pass;
	
	/**
	 * TextView per la conferma della password
	 */
	private TextView pass_ripeti;
	
	/**
	 * TextView per l'inserimento della mail
	 */
	private TextView mail;
	
	/**
	 * AlertDialog per la visualizzazione delle
	 * notifiche di errore
	 */
	private AlertDialog alertDialog;

	@Override
	protected int setLayout() {
		return R.layout.registrati_activity;
	}

	@Override
	protected void init() {
		
		user = (TextView) findViewById(R.id.registrati_nome);
		pass = (TextView) findViewById(R.id.registrati_password);
		pass_ripeti = (TextView) findViewById(R.id.registrati_ripeti);
		mail = (TextView) findViewById(R.id.registrati_email);
		
		avanti = (Button) findViewById(R.id.registrati_avanti);
		
		// The dialog is created once here so each check only swaps the message;
		// requestWindowFeature is called before any show, while the dialog has no title.
		alertDialog = new AlertDialog.Builder(RegistrazioneActivity.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		alertDialog.setButton(getResources().getString(R.string.ok),
			    new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            alertDialog.dismiss();
			        }
			    });
	}

	@Override
	protected void initListener() {
		
		avanti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: a non-empty username, then a password of 6 to 20 characters
				// inclusive (not trimmed, so spaces count), then an identical repeat, then a match
				// with Patterns.EMAIL_ADDRESS. An empty username and a password of bad length show
				// the same message.
				if(user.getText().toString().length()==0){
					alertDialog.setMessage(getResources().getString(R.string.campo_non_compilato));
					alertDialog.show();
				
				}else{
					if(pass.getText().toString().length()<6 || pass.getText().toString().length()>20){
						alertDialog.setMessage(getResources().getString(R.string.campo_non_compilato));
					    alertDialog.show();
					
					}else{
						if(!pass_ripeti.getText().toString().equals(pass.getText().toString())){
							alertDialog.setMessage(getResources().getString(R.string.password_diversa));
							alertDialog.show();
						}else{
							if(!Patterns.EMAIL_ADDRESS.matcher(mail.getText().toString()).matches())
							{
								alertDialog.setMessage(getResources().getString(R.string.email_non_valida));
								alertDialog.show();
							}else{
								// pass_ripeti is passed as the password; the check above has just
								// made it equal to pass.
								new AsyncTaskRegistrazione(RegistrazioneActivity.this,
														    user.getText().toString(),
														    pass_ripeti.getText().toString(),
														    mail.getText().toString()).execute();
								
							}
						}
					}
				}
				
			}
		});
		
	}

	@Override
	protected void concludiCreazione() {}
	
}
