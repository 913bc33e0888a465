/*
 * Reads the service's configuration XML, copies each ITEM's url into the matching endpoint field
 * of Id and saves it in the TreCloud_Pref preferences. It then reads the MEDIA element's foto,
 * video and music flags into the same preferences. parsaLinks is the entry point: it parses the
 * string into the doc field and then calls parsaMediaConfig, which reads that same doc, so the
 * media step depends on the parse done just before it.
 */
package it.h3g.trecloud.utility;

import android.app.Activity;

import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConfigParser {
	/**
	 * Holds the parsed tree between parsaLinks and parsaMediaConfig and is replaced on every
	 * successful parse.
	 */
	private Document doc;

	public void parsaLinks(Activity act, String risultato){
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(risultato)));
			NodeList nl = doc.getElementsByTagName(Id.ITEM);
			MyDebugger.print("NUMERO LINKS "+Id.ITEM+": "+nl.getLength());
			NamedNodeMap attrs;
			for(int i=0; i<nl.getLength(); i++){
				attrs = nl.item(i).getAttributes();
				//qui vedo quale link assegnare controllando dal nome
				Node name = attrs.getNamedItem(Id.NAME);
				// Id.URL is "Url", so the attribute looked up is "url".
				Node url = attrs.getNamedItem(Id.URL.toLowerCase());
				MyDebugger.print("PARSERCONFIG, NOME NODO: "+name.getNodeName()+" VALUE NODO: "+name.getNodeValue());
				
				// Names match case-insensitively, so name="login" takes the LOGIN branch: its url
				// is saved under the key "LOGIN" and replaces Id.URL_LOGIN for the rest of the
				// run. An ITEM matching none of the seven names is skipped, and a later ITEM with
				// the same name overwrites the earlier value.
				if(name.getNodeValue().equalsIgnoreCase(Id.SUBSCRIPTION)){
					ConservaDati.getInstance(Id.MYPREF).saveString(act, Id.SUBSCRIPTION, url.getNodeValue());
					Id.URL_REGISTRAZIONE = url.getNodeValue();
				}
				else if(name.getNodeValue().equalsIgnoreCase(Id.LOGIN)){
					ConservaDati.getInstance(Id.MYPREF).saveString(act, Id.LOGIN, url.getNodeValue());
					Id.URL_LOGIN = url.getNodeValue();
				}
				else if(name.getNodeValue().equalsIgnoreCase(Id.GET)){
					ConservaDati.getInstance(Id.MYPREF).saveString(act, Id.GET, url.getNodeValue());
					Id.URL_GET = url.getNodeValue();
				}
				else if(name.getNodeValue().equalsIgnoreCase(Id.DELETE)){
					ConservaDati.getInstance(Id.MYPREF).saveString(act, Id.DELETE, url.getNodeValue());
					Id.URL_DELETE = url.getNodeValue();
				}
				else if(name.getNodeValue().equalsIgnoreCase(Id.SEND)){
					ConservaDati.getInstance(Id.MYPREF).saveString(act, Id.SEND, url.getNodeValue());
					Id.URL_SEND = url.getNodeValue();
				}
				else if(name.getNodeValue().equalsIgnoreCase(Id.INFO)){
					ConservaDati.getInstance(Id.MYPREF).saveString(act, Id.INFO, url.getNodeValue());
					Id.URL_INFO = url.getNodeValue();
				}
				else if(name.getNodeValue().equalsIgnoreCase(Id.CLOUD)){
					ConservaDati.getInstance(Id.MYPREF).saveString(act, Id.CLOUD, url.getNodeValue());
					Id.URL_CLOUD = url.getNodeValue();
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		parsaMediaConfig(act);
	}
	
	private void parsaMediaConfig(Activity act){
		// Only the first MEDIA element is read.
		NamedNodeMap attrs = doc.getElementsByTagName(Id.MEDIA).item(0).getAttributes();
		Node f = attrs.getNamedItem(Id.FOTO);
		Node v = attrs.getNamedItem(Id.VIDEO.toLowerCase());
		Node m = attrs.getNamedItem(Id.MUSIC.toLowerCase());
		// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
		// store false.
		boolean foto = Boolean.parseBoolean(f.getNodeValue());
		boolean video = Boolean.parseBoolean(v.getNodeValue());
		boolean music = Boolean.parseBoolean(m.getNodeValue());
		MyDebugger.print("foto = "+foto+" video = "+video+" music = "+music);
		ConservaDati.getInstance(Id.MYPREF).saveBoolean(act, Id.FOTO, foto);
		// The keys are lowercased to match the attribute names, so the flags are stored under
		// "foto", "video" and "music".
		ConservaDati.getInstance(Id.MYPREF).saveBoolean(act, Id.VIDEO.toLowerCase(), video);
		ConservaDati.getInstance(Id.MYPREF).saveBoolean(act, Id.MUSIC.toLowerCase(), music);
	}
}
