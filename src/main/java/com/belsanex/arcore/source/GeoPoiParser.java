/*
 * Reads a POI XML document and builds GeoPoi objects, attaching the category, icon, audio and
 * image elements that follow each poi element to the POI most recently started. Each POI and its
 * matched categories are linked both ways, and at document end the POI list and the category list
 * replace those in the core model. Icon elements met while no POI is current add shared icons to
 * the model's icon list; icon elements after that only look icons up by id, so icon definitions
 * have to come first. The category list is either supplied, with its old POI links cleared, or
 * taken from the model as is.
 */
package com.belsanex.arcore.source;

import android.content.Context;
import android.util.Log;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.Category;
import com.belsanex.arcore.model.GeoAudio;
import com.belsanex.arcore.model.GeoImage;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.ModelManager;
import com.belsanex.arcore.utils.Utils;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GeoPoiParser extends Parser {

	//Nodes
	protected static final String POI = "poi";
	protected static final String CATEGORY = "category";
	protected static final String IMAGE = "image";
	protected static final String AUDIO = "audio";
	protected static final String ICON = "icon";
	
	//Stores
	protected List<Category> myCategories = null; 
	/**
	 * Kept on the parser rather than the handler, so calling parse() twice on one instance appends
	 * to the same list.
	 */
	protected List<GeoPoi> pois = new Vector<GeoPoi>();
	
	public GeoPoiParser(Context ctx, String f, List<Category> categories) {
		super(ctx, f);
		if (categories!=null)
		{
			myCategories = categories;
			// Clears the POI lists of the supplied tree so POIs from an earlier load are not kept
			// alongside the new ones.
			unlinkPois(this.myCategories);
		}
		else
		{
			// Model categories are used without clearing, so any POIs already linked to them stay
			// linked.
			myCategories = ARCore.getCore().getModel().getCategories();
		}
	}
	
	public GeoPoiParser(Context ctx, String f) {
		this(ctx, f, null);
	}
	
	public void parse() {
		try{
			InputStream inputstream;
			if (from.startsWith("http://"))
				inputstream = Utils.getInputFromURL(from); //URL
			else
				inputstream = Utils.getInputFromRawFile(from, false, context); //File
			SAXParserFactory parserfactory = SAXParserFactory.newInstance();
			// The handler matches elements on localName, which is reported only with namespaces on.
			parserfactory.setNamespaceAware(true);
			SAXParser parser = parserfactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			//Do not resolve external entities
			try{
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(Exception e){
				e.printStackTrace();
			}
			reader.setContentHandler(new PoiHandler());
			reader.parse(new InputSource(inputstream));
			inputstream.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Depth-first over the tree; each category gets a new empty Vector rather than having its list
	 * cleared.
	 */
	protected void unlinkPois(List<Category> cats) {
		if (cats==null||cats.size()<=0)
			return;
		
		for (int i=0; i<cats.size(); i++)
		{
			cats.get(i).setPois(new Vector<GeoPoi>());
			unlinkPois(cats.get(i).getSubCategories());
		}
	}
	
	private class PoiHandler extends DefaultHandler {
		
		/**
		 * Starts null and is set at each poi element; endElement never resets it, so after the
		 * first poi only a poi whose attributes failed makes it null again.
		 */
		GeoPoi p;
		
		@Override
		public void startDocument() throws SAXException {
		}
		
		@Override
		public void endDocument() throws SAXException {
			ARCore.getCore().getModel().setPois(pois);
			// Stores back the same list the POIs were linked into, whether it was supplied or
			// taken from the model.
			ARCore.getCore().getModel().setCategories(myCategories);
			
			Log.e("Pois", ""+ARCore.getPois().size());
			Log.e("Cats", ""+ARCore.getCategories().size());
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals(POI)){
				//Start POI
				p = new GeoPoi();
				try{
					p.setId(getStringAttribute(atts, "poiIDStr"));
					// A missing coordinate gives "" and Double.parseDouble throws, so p becomes
					// null and the POI and all its child elements are skipped.
					p.setLatitude(Double.parseDouble(getStringAttribute(atts, "poiLatitudeDouble")));
					p.setLongitude(Double.parseDouble(getStringAttribute(atts, "poiLongitudeDouble")));
					p.setTitle(getStringAttribute(atts, "poiTitleStr"));
					p.setSubtitle(getStringAttribute(atts, "poiSubtitleStr"));
					p.setText(getStringAttribute(atts, "poiTextStr"));
					p.setWeb(getStringAttribute(atts, "poiWebStr"));
					p.setEmail(getStringAttribute(atts, "poiEmailStr"));
					p.setPhone(getStringAttribute(atts, "poiPhoneStr"));
					p.setVideo(getStringAttribute(atts, "poiVideoStr"));
				}catch(Exception e){
					e.printStackTrace();
					p = null;
				}
			}
			else if (localName.equals(CATEGORY)){
				//Start category
				try{
					if (p!=null){
						String catId;
						catId = getStringAttribute(atts, "poiCategoryIDStr");
						// A category id that matches nothing is ignored without a message.
						Category cat = ModelManager.searchCategoryById(myCategories, catId, true);
						if (cat!=null)
						{
							p.getCategories().add(cat);
							// Linking both directions lets the POI be reached from its category
							// and the category from the POI.
							cat.getPois().add(p);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if (localName.equals(ICON)){
				//Start icon
				try{
					if (p==null)
					{
						GeoImage icon = new GeoImage();
						icon.setId(getStringAttribute(atts, "poiIconIDStr"));
						// The first icon with a given id wins; later definitions with the same id
						// are ignored.
						if (ModelManager.searchImageById(ARCore.getCore().getModel().getIcons(), icon.getId())==null){
							String url = getStringAttribute(atts, "poiIconStr");
							icon.setImageURL(getImageUrl(url));
							ARCore.getCore().getModel().getIcons().add(icon);
						}
					}
					else
					{
						String iconId;
						iconId = getStringAttribute(atts, "poiIconIDStr");
						// An unknown icon id is skipped, so the POI simply lacks that icon.
						GeoImage icon = ModelManager.searchImageById(ARCore.getCore().getModel().getIcons(), iconId);
						if (icon!=null)
							p.getIcons().add(icon);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if (localName.equals(AUDIO)){
				//Start audio
				try{
					if (p!=null){
						GeoAudio audio = new GeoAudio();
						// The audio location is stored as given, without the extension stripping
						// applied to images.
						audio.setAudioURL(getStringAttribute(atts, "poiAudioStr"));
						audio.setText(getStringAttribute(atts, "poiAudioTextStr"));
						audio.setTitle(getStringAttribute(atts, "poiAudioTitleStr"));
						p.getAudios().add(audio);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if (localName.equals(IMAGE)){
				//Start image
				try{
					if (p!=null){
						GeoImage image = new GeoImage();
						String url = getStringAttribute(atts, "poiImageStr");
						image.setImageURL(getImageUrl(url));
						p.getImages().add(image);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}
		
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// A POI joins the list only when its closing tag arrives with p still set; a POI whose
			// attributes failed is dropped.
			if (localName.equals(POI)){			
				//End POI
				if (p!=null){
					pois.add(p);
				}
			}
		}
		
	}
}
