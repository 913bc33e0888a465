/*
 * Reads a WYD file, which is an XML document, into string entries and uses them to download one
 * media file. The constructor stores each child of every ITEM element under its node name. execute
 * then builds a target path from TYPE, TITLE and the extension of URL, rejects paths outside the
 * target folder, and downloads with a progress dialog. Every outcome ends by finishing the given
 * activity.
 */
package it.h3g.trecloud.wydopener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.peldatra.libreria.caching.OnFileDownloadedListener;
import com.peldatra.libreria.caching.ScaricaFileProgressivo;
import com.peldatra.libreria.custom.caricamenti.CaricamentoProgressivoDialog;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.MyDebugger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends HashMap, so parsed values are read with get using the element names held in the
 * constants below.
 */
public class WydReader extends HashMap<String, String>{

	private static final long serialVersionUID = 1L;
	private File f;
	
	private static final String CHECKSUM = "CHECKSUM";
	private static final String TYPE = "TYPE";
	private static final String EVENT = "EVENT";
	private static final String ALBUM = "ALBUM";
	private static final String AUTHOR = "AUTHOR";
	private static final String MEDIA_IMAGE = "MEDIA_IMAGE";
	private static final String DATE_PCS = "DATE_PCS";
	private static final String TITLE = "TITLE";
	private static final String ITEM = "ITEM";
	private static final String CONTENT = "CONTENT";
	private static final String DATE_EXP = "DATE_EXP";
	private static final String URL_RENEW = "URL_RENEW";
	private static final String URL = "URL";
	
	/**
	 * Any parsing failure is caught and only printed, so a broken file shows up later in execute
	 * as a missing URL or TYPE.
	 */
	public WydReader(File f){
		 DocumentBuilderFactory domfac =DocumentBuilderFactory.newInstance();
		 
		 this.f = f;
		 
		 try {
			 // keep external entities in the opened file from being resolved
			 domfac.setExpandEntityReferences(false);
			 try {
				 domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 } catch (ParserConfigurationException e) {
				 // the parser does not support these features
			 }
			 DocumentBuilder domBuilder = domfac.newDocumentBuilder();
				Document doc = domBuilder.parse(f);
				NodeList item_list = doc.getElementsByTagName(WydReader.ITEM);
				for(int i=0;i<item_list.getLength();i++){
				Node item = item_list.item(i);
				NodeList children = item.getChildNodes();
				
					// Child nodes include the whitespace text between elements, so #text entries
					// are stored too. A name seen again, in the same ITEM or a later one,
					// overwrites the earlier value.
					for(int j=0;j<children.getLength();j++){
						
						Node n = children.item(j);
						MyDebugger.print("PARSO IL FILE WYD, NODENAME: "+n.getNodeName()+" TEXT CONTENT: "+n.getTextContent());
							put(n.getNodeName(), n.getTextContent());
						
						
					}
				
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
		
	}
	
	/**
	 * Requires URL and TYPE entries; without them (a file that could not be parsed) it says so and
	 * closes. Downloads URL into a folder chosen by TYPE, then launches the package named below,
	 * if installed, once the user confirms.
	 */
	public void execute(final Activity activity){
		if(get(WydReader.URL)==null||get(WydReader.TYPE)==null){
			AlertUtility.getInstance().showAlert(activity,"Sfortunato",new AlertUtility.OnAlertButtonClick() {
				
				@Override
				public void onClick() {
					activity.finish();
				}
			});
			return;
		}
		// The extension runs from the last dot to the end, dot included: a URL ending in song.mp3
		// gives .mp3.
		int ext = get(WydReader.URL).lastIndexOf(".");
		String extension = get(WydReader.URL).substring(ext,get(WydReader.URL).length());
		String directory;
		// TYPE is matched ignoring case. musica picks Music, video picks Movies, and anything else
		// picks Downloads, each with a wydeo subfolder.
		if(get(WydReader.TYPE).equalsIgnoreCase("musica"))
			directory = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_MUSIC+"/wydeo/";
		else if (get(WydReader.TYPE).equalsIgnoreCase("video"))
			directory = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_MOVIES+"/wydeo/";
		else
			directory = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/wydeo/";
			
		
		String path;
		// TITLE comes straight from the file and becomes the file name, so it may contain
		// separators or .. parts.
		if(get(WydReader.TITLE)!=null)
			path = directory+get(WydReader.TITLE)+extension;
		else
			path = directory+"wyd"+extension;
		
		// Rejects a path whose canonical form leaves the target folder, such as the one a TITLE of
		// ../../x would give.
		if(!isInsideDirectory(directory, path)){
			AlertUtility.getInstance().showAlert(activity,"Sfortunato",new AlertUtility.OnAlertButtonClick() {
				
				@Override
				public void onClick() {
					activity.finish();
				}
			});
			return;
		}
		
		ScaricaFileProgressivo sfp = new ScaricaFileProgressivo(activity, get(URL), path);
		
		sfp.setOnFileDownloadedListener(new OnFileDownloadedListener() {
			
			@Override
			public void onFileDownloaded() {
				AlertUtility.getInstance().showAlert(activity, "Complimenti!", new AlertUtility.OnAlertButtonClick() {
					
					@Override
					public void onClick() {
						// The other app opens only if a launch intent is returned, which is null
						// when that package is not installed.
						activity.finish();
						
						Intent LaunchIntent = activity.getPackageManager().getLaunchIntentForPackage("it.wydeo.peldatra");
						if(LaunchIntent!=null)
							activity.startActivity(LaunchIntent);
						
					}
				});
			}
			
			@Override
			public void onDownloadStarted(CaricamentoProgressivoDialog caricamento) {
				caricamento.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						activity.finish();
					}
				});
			}
			
			@Override
			public void onDownloadError() {
				AlertUtility.getInstance().showAlert(activity,"Sfortunato",new AlertUtility.OnAlertButtonClick() {
					
					@Override
					public void onClick() {
						activity.finish();
					}
				});
				
			}
		});
		sfp.execute();

		
		
	}

	/**
	 * Canonical paths resolve .. parts. The trailing separator stops a sibling such as wydeo2 from
	 * passing as inside wydeo. A path that cannot be resolved counts as outside.
	 */
	private static boolean isInsideDirectory(String directory, String path){
		try {
			String base = new File(directory).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	
	
	

}
