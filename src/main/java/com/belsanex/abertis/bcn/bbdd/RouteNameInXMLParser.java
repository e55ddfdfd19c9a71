package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads routes_name records from an XML stream into RouteNameBBDD, replacing the table's previous
 * contents.
 */
public class RouteNameInXMLParser {

	private Context context;
	private InputStream is;
	private RouteNameBBDD db;

	public RouteNameInXMLParser(Context _context, InputStream _is) {
		context = _context;
		is = _is;
		db = RouteNameBBDD.getInstancia(context);
		// Empties the table before parsing so the import replaces old rows.
		db.newDB();
		initParser();
	}

	public void initParser() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {

				// The route text carries its <poi> links escaped, so the parser hands it over in
				// several chunks; every field is buffered until its closing tag.
				StringBuffer buff = null;
				RouteNameIn actual;

				@Override
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					if (qName.equalsIgnoreCase("routes_name")) {
						actual = new RouteNameIn();
					} else if (qName.equalsIgnoreCase("id") || qName.equalsIgnoreCase("route")
							|| qName.equalsIgnoreCase("name") || qName.equalsIgnoreCase("text")) {
						buff = new StringBuffer();
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {
					if (buff != null) {
						buff.append(ch, start, length);
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException {
					if (qName.equalsIgnoreCase("routes_name")) {
						db.insertEntry(actual);
					} else if (buff != null) {
						if (qName.equalsIgnoreCase("id")) {
							actual.setId(buff.toString());
						} else if (qName.equalsIgnoreCase("route")) {
							actual.setRoute(buff.toString());
						} else if (qName.equalsIgnoreCase("name")) {
							actual.setName(buff.toString());
						} else if (qName.equalsIgnoreCase("text")) {
							actual.setText(buff.toString());
						}
						buff = null;
					}
				}
			};
			saxParser.parse(is, handler);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
