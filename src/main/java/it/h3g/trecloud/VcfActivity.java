/*
 * Shows one contact read from a local vCard entry and lets the user upload it as a .vcf file.
 * onCreate picks the entry from Controller's rlc list by the POSITION extra and reads it into cs;
 * the other methods build the screen from cs. concludiCreazione adds rows for phones, emails,
 * addresses and chat IDs, and shows the email, address and chat sections only when at least one
 * row was added. Tapping a phone, email or address row hands off to the dialer, a mail chooser or
 * a map app. The upload button writes cs to a temporary file and queues an UploaderAsyncTask on
 * the shared SingleThreadPool.
 */
package it.h3g.trecloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;
import com.peldatra.libreria.vcard.utils.WriteVcf;

import it.h3g.trecloud.oggetto.OggettoContattoLocale;
import it.h3g.trecloud.trasferimento.OnElementUploadedListener;
import it.h3g.trecloud.trasferimento.UploaderAsyncTask;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;

////////////////////////////
//////// VCF ACTIVITY
////////////////////////////
public class VcfActivity extends WydeoActivity {

	/**
	 * Index into Controller.getInstance().rlc, taken from the POSITION extra.
	 */
	private int currVcf;
	private ContactStruct cs;
	private LinearLayout contenitoreTel;
	private LinearLayout contenitoreMail;
	private LinearLayout contenitoreIndi;
	private LinearLayout contenitoreChat;
	private LinearLayout contenitoreUpload;
	private ImageView imgProfilo;
	private TextView txtNome;
	private TextView txtOrg;
	private ImageView imgUpload;
	private TextView txtUpload;
	private Vibrator vib;
	/**
	 * Path of the temporary .vcf from the latest upload tap; the upload callbacks read this field
	 * when they run to delete the file.
	 */
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// cs and vib are set before super.onCreate; concludiCreazione and the click handlers read
		// both. A failed read prints the stack trace and leaves cs null, and concludiCreazione
		// then closes the screen.
		currVcf = getIntent().getExtras().getInt(Id.POSITION);
		try {
			cs = Controller.getInstance().rlc.get(currVcf).read(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int setLayout() {
		return R.layout.vcfactivity_layout;
	}

	@Override
	protected void init() {
		imgProfilo = (ImageView) findViewById(R.id.vcf_immagine_profilo);
		imgUpload = (ImageView) findViewById(R.id.vcf_image_up_down);
		txtNome = (TextView) findViewById(R.id.vcf_testo_nome);
		txtOrg = (TextView) findViewById(R.id.vcf_testo_compagnia);
		txtUpload = (TextView) findViewById(R.id.vcf_text_up_down);
		contenitoreTel = (LinearLayout) findViewById(R.id.vcf_contenitore_telefono);
		contenitoreMail = (LinearLayout) findViewById(R.id.vcf_contenitore_email);
		contenitoreChat = (LinearLayout) findViewById(R.id.vcf_contenitore_chat);
		contenitoreIndi = (LinearLayout) findViewById(R.id.vcf_contenitore_indirizzi);
		contenitoreUpload = (LinearLayout) findViewById(R.id.vcf_contenitore_up_down);
	}

	@Override
	protected void initListener() {
		imgUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap cannot start a second upload. Only a failed
				// write or an upload error enables it again, so after a successful upload it stays
				// off.
				imgUpload.setEnabled(false);
				// The file goes in the app's private cache folder, under a name of its own, and is
				// deleted once the upload ends. A failed write enables the button again and queues
				// nothing.
				try {
					path = File.createTempFile("contatto", ".vcf", getCacheDir()).getPath();
					WriteVcf wvcf = new WriteVcf(path, cs);
					wvcf.write();
				} catch (Exception e) {
					e.printStackTrace();
					imgUpload.setEnabled(true);
					return;
				}
				OggettoContattoLocale ocl = new OggettoContattoLocale();

				// Title and contact name both take cs.name, the surname is the fixed text
				// "surname", and URL holds the local path of the temporary file.
				ocl.put(Id.TITLE, cs.name);
				ocl.put(Id.TYPE, "text/x-vcard");
				ocl.put(Id.URL, path);
				ocl.put(Id.CONTACTNAME, cs.name);
				ocl.put(Id.SURNAME, "surname");
				UploaderAsyncTask uat = new UploaderAsyncTask(VcfActivity.this,
						ocl);

				uat.setOnElementUploadedListener(new OnElementUploadedListener() {

					@Override
					public void onError() {
						MyDebugger.print("ERRORE UPLOAD VCF");
						// The file is deleted here and in onElementUploaded, so it is removed on
						// either outcome; only this error path enables the button again.
						new File(path).delete();
						imgUpload.setEnabled(true);
					}

					@Override
					public void onElementUploaded() {
						MyDebugger.print("VCF UPLOADATO");
						new File(path).delete();
					}
				});
				// The task is handed to the shared pool instead of being executed here.
				SingleThreadPool.getInstance().push(uat);
			}

		});
	}

	@Override
	protected void concludiCreazione() {

		// A read that failed in onCreate leaves cs null, so the screen closes instead of showing
		// empty rows.
		if (cs == null) {
			finish();
			return;
		}
		boolean showEmail = false, showAddress = false, showChat = false;

		txtUpload.setText(getString(R.string.upload_contatto));
		imgUpload.setImageDrawable(getResources().getDrawable(
				R.drawable.upload_active));
		// Without a stored login name the upload row is hidden, even though its text and icon are
		// set just above.
		if (ConservaDati.getInstance(Id.MYPREF).loadString(this, Id.LOGIN_NOME)
				.length() <= 0)
			contenitoreUpload.setVisibility(View.GONE);

		if (cs.name != null)
			txtNome.setText(cs.name);

		// If BitmapFactory cannot decode the bytes it returns null, and the image view is then
		// cleared.
		if (cs.photoBytes != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(cs.photoBytes, 0,
					cs.photoBytes.length);
			imgProfilo.setImageBitmap(bmp);
		}
		int i;
		if (cs.phoneList != null) {
			// The phone section is shown whenever the list exists, even with no entries, unlike
			// the email, address and chat sections below.
			contenitoreTel.setVisibility(View.VISIBLE);
			for (i = 0; i < cs.phoneList.size(); i++) {
				View v = getLayoutInflater()
						.inflate(R.layout.vcf_row_layout, null);
				((ImageView) v.findViewById(R.id.image_contact_type_icon))
						.setImageResource(android.R.drawable.sym_action_call);
				((TextView) v.findViewById(R.id.vcfrow_text_left))
						.setText(getTipoContattoTelefonico(cs.phoneList.get(i).type));
				((TextView) v.findViewById(R.id.vcfrow_text_right))
						.setText(cs.phoneList.get(i).data + "");

				// Each row captures its own number in a final local, so each listener dials that
				// row's number. ACTION_DIAL only opens the dialer with the number filled in.
				final String phoneNo = cs.phoneList.get(i).data;
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vib.vibrate(50);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phoneNo));
						startActivity(intent);
					}
				});
				contenitoreTel.addView(v);
			}

		}

		if (cs.contactmethodList != null)
			for (i = 0; i < cs.contactmethodList.size(); i++) {
				ContactStruct.ContactMethod cm = cs.contactmethodList.get(i);
				MyDebugger.print("CONTACTMETHODLIST ELEMENTO NUMERO: " + i);
				MyDebugger.print("DATA ELEMENTO: "
						+ cs.contactmethodList.get(i).data);
				MyDebugger.print("DATA ELEMENTO: "
						+ cs.contactmethodList.get(i).label);
				MyDebugger.print("DATA ELEMENTO: "
						+ cs.contactmethodList.get(i).type);
				MyDebugger.print("DATA ELEMENTO: "
						+ cs.contactmethodList.get(i).kind);
				// kind picks the section: 1 is email, 2 address and 3 chat; 4 and 5 are only
				// logged, and any other value is skipped. For example, kinds [1, 3, 1] give two
				// email rows and one chat row.
				switch (cm.kind) {
				case 1:
					showEmail = true;
					addEmailView(i);
					break;
				case 2:
					showAddress = true;
					addIndirizzoView(i);
					break;
				case 3:
					MyDebugger.print("KIND IM: "
							+ cs.contactmethodList.get(i).data);
					showChat = true;
					addChatView(i);
					break;
				case 4:
					MyDebugger.print("KIND ORGANIZATION: "
							+ cs.contactmethodList.get(i).data);
					break;
				case 5:
					MyDebugger.print("KIND PHONE: "
							+ cs.contactmethodList.get(i).data);
					break;
				}
			}

		if (cs.organizationList != null)
			for (i = 0; i < cs.organizationList.size(); i++) {

				// Each entry overwrites the same text view, so with two organizations only the
				// second one's company and position are shown.
				txtOrg.setVisibility(View.VISIBLE);
				txtOrg.setText(cs.organizationList.get(i).companyName + " "
						+ cs.organizationList.get(i).positionName);
			}

		// Each flag is set only when a row was added, so a section with no entries is not made
		// visible here.
		if (showEmail)
			contenitoreMail.setVisibility(View.VISIBLE);
		if (showAddress)
			contenitoreIndi.setVisibility(View.VISIBLE);
		if (showChat)
			contenitoreChat.setVisibility(View.VISIBLE);
	}

	/**
	 * i is final because the click handler looks up the email in cs when it is clicked, not when
	 * the row is built.
	 */
	private void addEmailView(final int i) {
		View vmail = getLayoutInflater().inflate(R.layout.vcf_row_layout, null);
		((ImageView) vmail.findViewById(R.id.image_contact_type_icon))
				.setImageResource(android.R.drawable.sym_action_email);
		((TextView) vmail.findViewById(R.id.vcfrow_text_left))
				.setText(getTipoContatto(cs.contactmethodList.get(i).type));
		((TextView) vmail.findViewById(R.id.vcfrow_text_right))
				.setText(cs.contactmethodList.get(i).data + "");
		MyDebugger.print("TYPE: " + cs.contactmethodList.get(i).type
				+ " DATA: " + cs.contactmethodList.get(i).data);
		
		vmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vib.vibrate(50);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// EXTRA_EMAIL takes an array of recipients, here holding just this address; the
				// chooser lets the user pick the mail app.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{cs.contactmethodList.get(i).data});
				emailIntent.setType("text/plain");
				startActivity(Intent.createChooser(emailIntent, "Invia email..."));
			}
		});
		contenitoreMail.addView(vmail);
	}

	private void addIndirizzoView(int i) {
		View v = getLayoutInflater().inflate(R.layout.vcf_row_layout, null);
		((ImageView) v.findViewById(R.id.image_contact_type_icon))
				.setImageResource(android.R.drawable.ic_menu_mapmode);
		((TextView) v.findViewById(R.id.vcfrow_text_left)).setText(getTipoContatto(cs.contactmethodList.get(i).type) + "");
		((TextView) v.findViewById(R.id.vcfrow_text_right)).setText((cs.contactmethodList.get(i).data) + "");
		
		// The address is used as a geo: search query with 0,0 as the location, so the map app
		// looks it up by its text.
		final String address = cs.contactmethodList.get(i).data + "";
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vib.vibrate(50);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
				startActivity(intent);
			}
		});
		contenitoreIndi.addView(v);
	}

	/**
	 * Chat rows get no click listener, so they only show the service and the ID.
	 */
	private void addChatView(int i) {
		View v = getLayoutInflater().inflate(R.layout.vcf_row_layout, null);
		((ImageView) v.findViewById(R.id.image_contact_type_icon))
				.setImageResource(android.R.drawable.sym_action_chat);
		((TextView) v.findViewById(R.id.vcfrow_text_left))
				.setText(getTipoChat(cs.contactmethodList.get(i).type));
		MyDebugger.print("KIND: " + cs.contactmethodList.get(i).kind
				+ " LABEL: " + cs.contactmethodList.get(i).label + " TYPE: "
				+ cs.contactmethodList.get(i).type);
		((TextView) v.findViewById(R.id.vcfrow_text_right))
				.setText(cs.contactmethodList.get(i).data + "");
		MyDebugger.print("ADDCHATVIEW, TYPE: " + cs.contactmethodList.get(i).type
				+ " DATA: " + cs.contactmethodList.get(i).data);
		contenitoreChat.addView(v);
	}

	/**
	 * Maps a phone type to its Italian label: 2 gives "Cellulare", and any value outside 1 to 5,
	 * such as 0 or 7, gives "Altro".
	 */
	private String getTipoContattoTelefonico(int i) {
		String s;
		switch (i) {
		case 1:
			s = "Casa";
			break;
		case 2:
			s = "Cellulare";
			break;
		case 3:
			s = "Lavoro";
			break;
		case 4:
			s = "Fax Lavoro";
			break;
		case 5:
			s = "Fax Casa";
			break;
		default:
			s = "Altro";
		}
		MyDebugger.print("GETTIPOCONTATTO, i = " + i + " S= " + s);
		return s;
	}

	/**
	 * Used for both email and address rows: 1 gives "Casa", 2 gives "Lavoro", and any other value
	 * gives "Altro".
	 */
	private String getTipoContatto(int i) {
		String s;
		switch (i) {
		case 1:
			s = "Casa";
			break;
		case 2:
			s = "Lavoro";
			break;
		default:
			s = "Altro";
		}
		MyDebugger.print("GETTIPOCONTATTO, i = " + i + " S= " + s);
		return s;
	}

	/**
	 * Maps a chat type from 0 to 8 to a label; 1 and 8 both give "Msn", and a negative or larger
	 * value gives "Altro".
	 */
	private String getTipoChat(int i) {

		String s;
		switch (i) {
		case 0:
			s = "Aim";
			break;
		case 1:
			s = "Msn";
			break;
		case 2:
			s = "Yahoo";
			break;
		case 3:
			s = "Skype";
			break;
		case 4:
			s = "QQ";
			break;
		case 5:
			s = "Google Talk";
			break;
		case 6:
			s = "Icq";
			break;
		case 7:
			s = "Jabber";
			break;
		case 8:
			s = "Msn";
			break;
		default:
			s = "Altro";
		}
		return s;
	}

}
