package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a hotel XML stream into PoisBBDD, CategoriesPoisBBDD and PoisContentBBDD. All the work
 * runs inside the constructor.
 */
public class HotelInXMLParser {
	
	private Context context = null; 
	private PoisBBDD db = null;
	private CategoriesPoisBBDD db_cat = null;
	private PoisContentBBDD db_content = null;
	private InputStream is = null;
	
	/** 
	 * Constructor of the HotelInXMLParser class. Opens the databases and parses the stream. 
	 */  
	public HotelInXMLParser(Context _context, InputStream _is) {    
		context = _context; is = _is;
		// Each database is opened here because initParser closes all three once parsing ends.
		db = PoisBBDD.getInstancia(context);db.open();
		db_cat = CategoriesPoisBBDD.getInstancia(context);db_cat.open();
		db_content = PoisContentBBDD.getInstancia(context);db_content.open();
		initParser();
	}  

	/** 
	 * This method creates the parser.
	 * Also asigns the class that manages the parsing.
	 * This can be either the same class or a external implementation of the <b>DefaultHandler</b> class. 
	 */  
	@SuppressWarnings("deprecation")
	public void initParser() {    
		try {      
			// Get the factory
			SAXParserFactory factory = SAXParserFactory.newInstance();      
	      
			// Create the parser      
			SAXParser saxParser = factory.newSAXParser();      
	      
			// Parse the xml. Asign the class that manages the xml data.      
			saxParser.parse(is, new HotelHandler());    
			
	    } catch(Exception e) {      
	    	e.printStackTrace();    
	    	throw new RuntimeException(e);
	    } finally {
	    	// Runs whether parsing succeeded or failed. POIs inserted before an error stay stored,
	    	// and the error goes on to the caller.
	    	db.close();
	    	db_cat.close();
	    	db_content.close();
	    }
	}
	
	  // **************************************************************** 

	  // Manage the XML parsing. 

	  // **************************************************************** 

	  private class HotelHandler extends DefaultHandler {

		    StringBuffer buff = null; boolean buffering = false;
		    PoisIn actual = null;
		    CategoriesPoisIn cat = null;
		    PoisContentIn content = null;
		    
		    /**
		     * Holds the text of the last <city> seen and is not reset per <poi>. A poi without its
		     * own city is judged by the previous one's.
		     */
		    String city="";
		    
		    /** Id given to the previous hotel. */
		    long lastId = 0;
		    
		    
		    /** 
		     * Ignores external entities referenced by the parsed xml. 
		     */    
		    @Override
		    public InputSource resolveEntity(String publicId, String systemId) {
		    	// An empty source keeps the parser from fetching external entities or DTDs.
		    	return new InputSource(new StringReader(""));
		    }
		    
		    /** 
		     * Method called for each opening tag on the parsed xml.<br> 
		     * Used to control the tag &lt;poi&gt;. If this tag is opened we create new PoisIn, CategoriesPoisIn and PoisContentIn instances.
		     */    
		    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {      
		    	if (qName.equalsIgnoreCase("poi")) {
		    		Date fecha = new Date();
		    		// The current time in milliseconds becomes the shared id linking the poi,
		    		// category and content rows. A hotel read within the same millisecond as the
		    		// previous one takes the next number, so no two hotels share an id.
		    		long id = Math.max(fecha.getTime(), lastId + 1);
		    		lastId = id;
		    		actual = new PoisIn();
		    		actual.setId(id+"");
		    		cat = new CategoriesPoisIn();
		    		cat.setPoi(id+"");
		    		// Every hotel parsed here gets category "5".
		    		cat.setCategory("5");	
		    		content = new PoisContentIn();
		    		content.setPoi(id+"");
		    	} else if (qName.equalsIgnoreCase("coord")) {
		    		if(actual!=null){
		    			// The y attribute is latitude and x is longitude.
		    			actual.setLatitud(attributes.getValue("y"));
		    			actual.setLongitud(attributes.getValue("x"));
		    		}
		    	} else if (qName.equalsIgnoreCase("name") || qName.equalsIgnoreCase("info") || qName.equalsIgnoreCase("housenumber") || qName.equalsIgnoreCase("street") || qName.equalsIgnoreCase("city")) {
		    		// Starts a fresh buffer, because characters() may deliver an element's text in
		    		// several chunks.
		    		buff = new StringBuffer("");
		    		buffering = true;
		    	}
		        
		    }
		    
		    /** 
		     * Captures the string between opening and clossing tags. 
		     */    
		    public void characters(char[] ch, int start, int length) {
		    	if (buffering) {
		    		buff.append(ch, start, length);
		    	}
		    }
		    
		    

		    /** 
		     * Method called for each closing tag on the parsed xml. 
		     */    
		    public void endElement(String uri, String localName, String qName) throws SAXException {   
		    	if (qName.equalsIgnoreCase("name")) {
		    		buffering = false;
		    		actual.setName(buff.toString());
		    		content.setName(buff.toString());
		    	} else if (qName.equalsIgnoreCase("info")) {
		    		buffering = false;
		    		String str = buff.toString();
		    		// Extracts phone, e-mail and web from the info text
		    		try{
			    		int init = str.indexOf("Tel:");
			    		if(init>-1){
			    			int end = str.indexOf(".", init+5);
			    			if(end<0) end = str.length();
			    			content.setPhone(str.substring(init+5, end));
			    			str = str.substring(end);
			    			
			    		}
			    		init = str.indexOf("E-mail:");
			    		int end = str.indexOf("Web:");
			    		if(init>-1){
			    			String eml = "";
			    			if(end>-1){
			    				eml = str.substring(init+8, end);
			    				str = str.substring(end);
			    			}else{
			    				eml = str.substring(init+8);
			    				str = "";
			    			}
				    		end = eml.lastIndexOf(".");
			    			content.setEmail(end>-1 ? eml.substring(0, end) : eml);
			    		}
			    		init = str.indexOf("Web:");
			    		if(init>-1){
			    			String web = str.substring(init+5);
				    		end = web.lastIndexOf(".");
			    			content.setWeb(end>-1 ? web.substring(0, end) : web);
			    		}
		    		   
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
		    		
		    	} else if (qName.equalsIgnoreCase("housenumber")) {
		    		buffering = false;
		    		content.setHouseNumber(buff.toString());
		    	} else if (qName.equalsIgnoreCase("street")) {
		    		buffering = false;
		    		content.setStreets(buff.toString());
		    	} else if (qName.equalsIgnoreCase("city")) {
		    		buffering = false;
		    		city=buff.toString();
		    	} else if (qName.equalsIgnoreCase("poi") && city.equalsIgnoreCase("Barcelona")) {
		    		db.insertEntry(actual);
		    		db_cat.insertEntry(cat);
		    		db_content.insertEntry(content);
		    	}
		    }    
	 }  
}
