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
			        // Each start tag raises its flag, and the next end tag lowers it.
			        boolean bid=false, bimage=false, bpoi=false;     
			        // Text of the current element, which SAX may deliver in several chunks.
			        StringBuilder texto=new StringBuilder();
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
				    	texto.setLength(0);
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
				    	bid=bimage=bpoi=false;
				    	if (qName.equalsIgnoreCase("images")) {
				    		// Inserts one row each time an <images> element closes. Any insert
				    		// failure is ignored.
				    		db.insertEntry(actual);
				    	}
				    }
				    
				    public void characters(char ch[], int start, 
                            int length) throws SAXException {
				    	// Each chunk of text inside <id>, <image> or <poi> is added to the text so
				    	// far, and the field is set with all of it.
				    	String aux= texto.append(ch, start, length).toString();
				    	if(bid){
				    		actual.setId(aux);
				    	}
				    	if(bimage){
				    		actual.setImage(aux);
				    	}
				    	if(bpoi){
				    		actual.setPoi(aux);
				    	}
				    	
				    }
			});
			
	    } catch(Exception e) {      
	    	e.printStackTrace();    
	    	throw new RuntimeException(e);
	    } 
	}
}
