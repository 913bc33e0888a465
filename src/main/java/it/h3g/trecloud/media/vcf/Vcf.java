/*
 * Builds the contacts screen inside HomeActivity in one of two modes, each fed by a shared list in
 * Controller. The local mode (Galleria) shows device contacts with search, multi-select and an
 * upload button, and the cloud mode (Cloud) shows stored contacts with search, multi-select,
 * download and delete. Taps go to the activity's current state object, so switching to Selezionato
 * or Normale changes what a click does. Upload, download and delete each act on every item whose
 * selected flag is set in the Controller list, then call resetta to clear the flags and refresh.
 * resetta uses the adapter built by the most recent costruisci, so one of those must run first.
 */
package it.h3g.trecloud.media.vcf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.peldatra.libreria.caching.OnFileDownloadedListener;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.custom.caricamenti.CaricamentoProgressivoDialog;
import com.peldatra.libreria.threadpool.ScaricaFileProgressivoPool;
import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.threadpool.ThreadPool;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.utilita.ToastUtility;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;
import com.peldatra.libreria.vcard.utils.WriteVcf;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.cardme.ObjectAccount;
import it.h3g.trecloud.cardme.VcardParser;
import it.h3g.trecloud.chiamate.ChiamataElimina;
import it.h3g.trecloud.media.Media;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.oggetto.OggettoContattoLocale;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;
import it.h3g.trecloud.tipo.Cloud;
import it.h3g.trecloud.tipo.Galleria;
import it.h3g.trecloud.trasferimento.OnElementUploadedListener;
import it.h3g.trecloud.trasferimento.UploaderAsyncTask;
import it.h3g.trecloud.utility.ControllaOpzioniConnessione;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class Vcf extends Media implements OnAccountsUpdateListener
{
	/**
	 * Holds a VcfAdapter after the local costruisci and a VcfCloudAdapter after the cloud one; the
	 * casts in the listeners and in resetta depend on which mode built it last.
	 */
	private BaseAdapter adapter;
	private ListView listview;
	private Activity activity;
	/**
	 * Emptied and refilled on every accounts update, one entry per account passed in.
	 */
	private ArrayList<ObjectAccount> mAccounts = new ArrayList<ObjectAccount>();
	
	/**
	 * Local mode: the list shows Controller.vcfLocali through a filterable adapter, with a search
	 * bar above it, the multi-select button in the header and the upload button in the footer.
	 */
	@Override
	public void costruisci(final HomeActivity activity, Galleria tipo) {
		
		this.activity=activity;
		activity.rimuoviTutto();
		
		((ImageView) activity.findViewById(R.id.home_sfondo)).setImageResource(R.drawable.background_contatti);
		
		// The adapter starts on the same list object Controller holds, so selection flags set
		// through the list are the ones the upload loop reads.
		adapter=new VcfAdapter(activity, Controller.getInstance().vcfLocali);
		
		this.listview = new ListView(activity);
		listview.setPadding(PADDING, PADDING, PADDING, PADDING);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		listview.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// The row is looked up in the adapter's current list, not in Controller's, because
				// after a search the positions refer to the filtered rows on screen.
				Oggetto cont=((VcfAdapter) adapter).getListaVcf().get(position);
				activity.getStato().click(activity, cont, (Holder) view.getTag());
			}
		});
		
		listview.setAdapter(adapter);
		
		//TASTO MULTISELECT
		ImageView multiselect=getImageView(activity);
		multiselect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tasto_nero));
		multiselect.setImageDrawable(activity.getResources().getDrawable(R.drawable.multi_select_active));
		multiselect.setPadding(2, 4, 2, 4);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)activity.getResources().getDimension(R.dimen.larghezza_pulsanti_home),LinearLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(5, 6, 0, 6);
		multiselect.setLayoutParams(lp);
		multiselect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Later taps go through this state's click and longClick, which is how selection
				// mode takes effect.
				activity.setStato(new Selezionato());
			}
		});
		// Long press and multi-select exist only for a logged-in user; otherwise the multi-select
		// button is removed from the layout.
		if(activity.isLoggato())
		{
			listview.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) 
				{
					Oggetto cont=((VcfAdapter) adapter).getListaVcf().get(position);
					activity.getStato().longClick(activity, cont, (Holder) view.getTag());
					// Returning false reports the long press as not consumed.
					return false;
				}
			
			});
		}
		else
			multiselect.setVisibility(View.GONE);
		//PULSANTE UPLOAD
		ImageView upload = getImageView(activity);
		upload.setImageDrawable(activity.getResources().getDrawable(R.drawable.upload_active));
		upload.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tasto_nero));
		upload
				.setPadding(100, 3 ,100, 3);
		LayoutParams pars=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		pars.setMargins(0, 4, 0, 4);
		upload.setLayoutParams(pars);
		upload.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				MyDebugger.print("CLICK UPLOAD");
				// Upload needs both a passing connection check and a login; if either fails, only
				// the alert is shown.
				if(ControllaOpzioniConnessione.getInstance().check(activity) && activity.isLoggato())
				{
					int coda = 0;
					
					// The loop walks Controller's full list, not the filtered one, so selected
					// contacts hidden by the current search are uploaded too.
					for (int i = 0; i < Controller.getInstance().vcfLocali.size(); i++) 
					{
						if(Controller.getInstance().vcfLocali.get(i).isSelected())
						{
							try
							{
								MyDebugger.print("Dimensione lista contatti: "+Controller.getInstance().vcfLocali.size()+" DIMENSIONE LISTA CONTACTSTRUCT: "+Controller.getInstance().rlc.size());
								// Controller.rlc must be index-aligned with vcfLocali: the reader
								// at index i is taken to belong to the contact at index i.
								ContactStruct cs=Controller.getInstance().rlc.get(i).read(activity);
								MyDebugger.print("NOME CONTATTO VCF CLICCATO: "+Controller.getInstance().vcfLocali.get(i).getContactStruct().name);
								MyDebugger.print("NOME CONTATTO CS CLICCATO: "+Controller.getInstance().rlc.get(i).read(activity).name);
								// isLetto is checked after read, so a reader that failed to parse
								// skips this contact without stopping the loop.
								if(Controller.getInstance().rlc.get(i).isLetto())  //Se ho letto il file .VCF e ho creato l'oggetto ContactStruct posso fare l'upload!
								{
									// The file goes in the app's private cache folder, under a name
									// of its own so that contacts with the same name don't
									// overwrite each other's file, and is deleted once the upload
									// ends.
									final String path=File.createTempFile("contatto", ".vcf", activity.getCacheDir()).getPath();
									MyDebugger.print("-------------------------------------------------------------------");
									MyDebugger.print("LETTO IL CONTATTO, LO SALVO IN: "+path);
									MyDebugger.print("CS.DISPLAYSTRING: "+cs.displayString());
									MyDebugger.print("-------------------------------------------------------------------");
									// Writes the parsed contact back out as a vCard at the
									// temporary path, which the upload task then reads through
									// Id.URL.
									WriteVcf wvcf=new WriteVcf(path, cs);
									wvcf.write();
									OggettoContattoLocale ocl=new OggettoContattoLocale();
									ocl.put(Id.TITLE, cs.name);
									ocl.put(Id.TYPE, "text/x-vcard");
									ocl.put(Id.URL, path);
									ocl.put(Id.CONTACTNAME, cs.name);
									ocl.put(Id.SURNAME, "surname");
									UploaderAsyncTask uat=new UploaderAsyncTask(activity, ocl);
									uat.setOnElementUploadedListener(new OnElementUploadedListener() 
									{
										@Override
										public void onError() 
										{
											MyDebugger.print("ERRORE UPLOAD VCF");
											// The temporary file is deleted on both success and
											// error, so each queued upload removes its own file.
											new File(path).delete();
										}
										
										@Override
										public void onElementUploaded() 
										{
											MyDebugger.print("VCF UPLOADATO");
											new File(path).delete();
										}
									});
									SingleThreadPool.getInstance().push(uat);
									// Counted once queued, so the toast leaves out contacts that
									// fail to read or throw.
									coda++;
								}
								else
								{
									MyDebugger.print("FILE CONTACTSTRUCT NON LETTO");
								}
							}
							catch (Exception e) 
							{
								// An exception for one contact is only printed; the loop goes on
								// with the next selected contact.
								e.printStackTrace();
							}
						}
					}
					
					// The toast and the selection reset happen only if at least one upload was
					// queued, but the state always returns to Normale. With 3 queued contacts, the
					// toast reads "3" followed by the string resource.
					if(coda>0)
					{
						ToastUtility.getInstance().showToast(activity, coda+activity.getResources().getString(R.string.contatti_sono_stati_messi_in_coda_));
						resetta(activity,tipo);
					}
					activity.setStato(new Normale());
					MyDebugger.print("VIDEO_SELEZIONATI "+coda);
				}
				else
					AlertUtility.getInstance().showAlert(activity,
							activity.getString(R.string.loggati_connettiti),
							null);
			}
		});
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View searchView = inflater.inflate(R.layout.search_vcf, null);
		Button cancel=(Button) searchView.findViewById(R.id.button_search_vcf_cancel);
		final EditText search=(EditText) searchView.findViewById(R.id.editText_vcf);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});
		
		TextWatcher tx=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A query of exactly one space is ignored, so the list keeps its previous filter;
				// any other text, including empty, is passed to the filter.
				if(!s.toString().equalsIgnoreCase(" ")){
					MyDebugger.print("FILTRO LA LISTA DEI CONTATTI, CARATTERI: "+s+" SIZE LISTA: "+Controller.getInstance().vcfLocali.size());
					((VcfAdapter)adapter).getFilter().filter(s);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		search.addTextChangedListener(tx);
		
		
		// Views are added in this order so that the search bar sits above the list in the same
		// container.
		activity.contenitore.addView(searchView);
		activity.contenitoreFooter.addView(upload);
		activity.headerDx.addView(multiselect);
		activity.contenitore.addView(listview);
		
	}

	
	/**
	 * Cloud mode: same list and search setup over Controller.vcfCloud, with download and delete
	 * buttons in the footer instead of upload.
	 */
	@Override
	public void costruisci(HomeActivity activity, Cloud tipo) {
		
		this.activity=activity;
		activity.rimuoviTutto();
		
		((ImageView) activity.findViewById(R.id.home_sfondo)).setImageResource(R.drawable.background_contatti);
		
		adapter=new VcfCloudAdapter(activity, Controller.getInstance().vcfCloud);
		
		this.listview = new ListView(activity);
		listview.setPadding(PADDING, PADDING, PADDING, PADDING);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		listview.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// The title is read from the row's holder only to be printed.
				String nome=((Holder)view.getTag()).titolo.getText().toString();
				
				MyDebugger.print("CLICCATO OGGETTO NOME: "+nome);
				Oggetto cont=((VcfCloudAdapter) adapter).getListaVcf().get(position);
				activity.getStato().click(activity, cont, (Holder) view.getTag());
			}
		});
		// Unlike the local mode, long press and multi-select are set up here whatever the login
		// state.
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				Oggetto cont=((VcfCloudAdapter) adapter).getListaVcf().get(position);
				activity.getStato().longClick(activity, cont, (Holder) view.getTag());
				return false;
			}
		});
		
		listview.setAdapter(adapter);
		
		//TASTO MULTISELECT
		ImageView multiselect=getImageView(activity);
		multiselect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tasto_nero));
		multiselect.setImageDrawable(activity.getResources().getDrawable(R.drawable.multi_select_active));
		multiselect.setPadding(2, 4, 2, 4);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)activity.getResources().getDimension(R.dimen.larghezza_pulsanti_home),LinearLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(5, 6, 0, 6);
		multiselect.setLayoutParams(lp);
		multiselect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
					activity.setStato(new Selezionato());
				
			}
		});
		
		//PULSANTE DOWNLOAD
		ImageView download = getImageView(activity);
		download
				.setImageDrawable(activity.getResources().getDrawable(R.drawable.download_active));
		download
				.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_sx));
		download
		.setPadding(0, 3 ,0, 3);
		LayoutParams par=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		par.setMargins(40, 4, 0, 4);
		par.weight=1;
		download.setLayoutParams(par);
		download.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
							
				// Only the connection is checked here; the login requirement is enforced by the
				// enabled state set below.
				if(ControllaOpzioniConnessione.getInstance().check(activity))
				{
						int coda=0;
						for (int i = 0; i <Controller.getInstance().vcfCloud.size(); i++) 
						{
							if(Controller.getInstance().vcfCloud.get(i).isSelected())
							{
								// Counted as soon as it is selected, before the download is
								// queued.
								coda+=1;
								
								// Downloads go to the app's external cache directory, named after
								// the "Item_ID" field with any directory part removed. A missing
								// value becomes "null.vcf" through String.valueOf.
								final String pathDownload=activity.getBaseContext().getExternalCacheDir()+"/"+nomeFile(String.valueOf(Controller.getInstance().vcfCloud.get(i).get(Id.ITEM_ID)))+".vcf";  //Sempre .vcf
								String urlDownload=Controller.getInstance().vcfCloud.get(i).get(Id.URL);
								MyDebugger.print("SCARICO CONTATTI, URL: "+urlDownload+" PATH LOCALE: "+pathDownload);
								// Each selected contact gets its own download task, queued on the
								// shared ThreadPool.
								ScaricaFileProgressivoPool sca=new ScaricaFileProgressivoPool(activity, urlDownload, pathDownload);
								sca.setOnFileDownloadedListener(new OnFileDownloadedListener()
								{
									@Override
									public void onFileDownloaded() 
									{
										MyDebugger.print("ESISTE "+new File(pathDownload).exists());
										try 
										{
											// The downloaded file is parsed once it is complete;
											// parse errors are printed and nothing else is done.
											VcardParser.getInstance().parsaVCard(activity,pathDownload);
										} 
										catch (Exception e) 
										{
											e.printStackTrace();
										}
									}

									@Override
									public void onDownloadStarted(CaricamentoProgressivoDialog caricamento) 
									{
										// The progress dialog is closed as soon as the download
										// starts, so downloads run without it on screen.
										caricamento.dismiss();
									}

									@Override
									public void onDownloadError() {}
								});
								ThreadPool.getInstance().push(sca);
							}
						}
						if(coda>0)
						{
							ToastUtility.getInstance().showToast(activity, coda+activity.getResources().getString(R.string.contatti_sono_stati_messi_in_coda_));
							resetta(activity,tipo);
						}
						activity.setStato(new Normale());
						MyDebugger.print("VIDEO_SELEZIONATI "+coda);
					} 
				else
				{
					AlertUtility.getInstance().showAlert(activity, "ERRORE DI RETE " ,null);
				}
			}
		});
		// Download is enabled only when a non-empty login name is stored in the preferences.
		if(ConservaDati.getInstance(Id.MYPREF).loadString(activity, Id.LOGIN_NOME).length()>0)
		{
			download.setEnabled(true);
		}
		else
			download.setEnabled(false);
		
		//PULSANTE ELIMINA
		ImageView elimina = getImageView(activity);
		elimina.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_dx));
		elimina.setImageDrawable(activity.getResources().getDrawable(R.drawable.elimina_active));
		elimina
				.setPadding(0, 3, 0, 3);
		LayoutParams pars=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		pars.setMargins(0, 4, 40, 4);
		pars.weight=1;
		elimina.setLayoutParams(pars);
		elimina.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The selection is copied before the call, so the toast count matches the number
				// of items sent for deletion.
				final LinkedList<Oggetto> os=new LinkedList<Oggetto>();
				for (int i = 0; i <Controller.getInstance().vcfCloud.size(); i++) 
				{
					Oggetto o=Controller.getInstance().vcfCloud.get(i);
					if(o.isSelected()){
						os.add(o);
					}
				}
				
				
				ChiamataElimina ce=new ChiamataElimina(activity, os);
				ce.setOnCallListener(new OnCallListener() {
					
					@Override
					public void onPreCall(Caricamento caricamento) {
						
					}
					
					@Override
					public void onPostCall() {
						// Removes every selected item after the call. Decrementing i after a
						// removal rechecks the same index: with selected items at 2 and 3,
						// removing 2 shifts the old 3 into 2, and i-- followed by i++ checks it
						// next.
						for (int i = 0; i < Controller.getInstance().vcfCloud.size(); i++) {
							Oggetto o=Controller.getInstance().vcfCloud.get(i);
							if(o.isSelected())
							{
								Controller.getInstance().vcfCloud.remove(i);
								i--;
							}
						}
						ToastUtility.getInstance().showToast(activity, os.size()+activity.getResources().getString(R.string.contatti_sono_stati_elimiati_));
						resetta(activity,tipo);
						activity.setStato(new Normale());
					}
					
					@Override
					public boolean onCallDone(String result) {
						return false;
					}
				});
				ce.execute();
			}
		});
		
		LayoutInflater inflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View searchView = inflater.inflate(R.layout.search_vcf, null);
		Button cancel=(Button) searchView.findViewById(R.id.button_search_vcf_cancel);
		final EditText search=(EditText) searchView.findViewById(R.id.editText_vcf);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});
		
		TextWatcher tx=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!s.toString().equalsIgnoreCase(" ")){
					MyDebugger.print("FILTRO LA LISTA DEI CONTATTI, CARATTERI: "+s+" SIZE LISTA: "+Controller.getInstance().vcfCloud.size());
					((VcfCloudAdapter)adapter).getFilter().filter(s);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		search.addTextChangedListener(tx);
		
		
		activity.contenitore.addView(searchView);
		activity.contenitoreFooter.addView(download);
		activity.contenitoreFooter.addView(elimina);
		activity.headerDx.addView(multiselect);
		activity.contenitore.addView(listview);
		
	
	}
	
	/**
	 * Clears the selected flag on every local contact and redraws the list through the stored
	 * adapter.
	 */
	@Override
	public void resetta(HomeActivity activity,Galleria tipo) {

		MyDebugger.print("RESETTO VCF LOCALI");
		for (int i = 0; i < Controller.getInstance().vcfLocali.size(); i++) 
		{
			Controller.getInstance().vcfLocali.get(i).setSelected(false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same as the local reset, but over Controller.vcfCloud.
	 */
	@Override
	public void resetta(HomeActivity activity,Cloud tipo) {
		MyDebugger.print("RESETTO VCF CLOUD");
		for (int i = 0; i < Controller.getInstance().vcfCloud.size(); i++) 
		{
			Controller.getInstance().vcfCloud.get(i).setSelected(false);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Uses the activity stored by costruisci to get the AccountManager, and pairs each account's
	 * name with the authenticator that matches its type.
	 */
	@Override
	public void onAccountsUpdated(Account[] accounts)
	{

		mAccounts.clear();
		AuthenticatorDescription[] accountTypes = AccountManager.get(activity).getAuthenticatorTypes();

	    for (int i = 0; i < accounts.length; i++)
	    {
	    	String systemAccountType = accounts[i].type;
	    	
	    	// Throws a RuntimeException if no authenticator has this account's type, which stops
	    	// the rebuild partway through.
	    	AuthenticatorDescription ad=getAuthenticatorDescription(systemAccountType,accountTypes);

	    	ObjectAccount data = new ObjectAccount(activity,accounts[i].name, ad);
	    	mAccounts.add(data);
	    }
	}
	/**
	 * Keeps only the last path part, so "a/b/123" gives "123", and the download cannot leave the
	 * cache directory.
	 */
	private static String nomeFile(String nome)
	{
		return new File(nome).getName();
	}

	/**
	 * Linear search by type string; a value is always returned unless nothing matches, in which
	 * case it throws.
	 */
	private static AuthenticatorDescription getAuthenticatorDescription(String type,AuthenticatorDescription[] dictionary) 
	{
		for (int i = 0; i < dictionary.length; i++)
		{
			if (dictionary[i].type.equals(type)) 
			{
				return dictionary[i];
			}
		}
		throw new RuntimeException("Unable to find matching authenticator");
	}
}
