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

public class PoisContentInXMLParser {
	private Context context;
	private InputStream is;
	private PoisContentBBDD db;
	
	/**
	 * The constructor does all the work: it clears the table and parses the whole stream before
	 * returning. The stream is not closed here.
	 */
	public PoisContentInXMLParser(Context _context, InputStream _is){
		context=_context;
		is=_is;
		db= PoisContentBBDD.getInstancia(context);
		// The table is emptied before parsing starts. If parsing stops partway, only the entries
		// stored before the failure remain.
		db.newDB();
		initParser();
	}
	
	public void initParser(){
		try{
    		//get a factory
    		SAXParserFactory spf = SAXParserFactory.newInstance();
    		
    		//get a new instance of parser
    		SAXParser sp = spf.newSAXParser();
    		
    		//handler that fills each PoisContentIn and stores it
    		DefaultHandler dh = new DefaultHandler(){
    			// Each flag is set at its field's start tag and cleared by the next text chunk.
    			// For an empty field element such as <name/>, the flag stays set and the next
    			// text, even whitespace between tags, goes into that field.
    			boolean bid=false;
    			boolean bpoi=false;
    			boolean bname=false;
    			boolean bneighbor=false;
    			boolean bsubcat=false;
    			boolean bstars=false;
    			boolean bstreet=false;
    			boolean bnumber=false;
    			boolean bcp=false;
    			boolean bprefix=false;
    			boolean bphone=false;
    			boolean bemail=false;
    			boolean bweb=false;
    			boolean btime=false;
    			boolean bhowto=false;
    			boolean bsubway=false;
    			boolean bbus=false;
    			boolean btram=false;
    			boolean bprice=false;
    			boolean bheader=false;
    			boolean bdesc=false;
    			boolean blanguage=false;
    			PoisContentIn actual;
    		
    			//external entities are never loaded
    			@Override
    			public InputSource resolveEntity(String publicId, String systemId) {
    				// Any external entity reference resolves to empty text, so nothing outside the
    				// stream is read.
    				return new InputSource(new StringReader(""));
    			}
    			
    			//enteramos al tag
    			@Override
    			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    				// Matching uses the qualified name, ignoring case. Prefixed names such as
    				// x:name do not match.
    				if(qName.equalsIgnoreCase("pois_content"))
    					actual=new PoisContentIn();
    				if (qName.equalsIgnoreCase("id"))
    					bid=true;
    				if (qName.equalsIgnoreCase("poi"))
        				bpoi=true;
    				if (qName.equalsIgnoreCase("name"))
        				bname=true;
    				if (qName.equalsIgnoreCase("neighborhood"))
        				bneighbor=true;
    				if (qName.equalsIgnoreCase("subcategory"))
        				bsubcat=true;
    				if (qName.equalsIgnoreCase("stars"))
        				bstars=true;
    				if (qName.equalsIgnoreCase("street"))
        				bstreet=true;
    				if (qName.equalsIgnoreCase("house_number"))
        				bnumber=true;
    				if (qName.equalsIgnoreCase("postal_code"))
        				bcp=true;
    				if (qName.equalsIgnoreCase("phone_prefix"))
        				bprefix=true;
    				if (qName.equalsIgnoreCase("phone"))
        				bphone=true;
    				if (qName.equalsIgnoreCase("email"))
        				bemail=true;
    				if (qName.equalsIgnoreCase("web"))
        				bweb=true;
    				if (qName.equalsIgnoreCase("timetable"))
        				btime=true;
    				if (qName.equalsIgnoreCase("how_to_get"))
        				bhowto=true;
    				if (qName.equalsIgnoreCase("subway"))
        				bsubway=true;
    				if (qName.equalsIgnoreCase("bus"))
        				bbus=true;
    				if (qName.equalsIgnoreCase("tram"))
        				btram=true;
    				if (qName.equalsIgnoreCase("price_range"))
        				bprice=true;
    				if (qName.equalsIgnoreCase("header"))
        				bheader=true;
    				if (qName.equalsIgnoreCase("description"))
        				bdesc=true;
    				if (qName.equalsIgnoreCase("language"))
        				blanguage=true;
    				
    			}
    			//exit tag
    			@Override
    			public void endElement(String uri, String localName, String qName) throws SAXException {
    				// An entry is stored only when its pois_content element closes. A failed
    				// insert is ignored.
    				if(qName.equalsIgnoreCase("pois_content")){
    					// Logging only. It does not change what is stored.
    					if (actual.getPoi().equalsIgnoreCase("7195"))
    						Log.e("READED CONTENT",actual.getName());
    					db.insertEntry(actual);
    				}
    			}
    			
    			//tag content
    			@Override
    			public void characters(char[] ch, int start, int length) throws SAXException {
    				// SAX may deliver one element's text in several chunks, for example around an
    				// entity reference. Only the first chunk is stored, because the flag is
    				// cleared right after it.
    				String aux=new String(ch,start,length);
    				
    				if (bid){
    					actual.setId(aux);
    					bid=false;
    				}
    				if (bpoi){
    					actual.setPoi(aux);
    					bpoi=false;
    				}
    				if (bname){
    					actual.setName(aux);
    					bname=false;
    				}
    				if (bneighbor){
    					actual.setNeigborhood(aux);
    					bneighbor=false;
    				}if (bsubcat){
    					actual.setSubcategory(aux);
    					bsubcat=false;
    				}if (bstars){
    					actual.setStars(aux);
    					bstars=false;
    				}
    				if (bstreet){
    					actual.setStreets(aux);
    					bstreet=false;
    				}
    				if (bnumber){
    					actual.setHouseNumber(aux);
    					bnumber=false;
    				}
    				if (bcp){
    					actual.setCp(aux);
    					bcp=false;
    				}
    				if (bprefix){
    					actual.setPrefix(aux);
    					bprefix=false;
    				}
    				if (bphone){
    					actual.setPhone(aux);
    					bphone=false;
    				}
    				if (bemail){
    					actual.setEmail(aux);
    					bemail=false;
    				}
    				if (bweb){
    					actual.setWeb(aux);
    					bweb=false;
    				}
    				if (btime){
    					actual.setTimeTable(aux);
    					btime=false;
    				}
    				if (bhowto){
    					actual.setHowToGet(aux);
    					bhowto=false;
    				}
    				if (bsubway){
    					actual.setSubway(aux);
    					bsubway=false;
    				}
    				if (bbus){
    					actual.setBus(aux);
    					bbus=false;
    				}
    				if (btram){
    					actual.setTram(aux);
    					btram=false;
    				}
    				if (bprice){
    					actual.setPrice(aux);
    					bprice=false;
    				}
    				if (bheader){
    					actual.setHeader(aux);
    					bheader=false;
    				}
    				if (bdesc){
    					actual.setDescription(aux);
    					bdesc=false;
    				}
    				if (blanguage){
    					actual.setLanguage(aux);
    					blanguage=false;
    				}
    				
    			}
    		};
    		// Blocks until the stream ends. A malformed document or read error is printed, and the
    		// entries already inserted are kept.
    		sp.parse(is,dh);
    	}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
