package com.belsanex.arcore.source;

import android.content.Context;
import android.util.Log;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.Category;
import com.belsanex.arcore.model.GeoImage;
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

public class CategoryParser extends Parser {

	public CategoryParser(Context ctx, String f) {
		super(ctx, f);
	}

	private class CategoryHandler extends DefaultHandler {
		
		/**
		 * Category currently being built; replaced at each category element.
		 */
		Category cat;
		/**
		 * Holds only top-level categories; children are reachable through their parent's
		 * subcategory list.
		 */
		List<Category> cats = new Vector<Category>();
		StringBuffer buff = null; 
		boolean buffering = false;
		
		@Override
		public void startDocument() throws SAXException {
		}
		
		@Override
		public void endDocument() throws SAXException {
			// Runs only when the parser reaches the end of the document, so a parse that aborts
			// earlier leaves the model's categories as they were.
			ARCore.getCore().getModel().setCategories(cats);
			Log.e("Cats", ""+ARCore.getCategories().size());
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Element nesting is ignored: the parent link comes only from the categoryParentIDStr
			// attribute.
			if (localName.equals("category")){
				//Start category
				cat = new Category();
				try{
					cat.setId(getStringAttribute(atts, "categoryIDStr"));
					cat.setTitle(getStringAttribute(atts, "categoryTitleStr"));
					cat.setText(getStringAttribute(atts, "categoryTextStr"));
					
					String parent = getStringAttribute(atts, "categoryParentIDStr");
					// getStringAttribute turns a missing attribute into "", so an absent and an
					// empty parent id both make a top-level category.
					if (parent.equalsIgnoreCase("")){
						cat.setParent(null);
						cats.add(cat);
					}
					else{
						// The list searched holds only what has been added so far; a parent that
						// appears later is not found and the else branch keeps the child at the
						// top level.
						Category par = ModelManager.searchCategoryById(cats, parent, true);
						if (par!=null){
							cat.setParent(par);
							par.getSubCategories().add(cat);
						}
						else{
							cat.setParent(null);
							cats.add(cat);
						}
					}

					
					String icon = getStringAttribute(atts, "categoryIconStr");
					if (!icon.equalsIgnoreCase("")){
						GeoImage gi = new GeoImage();
						gi.setImageURL(getImageUrl(icon));
						// The prefixes keep the three state icons of one category apart, e.g.
						// category id "7" gives "icon_7", "selected_7" and "noselected_7".
						gi.setId("icon_"+cat.getId());
						cat.setIcon(gi);
					}
					
					icon = getStringAttribute(atts, "categorySelectedPoiIconStr");
					if (!icon.equalsIgnoreCase("")){
						GeoImage gi = new GeoImage();
						gi.setImageURL(getImageUrl(icon));
						gi.setId("selected_"+cat.getId());
						cat.setSelectedIcon(gi);
					}
					
					icon = getStringAttribute(atts, "categoryNoSelectedPoiIconStr");
					if (!icon.equalsIgnoreCase("")){
						GeoImage gi = new GeoImage();
						gi.setImageURL(getImageUrl(icon));
						gi.setId("noselected_"+cat.getId());
						cat.setNoSelectedIcon(gi);
					}
					
					icon = getStringAttribute(atts, "categoryPanelBackgroundStr");
					if (!icon.equalsIgnoreCase("")){
						// Background images get a location but no id.
						GeoImage im = new GeoImage();
						im.setImageURL(getImageUrl(icon));
						cat.setPanelBackground(im);
					}
					
					icon = getStringAttribute(atts, "categoryArrowBackgroundStr");
					if (!icon.equalsIgnoreCase("")){
						GeoImage im = new GeoImage();
						im.setImageURL(getImageUrl(icon));
						cat.setArrowBackground(im);
					}
					
					icon = getStringAttribute(atts, "categoryInfoPanelBackgroundStr");
					if (!icon.equalsIgnoreCase("")){
						GeoImage im = new GeoImage();
						im.setImageURL(getImageUrl(icon));
						cat.setInfoPanelBackground(im);
					}
					
				}catch(Exception e){
					// Any exception stops reading the rest of this element's attributes; parsing
					// goes on with the next element.
					e.printStackTrace();
					cat = null;
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffering)
				buff.append(ch, start, length);
		}
		
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
		}
		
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
				// If the reader rejects these features, the error is printed and parsing goes
				// ahead with the reader's defaults.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			reader.setContentHandler(new CategoryHandler());
			// Runs synchronously, so every handler callback, including endDocument, has finished
			// when this returns. Errors are printed and not rethrown, so the caller cannot tell a
			// failed parse from a successful one.
			reader.parse(new InputSource(inputstream));
			inputstream.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
