/*
 * Loads route-to-poi links from an XML stream into the route_pois table, replacing whatever was
 * stored before. The constructor takes the shared RoutePoisBBDD, empties its table, then parses
 * the whole stream at once, so building the object does all the work. A SAX handler collects each
 * routes_pois element into a RoutePoisIn, using one flag per field element to route text to the
 * matching setter, and inserts the record when the element closes.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RoutePoisInXMLParser{

	private Context context;
	private InputStream is;
	private RoutePoisBBDD db;
	
	public RoutePoisInXMLParser(Context _context, InputStream _is){
		context = _context;
		is = _is;
		// The table is emptied before parsing, so a stream that fails partway leaves only the
		// records inserted before the failure.
		db = RoutePoisBBDD.getInstancia(context);
		db.newDB();
		initParser();
	}	
		
	public void initParser(){
    	   try { 
    		    DefaultHandler handler;
    	           SAXParserFactory factory = SAXParserFactory.newInstance();
    	           SAXParser saxParser = factory.newSAXParser();
    	           
    	           handler = new DefaultHandler() {

    	        	    // Each flag is true only between the start and end tag of its field
    	        	    // element, which tells characters which setter receives the text.
    	        	    boolean bid = false;
    	           	    boolean broute = false;
    	           	    boolean bpoi = false;
    	           	    boolean border = false;
    	           	    // Text of the current element, which SAX may deliver in several chunks.
    	           	    StringBuilder texto = new StringBuilder();
    	           	    
    	        	   RoutePoisIn actual;  			
    						@Override
    						public void startElement(String uri, String localName, String qName,
    								Attributes attributes) throws SAXException {
    							texto.setLength(0);
    							// Tag names are matched ignoring case; field elements must appear
    							// inside a routes_pois element, since actual is null before the
    							// first one.
    							if (qName.equalsIgnoreCase("routes_pois")){
    								actual = new RoutePoisIn();
    	                        }
    	                       if(qName.equalsIgnoreCase("id")){
    	                    	   bid = true; 
    	                       }
    	                       if(qName.equalsIgnoreCase("route")){
    	                    	   broute=true;
    	                       }
    	                       if(qName.equalsIgnoreCase("poi")){
    	                    	   bpoi=true;
    	                       }
    	                       if(qName.equalsIgnoreCase("order_index")){
    	                    	   border=true;
    	                       }
    						}
    						
    						@Override
    						public void endElement(String uri, String localName, String qName)
    								throws SAXException {
    							// Every end tag clears all flags, including ends of tags that set
    							// none, so whitespace between elements is never stored.
    							bid = broute = bpoi = border = false;
    							if (qName.equalsIgnoreCase("routes_pois")){
    								// The insert result is not checked, so a rejected row such as
    								// a duplicate id does not stop the parse.
    								db.insertEntry(actual);
    	                       }
    						}
    						
    						@Override
    						public void characters(char[] ch, int start, int length)
    								throws SAXException {
    							// Text accumulates since the last start tag and the setter is
    							// called on every chunk; for chunks "ab" then "cd", setId receives
    							// "ab" and then "abcd", so the last call holds the full text.
    							String aux = texto.append(ch, start, length).toString();
    	        	            if(bid){
    	        	            	actual.setId(aux);
    	        	            	// Each flag is cleared at the element's end tag, so text that
    	        	            	// follows later tags is not written into this field.
    	        	            }	 
    	        	            if(broute){
    	        	            	actual.setRoute(aux);
    	        	            }	 
    	        	            if(bpoi){
    	        	            	actual.setPoi(aux);
    	        	            }	 
    	        	            if(border){
    	        	            	actual.setOrder(aux);
    	        	            }	 
    						}
    						
    	          };
    	           // Parsing runs on the calling thread; any failure is printed and rethrown
    	           // wrapped in a RuntimeException.
    	           saxParser.parse(is, handler);
    	 }catch (Exception e) {
    	     e.printStackTrace();
    	     throw new RuntimeException(e);
    	   }  
	}
}
