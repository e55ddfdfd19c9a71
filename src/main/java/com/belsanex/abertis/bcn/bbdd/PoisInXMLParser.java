package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PoisInXMLParser {
	private Context context;
	private InputStream is;
	private PoisBBDD db;
	
	public PoisInXMLParser(Context _context, InputStream _is){
		context=_context;
		is=_is;
		db=PoisBBDD.getInstancia(context);
		// The table is emptied first, so each parse replaces everything stored before.
		db.newDB();
		initParser();
	}
	
	public void initParser(){
		try{
    		//get a factory
    		SAXParserFactory spf = SAXParserFactory.newInstance();
    		
    		//get a new instance of parser
    		SAXParser sp = spf.newSAXParser();
    		
    		//handler that fills each PoisIn and stores it
    		DefaultHandler dh = new DefaultHandler(){
    			boolean bid=false;
    			boolean blat=false;
    			boolean blong=false;
    			boolean bname=false;
    			// Text of the current element, which SAX may deliver in several chunks.
    			StringBuilder texto=new StringBuilder();
    			PoisIn actual;
    		
    			//external entities are never loaded
    			@Override
    			public InputSource resolveEntity(String publicId, String systemId) {
    				// External entity references resolve to empty text, so nothing outside the
    				// stream is read.
    				return new InputSource(new StringReader(""));
    			}
    			
    			//enteramos al tag
    			@Override
    			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    				texto.setLength(0);
    				if(qName.equalsIgnoreCase("pois"))
    					actual=new PoisIn();
    				if (qName.equalsIgnoreCase("id"))
    					bid=true;
    				if (qName.equalsIgnoreCase("latitude"))
        				blat=true;
    				if (qName.equalsIgnoreCase("longitude"))
        				blong=true;
    				if (qName.equalsIgnoreCase("name"))
        				bname=true;
    			}
    			//exit tag
    			@Override
    			public void endElement(String uri, String localName, String qName) throws SAXException {
    				bid=blat=blong=bname=false;
    				// Each entry is stored when its pois element closes.
    				if(qName.equalsIgnoreCase("pois")){
    					if (actual.getId().equalsIgnoreCase("7195"))
    						Log.e("READED POI",actual.getName());
    					db.insertEntry(actual);
    				}
    			}
    			
    			//tag content
    			@Override
    			public void characters(char[] ch, int start, int length) throws SAXException {
    				// Each chunk is added to the text so far, and the flag stays set until the
    				// field's end tag.
    				String aux=texto.append(ch,start,length).toString();
    				
    				if (bid){
    					actual.setId(aux);
    				}
    				if (blat){
    					actual.setLatitud(aux);
    				}
    				if (blong){
    					actual.setLongitud(aux);
    				}
    				if (bname){
    					actual.setName(aux);
    				}
    			}
    		};
    		// A parse error is printed and passed on to the caller; entries inserted before it
    		// are kept.
    		sp.parse(is,dh);
    	}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}
}
