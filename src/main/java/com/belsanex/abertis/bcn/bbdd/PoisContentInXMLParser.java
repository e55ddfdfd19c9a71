/*
 * Loads point-of-interest content from an XML stream into the content table, replacing what was
 * stored there before. Building the object does all the work. It fetches the shared
 * PoisContentBBDD, wipes the table with newDB, then runs a SAX parse that blocks until the stream
 * ends. The handler starts a new record at each pois_content start tag and raises one flag per
 * recognised field tag. While a flag is raised, it copies element text into that field, and it
 * inserts the record when pois_content closes.
 */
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
	 * newDB runs before parsing. A stream that fails part-way therefore leaves the table holding
	 * only the records inserted before the failure, and the exception from initParser reaches
	 * whoever called this constructor.
	 */
	public PoisContentInXMLParser(Context _context, InputStream _is){
		context=_context;
		is=_is;
		db= PoisContentBBDD.getInstancia(context);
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
    			// Each flag is set at its field's start tag and cleared at the next end tag.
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
    			// Text of the current element, which SAX may deliver in several chunks.
    			StringBuilder texto=new StringBuilder();
    			// Record being filled. It is replaced at each pois_content start tag and handed to
    			// insertEntry at that element's end tag.
    			PoisContentIn actual;
    		
    			//external entities are never loaded
    			@Override
    			public InputSource resolveEntity(String publicId, String systemId) {
    				// Returning an empty source makes any external entity reference expand to no
    				// text at all, instead of its content being fetched.
    				return new InputSource(new StringReader(""));
    			}
    			
    			//enteramos al tag
    			@Override
    			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    				// Clearing the text at every start tag keeps text from an earlier element out
    				// of the next field. Tag names are compared whole and without regard to case,
    				// so "phone" and "phone_prefix" set different flags and <NAME> counts as name.
    				// If <name>A &amp; B</name> arrives as "A ", "&" and " B", the text builds up
    				// to "A & B".
    				texto.setLength(0);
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
    				// Clearing every flag at any end tag stops the text that follows a field, such
    				// as the line break and indentation before the next tag, from overwriting that
    				// field.
    				bid=bpoi=bname=bneighbor=bsubcat=bstars=bstreet=bnumber=bcp=bprefix=bphone=bemail=bweb=btime=bhowto=bsubway=bbus=btram=bprice=bheader=bdesc=blanguage=false;
    				if(qName.equalsIgnoreCase("pois_content")){
    					// Logs the name of the record whose poi equals this fixed value, at error
    					// level. It does not change what is inserted.
    					if (actual.getPoi().equalsIgnoreCase("7195"))
    						Log.e("READED CONTENT",actual.getName());
    					// The returned row id is ignored. A record whose id is already stored is
    					// dropped without notice, and parsing carries on with the next one.
    					db.insertEntry(actual);
    				}
    			}
    			
    			//tag content
    			@Override
    			public void characters(char[] ch, int start, int length) throws SAXException {
    				// SAX may deliver one element's text in several chunks, for example around an
    				// entity reference. Each chunk is added to the text so far, and the field is
    				// set again with the whole of it.
    				String aux=texto.append(ch,start,length).toString();
    				
    				if (bid){
    					actual.setId(aux);
    				}
    				if (bpoi){
    					actual.setPoi(aux);
    				}
    				if (bname){
    					actual.setName(aux);
    				}
    				if (bneighbor){
    					actual.setNeigborhood(aux);
    				}if (bsubcat){
    					actual.setSubcategory(aux);
    				}if (bstars){
    					actual.setStars(aux);
    				}
    				if (bstreet){
    					actual.setStreets(aux);
    				}
    				if (bnumber){
    					actual.setHouseNumber(aux);
    				}
    				if (bcp){
    					actual.setCp(aux);
    				}
    				if (bprefix){
    					actual.setPrefix(aux);
    				}
    				if (bphone){
    					actual.setPhone(aux);
    				}
    				if (bemail){
    					actual.setEmail(aux);
    				}
    				if (bweb){
    					actual.setWeb(aux);
    				}
    				if (btime){
    					actual.setTimeTable(aux);
    				}
    				if (bhowto){
    					actual.setHowToGet(aux);
    				}
    				if (bsubway){
    					actual.setSubway(aux);
    				}
    				if (bbus){
    					actual.setBus(aux);
    				}
    				if (btram){
    					actual.setTram(aux);
    				}
    				if (bprice){
    					actual.setPrice(aux);
    				}
    				if (bheader){
    					actual.setHeader(aux);
    				}
    				if (bdesc){
    					actual.setDescription(aux);
    				}
    				if (blanguage){
    					actual.setLanguage(aux);
    				}
    				
    			}
    		};
    		// Blocks until the stream ends. A malformed document or read error is printed and
    		// passed on to the caller, and the entries already inserted are kept.
    		sp.parse(is,dh);
    	}catch (Exception e) {
			e.printStackTrace();
			// Wrapping the failure in an unchecked exception lets it leave the constructor without
			// a throws clause. Parser setup errors from the factory take the same path.
			throw new RuntimeException(e);
		}
		
	}
}
