/*
 * Shows one contact stored in the cloud, read from the contact list kept by the Controller
 * singleton. onCreate starts a download of the contact's vCard into the external cache before
 * calling super.onCreate, which runs setLayout, init, initListener and concludiCreazione in that
 * order. When the file arrives it is parsed lightly into vcard, and setData fills the phone,
 * email, organization, chat, birthday and address sections. Each row comes from an add*View helper
 * whose tap opens the dialer, a mail chooser or a map search. The download button fetches the same
 * URL again into the same pathDownload and passes the file to the full parser.
 */
package it.h3g.trecloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatra.libreria.caching.OnFileDownloadedListener;
import com.peldatra.libreria.caching.ScaricaImmaginiSuFile;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.custom.caricamenti.CaricamentoProgressivoDialog;
import com.peldatra.libreria.threadpool.ScaricaFileProgressivoPool;
import com.peldatra.libreria.threadpool.ThreadPool;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.cardme.VcardParser;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.features.AddressFeature;
import net.sourceforge.cardme.vcard.features.BirthdayFeature;
import net.sourceforge.cardme.vcard.features.EmailFeature;
import net.sourceforge.cardme.vcard.features.ExtendedFeature;
import net.sourceforge.cardme.vcard.features.OrganizationFeature;
import net.sourceforge.cardme.vcard.features.TelephoneFeature;
import net.sourceforge.cardme.vcard.types.parameters.AddressParameterType;
import net.sourceforge.cardme.vcard.types.parameters.EmailParameterType;
import net.sourceforge.cardme.vcard.types.parameters.TelephoneParameterType;

public class VcfCloudActivity extends WydeoActivity {
	
	/**
	 * Contact chosen in onCreate; read by every later step for its name, surname, URL and
	 * thumbnail.
	 */
	private Oggetto contatto;
	/**
	 * Stays null until the light parse succeeds; setData shows nothing but the header when it is
	 * null.
	 */
	private VCard vcard;
	private ImageView imgProfilo;
	private ImageView imgDownload;
	private TextView txtDownload;
	private TextView txtNome;
	private TextView txtOrg;
	private TextView txtCompleanno;
	private LinearLayout contenitoreTel;
	private LinearLayout contenitoreMail;
	private LinearLayout contenitoreIndi;
	private LinearLayout contenitoreChat;
	private Vibrator vib;
	/**
	 * Loading dialog shown from onCreate until setData ends or the download fails; cancelling it
	 * closes the activity.
	 */
	private Caricamento car;
	/**
	 * Cache file path set by getData and reused by the download button, so both downloads write
	 * the same file.
	 */
	private String pathDownload;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Intent must carry extras with a POSITION int, which is used as an index into the
		// list; missing extras throw here.
		contatto = Controller.getInstance().vcfCloud.get(getIntent().getExtras().getInt(Id.POSITION));
		
		// The dialog is created before getData because the download's error callback dismisses it.
		car = new Caricamento(this);
		car.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				finish();
				
			}
		});
		car.show();
		// Sets pathDownload and queues the download; the callbacks later touch views that init
		// only finds inside super.onCreate below.
		getData();
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Runs the base class steps: setContentView(setLayout()), then init, initListener and
		// concludiCreazione.
		super.onCreate(savedInstanceState);
	}


	@Override
	protected int setLayout() {
		// Layout that init searches for every view reference.
		return R.layout.vcfactivity_layout;
	}
	@Override
	protected void init() {
		// Looks up the views that setData and the add*View helpers fill; it must run before any of
		// them.
		imgProfilo = (ImageView) findViewById(R.id.vcf_immagine_profilo);
		imgDownload = (ImageView) findViewById(R.id.vcf_image_up_down);
		txtNome = (TextView) findViewById(R.id.vcf_testo_nome);
		txtOrg = (TextView) findViewById(R.id.vcf_testo_compagnia);
		txtDownload = (TextView) findViewById(R.id.vcf_text_up_down);
		txtCompleanno = (TextView) findViewById(R.id.vcf_testo_compleanno);
		contenitoreTel = (LinearLayout) findViewById(R.id.vcf_contenitore_telefono);
		contenitoreMail = (LinearLayout) findViewById(R.id.vcf_contenitore_email);
		contenitoreIndi = (LinearLayout) findViewById(R.id.vcf_contenitore_indirizzi);
		contenitoreChat = (LinearLayout) findViewById(R.id.vcf_contenitore_chat);

		
		
	}
	
	@Override
	protected void initListener() {
		
		//da cloud a local
		imgDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot queue parallel downloads into the same file;
				// only onDownloadError turns it back on, so after a success it stays off.
				imgDownload.setEnabled(false);
				
				MyDebugger.print("SCARICO CONTATTO, SURNAME: "+contatto.get(Id.CONTACTNAME));
				ScaricaFileProgressivoPool sca = new ScaricaFileProgressivoPool(VcfCloudActivity.this, contatto.get(Id.URL), pathDownload);
				sca.setOnFileDownloadedListener(new OnFileDownloadedListener() {
					
					@Override
					public void onFileDownloaded() {
						MyDebugger.print("ESISTE "+ new File(pathDownload).exists());
						try {
							// Parse errors are only printed; the user gets no message and the
							// button stays disabled.
							VcardParser.getInstance().parsaVCard(VcfCloudActivity.this, pathDownload);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onDownloadStarted(CaricamentoProgressivoDialog caricamento) {}
					
					@Override
					public void onDownloadError() {
						imgDownload.setEnabled(true);
						
					}
				});
				// The download runs on the shared thread pool, not on the caller's thread.
				ThreadPool.getInstance().push(sca);				
				
			}
		});
	}
	
	@Override
	protected void concludiCreazione() {
		// Labels the button for the cloud-to-device direction.
		txtDownload.setText(getString(R.string.aggiungi_contatto));
		imgDownload.setImageDrawable(getResources().getDrawable(R.drawable.download_active));
		
		// Shows the name, then appends " " and the surname; with no name but a surname the text
		// begins with a space.
		if(contatto.get(Id.CONTACTNAME) != null)
			txtNome.setText(contatto.get(Id.CONTACTNAME));
		if(contatto.get(Id.SURNAME) != null)
			txtNome.append(" " + contatto.get(Id.SURNAME));
		
		// The thumbnail is fetched only when the contact has its URL; otherwise imgProfilo keeps
		// the layout's image.
		if(contatto.get(Id.THUMBNAIL_URL)!= null)
			new ScaricaImmaginiSuFile(this, imgProfilo, contatto.get(Id.THUMBNAIL_URL)).execute();
	}
	
	
	//scarico il vcard e lo parso con cardme
	public void getData() {
		// Builds cacheDir/name.vcf with separators replaced: "Anna/Rossi" gives "Anna_Rossi.vcf".
		// Contacts with the same name share one file.
		pathDownload = getBaseContext().getExternalCacheDir()+"/"+nomeFile(contatto.get(Id.CONTACTNAME))+".vcf";
		
		String urlDownload = contatto.get(Id.URL);
		
		ScaricaFileProgressivoPool sca = new ScaricaFileProgressivoPool(VcfCloudActivity.this, urlDownload, pathDownload);
		sca.setOnFileDownloadedListener(new OnFileDownloadedListener() {
			
			@Override
			public void onFileDownloaded() {
				// A failed parse leaves vcard as it was; setData still runs, so the loading dialog
				// is always closed.
				try {
					vcard = VcardParser.getInstance().parsaLight(VcfCloudActivity.this, pathDownload);

				} catch (Exception e) {
					e.printStackTrace();
				}
				setData();
			}
			
			@Override
			public void onDownloadStarted(CaricamentoProgressivoDialog caricamento) {
				// Closes the library's own progress dialog so that only car stays visible.
				caricamento.dismiss();
			}
			
			@Override
			public void onDownloadError() {
				MyDebugger.print("ERRORE DOWNLOAD VCF");
				// Dismissed before finish so the dialog is not left attached to a finished
				// activity.
				car.dismiss();
				finish();
			}
		});
		ThreadPool.getInstance().push(sca);
	}



	//setta i dati selezionando le mail, i telefoni, l'indirizzo e i dati aggiuntivi
	@SuppressWarnings("unchecked")
	private void setData() {
		// With a null card every section stays hidden and only car is dismissed.
		if(vcard!=null) {
			if (vcard.hasTelephoneNumbers()) {
				contenitoreTel.setVisibility(View.VISIBLE);

				Iterator <TelephoneFeature> tele = vcard.getTelephoneNumbers();
				TelephoneFeature telephoneFeature;
				String pref = "", tipo = "";

				MyDebugger.print("HAS TELEPHONE NUMBERS");

				while(tele.hasNext()) {
					tipo = "";
					pref = "";
					telephoneFeature = tele.next();

					// The first parameter type is read as the kind and the second as the
					// preference marker; any further ones are ignored.
					Iterator<TelephoneParameterType> tel = telephoneFeature.getTelephoneParameterTypes();

					if(tel.hasNext()) {
						tipo = tel.next().getType();

					}
					if(tel.hasNext()) {
						pref = tel.next().getType();
					}

					// Matched by substring in this order; a first parameter of "CELL" with a
					// second of "PREF" gives the label "Cell PREF", and with no second parameter
					// the label ends in a space.
					if(tipo.contains("CELL")) {
						tipo = "Cell";
					}else if(tipo.contains("HOME")) {
						tipo = "Casa";

					}else if(tipo.contains("WORK")) {
						tipo = "Lavoro";

					}else if(tipo.contains("PAGER")) {
						tipo = "Pager";

					}else {
						tipo = "Altro";
					}

					if(pref.equalsIgnoreCase("") && !tipo.equalsIgnoreCase("PREF")) {

					}
					MyDebugger.print("AGGIUNGO TELEPHONE VIEW: "+tipo+" "+pref);
					addTelephoneView(tipo+" "+pref, telephoneFeature.getTelephone());
				}
			}

			if (vcard.hasEmails()) {
				contenitoreMail.setVisibility(View.VISIBLE);

				MyDebugger.print("HAS Emails");
				// Same two-parameter scheme as the phones: the first type picks Casa, Lavoro,
				// Mobile or Altro and the second is shown as it is.
				Iterator<EmailFeature> mails = vcard.getEmails();
				EmailFeature mail;
				Iterator<EmailParameterType> email;
				String pref = "", tipo = "";

				while(mails.hasNext()) {
					tipo = "";
					pref = "";
					mail = mails.next();
					email = mail.getEmailParameterTypes();


					if(email.hasNext()) {
						tipo = email.next().getType();
					}
					if(email.hasNext()) {
						pref = email.next().getType();
					}

					if(tipo.contains("HOME")) {
						tipo = "Casa";
					}else if(tipo.contains("WORK")) {
						tipo = "Lavoro";
					}else if(tipo.contains("MOBILE")) {
						tipo = "Mobile";
					}else {
						tipo = "Altro";
					}

					if(pref.equalsIgnoreCase("") && !tipo.equalsIgnoreCase("PREF")) {

					}
					MyDebugger.print("AGGIUNGO MAIL VIEW: "+tipo+" "+pref);

					addEmailView(tipo+" "+pref, mail.getEmail());

				} 

			}
			if (vcard.hasOrganizations()) {
				MyDebugger.print("HAS organizations");
				OrganizationFeature org = vcard.getOrganizations();
				Iterator<String> iters = org.getOrganizations();

				// Each organization overwrites txtOrg, so only the last one stays, followed by the
				// title when the card has one.
				while(iters.hasNext()) {
					String string = iters.next();
					String ruolo = "";
					if(vcard.hasTitle()) {
						ruolo = vcard.getTitle().getTitle();
						MyDebugger.print("ORG: "+string+" RUOLO: "+ruolo);
					}
					txtOrg.setVisibility(View.VISIBLE);
					txtOrg.setText(string + " "+ruolo);
				}


			}

			// Every extended property gets a chat row, including ones that match no service, which
			// are labelled "Altro".
			if (vcard.hasExtendedTypes()) {

				int tipo;
				contenitoreChat.setVisibility(View.VISIBLE);

				Iterator<ExtendedFeature> estensioni = vcard.getExtendedTypes();
				ExtendedFeature extendedFeature;
				while(estensioni.hasNext()) {
					extendedFeature = estensioni.next();

					// The extension name is upper-cased and searched for each service name in
					// turn; the first match sets the code that getTipoChat turns into a label.
					if(extendedFeature.getExtensionName().toUpperCase().contains("aim".toUpperCase()))
					{
						tipo = 0;
					}else if(extendedFeature.getExtensionName().toUpperCase().contains("google_talk".toUpperCase())) {
						tipo = 5;
					}else if(extendedFeature.getExtensionName().toUpperCase().contains("icq".toUpperCase())) {
						tipo = 6;
					}else if(extendedFeature.getExtensionName().toUpperCase().contains("jabber".toUpperCase())) {
						tipo = 7;
					}else if(extendedFeature.getExtensionName().toUpperCase().contains("msn".toUpperCase())) {
						tipo = 1;
					}else if(extendedFeature.getExtensionName().toUpperCase().contains("netmeeting".toUpperCase())) {
						tipo = 8;
					}else if(extendedFeature.getExtensionName().toUpperCase().contains("qq".toUpperCase())) {
						tipo = 4;
					}else if(extendedFeature.getExtensionName().toUpperCase().contains("skype".toUpperCase())) {
						tipo = 3;
					}else if(extendedFeature.getExtensionName().toUpperCase().contains("yahoo".toUpperCase())) {
						tipo = 2;
					}else {
						tipo = -1;
					}
					MyDebugger.print("HAS EXTENDED TYPE, TIPO: "+tipo+" EXT DATA: "+extendedFeature.getExtensionData()+" EXT name: "+extendedFeature.getExtensionName());
					addChatView(getTipoChat(tipo),extendedFeature.getExtensionData());
				}
			}
			if (vcard.hasBirthday()) {
				MyDebugger.print("HAS Birthday: "+vcard.getBirthDay().toString());
				txtCompleanno.setVisibility(View.VISIBLE);
				BirthdayFeature bd = vcard.getBirthDay();
				Calendar cal = bd.getBirthday();
				// Italian locale, day without a leading zero and the full month name, with no
				// year: 5 March gives "5 marzo".
				txtCompleanno.setText(String.format(Locale.ITALIAN, "%1$te %1$tB", cal));

			}
			if (vcard.hasAddresses()) {
				contenitoreIndi.setVisibility(View.VISIBLE);
				MyDebugger.print("HAS Addresses");
				Iterator<AddressFeature> addresses = vcard.getAddresses();
				AddressFeature addressFeature;				
				String desc = "", tipo = "";
				while(addresses.hasNext()) {
					desc = "";
					tipo = "";
					addressFeature = addresses.next();
					// Only the first address parameter supplies the type and description; with
					// none the type falls to "Altro".
					Iterator<AddressParameterType> address = addressFeature.getAddressParameterTypes();
					if(address.hasNext()) {
						AddressParameterType af = address.next();
						tipo = af.getType();
						desc = af.getDescription();
					}

					if(tipo.contains("HOME")) {
						tipo = "Casa";
					}else if(tipo.contains("WORK")) {
						tipo = "Lavoro";
					}else {
						tipo = "Altro";
					}
					MyDebugger.print("INDIRIZZO DERSCRIPTION: "+desc);
					MyDebugger.print("INDIRIZZO CLOUD, GETEXTENDEDADDRESS: "+addressFeature.getExtendedAddress());
					MyDebugger.print("INDIRIZZO POBOX: "+addressFeature.getPostOfficeBox());
					MyDebugger.print("INDIRIZZO CLOUD, COUNTRYNAME: "+addressFeature.getCountryName());
					MyDebugger.print("INDIRIZZO CLOUD, STREET: "+addressFeature.getStreetAddress());
					MyDebugger.print("INDIRIZZO CLOUD, LOcalty: "+addressFeature.getLocality());

					// The extended address, where this app's cards keep the formatted address, is
					// preferred. Otherwise the street address is shown.
					if(addressFeature.getExtendedAddress()!=null && !addressFeature.getExtendedAddress().equals("")) {
						addIndirizzoView(tipo, addressFeature.getExtendedAddress());

					}else {
						addIndirizzoView(tipo, addressFeature.getStreetAddress());
					}

				}

			}

		}
		// Reached whether or not the card parsed, so the loading dialog never stays open after a
		// completed download.
		car.dismiss();
	}

	private void addChatView(String tipo, String nome) {
		// Drops one trailing semicolon from the value: "nick;" becomes "nick". A null value would
		// throw here.
		if(nome.endsWith(";"))
			nome = nome.substring(0, nome.length()-1);
		// Each helper inflates the same row layout and sets only the icon, the left label and the
		// right value.
		View v = getLayoutInflater().inflate(R.layout.vcf_row_layout, null);
		((ImageView)v.findViewById(R.id.image_contact_type_icon)).setImageResource(android.R.drawable.sym_action_chat);
		((TextView) v.findViewById(R.id.vcfrow_text_left)).setText(tipo);
		((TextView) v.findViewById(R.id.vcfrow_text_right)).setText(nome);
		contenitoreChat.addView(v);

	}
	
	private void addIndirizzoView(String tipo, final String indirizzo) {
		View v = getLayoutInflater().inflate(R.layout.vcf_row_layout, null);
		((ImageView)v.findViewById(R.id.image_contact_type_icon)).setImageResource(android.R.drawable.ic_menu_mapmode);
		((TextView) v.findViewById(R.id.vcfrow_text_left)).setText(tipo);
		((TextView) v.findViewById(R.id.vcfrow_text_right)).setText(indirizzo);
		
		final String address = indirizzo;
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Short haptic tap feedback, using the vibrator fetched in onCreate.
				vib.vibrate(50);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse("geo:0,0?q="+address));
				startActivity(intent);
			}
		});
		contenitoreIndi.addView(v);

	}

	private void addEmailView(String tipo, final String email) {
		View v = getLayoutInflater().inflate(R.layout.vcf_row_layout, null);
		((ImageView)v.findViewById(R.id.image_contact_type_icon)).setImageResource(android.R.drawable.sym_action_email);
		((TextView) v.findViewById(R.id.vcfrow_text_left)).setText(tipo);
		((TextView) v.findViewById(R.id.vcfrow_text_right)).setText(email);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vib.vibrate(50);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// EXTRA_EMAIL expects an array of recipients, so the single address is wrapped.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
				emailIntent.setType("text/plain");
				// The chooser lets the user pick which mail app receives the plain-text send
				// intent.
				startActivity(Intent.createChooser(emailIntent, "Invia email..."));
			}
		});
		contenitoreMail.addView(v);		
	}

	private void addTelephoneView(String tipo, final String numero) {
		View v = getLayoutInflater().inflate(R.layout.vcf_row_layout, null);
		((ImageView)v.findViewById(R.id.image_contact_type_icon)).setImageResource(android.R.drawable.sym_action_call);
		((TextView) v.findViewById(R.id.vcfrow_text_left)).setText(tipo);
		((TextView) v.findViewById(R.id.vcfrow_text_right)).setText(numero);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vib.vibrate(50);
				Intent intent = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				intent.setAction(android.content.Intent.ACTION_DIAL);
				intent.setData(android.net.Uri.parse("tel:"+numero));
				startActivity(intent);	
			}
		});
		v.setFocusable(true);
		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		contenitoreTel.addView(v);
	}

	private static String nomeFile(String nome) {
		// String.valueOf turns a null name into "null", and both '/' and the platform separator
		// become '_', so the name cannot add directory levels.
		return String.valueOf(nome).replace('/', '_').replace(File.separatorChar, '_');
	}

	/**
	 * Turns the codes set in setData into labels; -1 and any other code not listed fall to
	 * "Altro".
	 */
	private String getTipoChat(int tipo) {
		String nome = "";
		switch (tipo) {
		case 0:
			nome = "Aim";
			break;
		case 1:
			nome = "Msn";
			break;
		case 2:
			nome = "Yahoo";
			break;
		case 3:
			nome = "Skype";

			break;
		case 4:
			nome = "QQ";

			break;
		case 5:
			nome = "Google Talk";

			break;
		case 6:
			nome = "Icq";

			break;
		case 7:
			nome = "Jabber";

			break;
		case 8:
			nome = "Msn";

			break;
		default:
			nome = "Altro";

			break;
		}
		return nome;
	}
}
