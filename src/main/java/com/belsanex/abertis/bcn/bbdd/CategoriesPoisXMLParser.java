package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**Carga en la base de datos las relaciones categoría-POI leídas de un InputStream XML
 */
public class CategoriesPoisXMLParser {

	private Context context;
	private InputStream is;
	private CategoriesPoisBBDD db;
	
	public CategoriesPoisXMLParser(Context _context, InputStream _is){
		context=_context;
		is=_is;
		db = CategoriesPoisBBDD.getInstancia(context);
		// The table is emptied before parsing, so a parse failure leaves only the rows inserted
		// before the error.
		db.newDB();
		initParser();
	}
	
	/**Método que se encarga de inicialzar el controlador SAX y parsea el documento que ha recibido**/
	public void initParser(){
		
		SAXParserFactory factory;
		SAXParser saxParser;
		DefaultHandler defaultHandler;
		
		try {
			factory = SAXParserFactory.newInstance();
			//No resolver entidades externas
			try {
				// If the parser rejects these features, parsing goes on with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				//El parser no admite estas opciones
			}
			saxParser=factory.newSAXParser();
			
			/**Creamos un gestor**/
			defaultHandler= new DefaultHandler(){
				
				CategoriesPoisIn actual;

				boolean bid=false;
				boolean bcategory=false;
				boolean bpoi=false;
				// Text of the current element, which SAX may deliver in several chunks.
				StringBuilder texto=new StringBuilder();
				
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

					// Tag names compare case-insensitively on qName. Each categories_pois element
					// starts a fresh record, written on its closing tag.
					texto.setLength(0);
					if (qName.equalsIgnoreCase("categories_pois")){
						actual= new CategoriesPoisIn();
					}
					if (qName.equalsIgnoreCase("id")){
						bid=true;
					}
					if (qName.equalsIgnoreCase("category")){
						bcategory=true;
					}
					if (qName.equalsIgnoreCase("poi")){
						bpoi=true;
					}

				}


				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {

					bid=bcategory=bpoi=false;
					if(qName.equalsIgnoreCase("categories_pois")){
						db.insertEntry(actual);
	            	}

				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {

					String aux = texto.append(ch, start, length).toString();
					
					// Each flag stays set until its element ends, and the field gets the text of
					// every chunk so far. A field element outside categories_pois hits a null
					// record, and the exception ends the parse.
					if(bid){
						actual.setId(aux);
					}
					if(bcategory){
						actual.setCategory(aux);
					}
					if(bpoi){
						actual.setPoi(aux);
					}

				}

			};//del defaultHandler
			
			saxParser.parse(is, defaultHandler);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}
	
	
}
