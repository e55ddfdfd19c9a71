/*
 * Downloads an RSS weather feed and reads it with a SAX parser, copying the temperature and code
 * from its condition element into the static Weather state. parse() blocks on network I/O, so
 * callers run it off the UI thread. The inner handler ignores every element except condition, and
 * if several appear, the last one's values remain.
 */
package com.belsanex.abertis.bcn.weather;

import android.content.Context;

import com.belsanex.arcore.source.Parser;
import com.belsanex.arcore.utils.Utils;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherParser extends Parser {

	
	public WeatherParser(Context ctx) {
		// The URL is handed to Parser, and parse() reads it back through the inherited from field.
		super(ctx, "http://weather.yahooapis.com/forecastrss?w=753692&u=c");
	}

	/**
	 * Failures are printed and passed on to the caller, and Weather keeps whatever values it held
	 * before.
	 */
	@Override
	public void parse() {
        try {
                    
                InputStream in = Utils.getInputFromURL(this.from);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // WeatherHandler matches on localName, which the parser reports only with namespaces on.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                
                // external entities are never resolved
                xr.setEntityResolver(new EntityResolver() {
                	public InputSource resolveEntity(String publicId, String systemId) {
                		return new InputSource(new StringReader(""));
                	}
                });
                
                xr.setContentHandler(new WeatherHandler());
                
                // parsear XML
                InputSource is = new InputSource(in);
                // Parsing is synchronous, and WeatherHandler writes into Weather while the document is
                // being read.
                xr.parse(is);
                // The stream is closed only after a successful parse; when reading or parsing
                // throws, this line is skipped.
                in.close();
                
            }
            catch (Exception e){
            	e.printStackTrace();
            	throw new RuntimeException(e);
            }
        }			
	/**
	 * Holds no state of its own; the empty callbacks keep DefaultHandler's no-op behaviour.
	 */
	private class WeatherHandler extends DefaultHandler {

		public void startDocument () throws SAXException {
		}
		
		public void endDocument () throws SAXException {
		}

		public void startElement (String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

			if (localName.equals("condition")) {
				// With the defaults passed here, a condition without a code stores -1, which
				// WeatherManager reads as no data, and a missing temp stores 0.
				int temp = getIntAttribute(atts,"temp",0);
				int code = getIntAttribute(atts,"code",-1);
				
				Weather.setTemperature(temp);
				Weather.setCode(code);
			}
		}
		public void endElement (String namespaceURI, String localName, String qName) throws SAXException {

		}

		public void characters (char[] ch, int start, int length) {

		}
	}

}
