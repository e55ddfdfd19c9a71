/*
 * Loads city information records from an XML stream into the tourist_info table, replacing the
 * previous contents. The constructor takes the shared TouristInfoBBDD, empties its table and
 * parses the stream right away, so building the object performs the whole import. A SAX handler
 * opens a TouristInfoIn at each travel_info element, fills its fields from child elements selected
 * by per-field flags, and inserts it when travel_info closes.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TouristInfoInXMLParser{

	private Context context;
	private InputStream is;
	private TouristInfoBBDD db;
	
	public TouristInfoInXMLParser(Context _context, InputStream _is){
		context = _context;
		is = _is;
		// Emptying the table before parsing means a failed parse leaves only the records inserted
		// up to that point.
		db = TouristInfoBBDD.getInstancia(context);
		db.newDB();
		initParser();
	}	
		
	public void initParser(){
    	   try { 
    		    DefaultHandler handler;
    	           SAXParserFactory factory = SAXParserFactory.newInstance();
    	           SAXParser saxParser = factory.newSAXParser();
    	           
    	           handler = new DefaultHandler() {

    	        	   // A flag is true only while its field element is open, so characters knows
    	        	   // which setter gets the text.
    	        	   boolean bid = false;
    	           	   boolean bcity = false;
    	           	   boolean blanguage = false;
    	        	   boolean bdescription = false;
    	        	   boolean bhistory = false;
    	        	   // Text of the current element, which SAX may deliver in several chunks.
    	        	   StringBuilder texto = new StringBuilder();
    	           	    
    	        	   TouristInfoIn actual;  			
    						@Override
    						public void startElement(String uri, String localName, String qName,
    								Attributes attributes) throws SAXException {
    							texto.setLength(0);
    							// Matching ignores case; field elements must lie inside a
    							// travel_info element, because actual stays null until the first
    							// one starts.
    							if (qName.equalsIgnoreCase("travel_info")){
    								actual = new TouristInfoIn();
    	                        }
    	                       if(qName.equalsIgnoreCase("id")){
    	                    	   bid = true; 
    	                       }
    	                       if(qName.equalsIgnoreCase("city")){
    	                    	   bcity=true;
    	                       }
    	                       if(qName.equalsIgnoreCase("language")){
    	                    	   blanguage=true;
    	                       }
    	                       if(qName.equalsIgnoreCase("description")){
    	                    	   bdescription=true;
    	                       }
    	                       if(qName.equalsIgnoreCase("history_abertis")){
    	                    	   bhistory=true;
    	                       }
    						}
    						
    						@Override
    						public void endElement(String uri, String localName, String qName)
    								throws SAXException {
    							// Clearing every flag on any end tag keeps text between elements,
    							// such as indentation, out of the fields.
    							bid = bcity = blanguage = bdescription = bhistory = false;
    							if (qName.equalsIgnoreCase("travel_info")){
    								// The insert result is ignored, so a rejected record such as a
    								// duplicate id is skipped and parsing goes on.
    								db.insertEntry(actual);
    	                       }
    						}
    						
    						@Override
    						public void characters(char[] ch, int start, int length)
    								throws SAXException {
    							// The buffer keeps all text since the last start tag, and the
    							// setter runs on each chunk: chunks "ab" and "cd" call the setter
    							// with "ab" and then "abcd", so the final value is the complete
    							// text.
    							String aux = texto.append(ch, start, length).toString();
    	        	            if(bid){
    	        	            	actual.setId(aux);
    	        	            	// Each flag is cleared at the element's end tag, so text that
    	        	            	// follows later tags is not written into this field.
    	        	            }	 
    	        	            if(bcity){
    	        	            	actual.setCity(aux);
    	        	            }	
    	        	            if(blanguage){
    	        	            	actual.setLanguage(aux);
    	        	            }	 
    	        	            if(bdescription){
    	        	            	actual.setDescription(aux);
    	        	            }	 
    	        	            if(bhistory){
    	        	            	actual.setHistory(aux);
    	        	            }	 
    						}
    						
    	          };
    	           // Parsing is synchronous on the calling thread; errors are printed and rethrown
    	           // as a RuntimeException.
    	           saxParser.parse(is, handler);
    	 }catch (Exception e) {
    	     e.printStackTrace();
    	     throw new RuntimeException(e);
    	   }  
	}
}
