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
				
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

					// Tag names compare case-insensitively on qName. Each categories_pois element
					// starts a fresh record, written on its closing tag.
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

					if(qName.equalsIgnoreCase("categories_pois")){
						db.insertEntry(actual);
	            	}

				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {

					String aux = new String (ch, start, length);
					
					// Each flag is cleared after the first text chunk, so only that chunk is
					// stored. A field element outside categories_pois hits a null record, and the
					// exception ends the parse.
					if(bid){
						actual.setId(aux);
						bid=false;
					}
					if(bcategory){
						actual.setCategory(aux);
						bcategory=false;
					}
					if(bpoi){
						actual.setPoi(aux);
						bpoi=false;
					}

				}

			};//del defaultHandler
			
			saxParser.parse(is, defaultHandler);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
}
