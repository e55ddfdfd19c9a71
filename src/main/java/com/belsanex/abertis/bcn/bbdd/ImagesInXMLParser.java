package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Replaces the whole images table with the images listed in the stream.
 */
public class ImagesInXMLParser {
	
	private Context context = null; 
	private ImagesBBDD db = null;
	private InputStream is = null;
	
	/** 
	 * Constructor of the ImagesInXMLParser class. Recreates the images table and parses the stream. 
	 */  
	public ImagesInXMLParser(Context _context, InputStream _is) {    
		context = _context; is = _is;
		// The table is emptied before parsing. If parsing fails, only images inserted before the
		// error remain.
		db = ImagesBBDD.getInstancia(context);db.newDB();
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
			saxParser.parse(is, new DefaultHandler(){			    	
			    	ImagesIn actual = null;;
			        // Each start tag raises its flag. The next characters() call consumes the
			        // flag.
			        boolean bid=false, bimage=false, bpoi=false;     
				    /** 
				     * Ignores external entities referenced by the parsed xml. 
				     */    
				    @Override
				    public InputSource resolveEntity(String publicId, String systemId) {
				    	// An empty source keeps the parser from fetching external entities or
				    	// DTDs.
				    	return new InputSource(new StringReader(""));
				    }
				    
				    /** 
				     * Method called for each opening tag on the parsed xml.<br> 
				     * Used to control the tag &lt;images&gt;. If this tag is opened we create a new ImagesIn instance.
				     */    
				    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {      
				    	if (qName.equalsIgnoreCase("images")) {
				    		actual= new ImagesIn();
				    	}
				    	if (qName.equalsIgnoreCase("id")) {
				    		bid=true;
				    	}
				    	if (qName.equalsIgnoreCase("image")) {
				    		bimage=true;
				    	}
				    	if (qName.equalsIgnoreCase("poi")) {
				    		bpoi=true;
				    	}
				        
				    }
				    
				    /** 
				     * Inserts the image when the &lt;images&gt; tag is closed. 
				     */    
				    public void endElement(String uri, String localName, String qName) throws SAXException {   
				    	if (qName.equalsIgnoreCase("images")) {
				    		// Inserts one row each time an <images> element closes. Any insert
				    		// failure is ignored.
				    		db.insertEntry(actual);
				    	}
				    }
				    
				    public void characters(char ch[], int start, 
                            int length) throws SAXException {
				    	// Each flag is cleared after one call. Only the first chunk of text after
				    	// <id>, <image> or <poi> is stored.
				    	String aux= new String(ch, start, length);
				    	if(bid){
				    		actual.setId(aux);
				    		bid=false;
				    	}
				    	if(bimage){
				    		actual.setImage(aux);
				    		bimage=false;
				    	}
				    	if(bpoi){
				    		actual.setPoi(aux);
				    		bpoi=false;
				    	}
				    	
				    }
			});
			
	    } catch(Exception e) {      
	    	e.printStackTrace();    
	    } 
	}
}
