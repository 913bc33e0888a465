/*
 * Parses a storage-statistics XML response once, in the constructor, and keeps the attributes of
 * its first DATAS element. The four getters read totalSpace, used, remaining and percent from
 * those attributes. They return the raw strings without any number conversion.
 */
package it.h3g.trecloud.utility;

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

public class StatsParser {
	private Document doc;
	private NamedNodeMap attrs;
	private NodeList nl;
	public StatsParser(String risultato){
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(risultato)));
			nl = doc.getElementsByTagName(Id.DATAS);
			// Only the first DATAS element is used; any further ones count only in the logged
			// total.
			attrs = nl.item(0).getAttributes();
			MyDebugger.print("NUMERO ELEMENTI "+Id.DATAS+": "+nl.getLength());
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} 
	}
	
	public String getTotalSpace(){
		Node ts = attrs.getNamedItem(Id.TOTALSPACE);
		return ts.getNodeValue();
	}
	public String getUsedSpace(){
		Node ts = attrs.getNamedItem(Id.USED);
		return ts.getNodeValue();
	}
	public String getRemainingSpace(){
		Node ts = attrs.getNamedItem(Id.REMAINING);
		return ts.getNodeValue();
	}
	public String getUsedPercent(){
		Node ts = attrs.getNamedItem(Id.PERCENT);
		return ts.getNodeValue();
	}
	
}
