/*
 * Loads the links_name table from an XML stream. The constructor takes the LinksNameBBDD
 * singleton, calls newDB to drop and recreate the table, and then parses with SAX, so each
 * links_name element becomes one LinksNameIn stored through insertEntry. Flags set by the id,
 * link, name, language, category and address start tags choose which setter gets the buffered
 * text, and every end tag clears them.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LinksNameInXMLParser {

	private Context context;
	private InputStream is;
	private LinksNameBBDD db;

	public LinksNameInXMLParser(Context _context, InputStream _is) {
		context = _context;
		is = _is;
		db = LinksNameBBDD.getInstancia(context);
		db.newDB();
		initParser();
	}

	public void initParser() {
		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Keep the parser from resolving external entities where supported
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser saxParser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {

				// Null until the first links_name start tag, so a field element appearing before
				// it makes its setter throw and aborts the whole import.
				LinksNameIn actual;
				boolean bid = false;
				boolean blink = false;
				boolean bname = false;
				boolean blanguage = false;
				boolean bcategory = false;
				boolean baddress = false;
				// Text of the current element, which SAX may deliver in several chunks.
				StringBuilder texto = new StringBuilder();

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					// Emptying the buffer at every start tag means a field's value never carries
					// text from an earlier element or the whitespace before it.
					texto.setLength(0);
					if (qName.equalsIgnoreCase("links_name")) {
						actual = new LinksNameIn();
					}
					if (qName.equalsIgnoreCase("id")) {
						bid = true;
					}
					if (qName.equalsIgnoreCase("link")) {
						blink = true;
					}
					if (qName.equalsIgnoreCase("name")) {
						bname = true;
					}
					if (qName.equalsIgnoreCase("language")) {
						blanguage = true;
					}
					if (qName.equalsIgnoreCase("category")) {
						bcategory = true;
					}
					if (qName.equalsIgnoreCase("address")) {
						baddress = true;
					}
				}

				@Override
				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					bid = blink = bname = blanguage = bcategory = baddress = false;
					if (qName.equalsIgnoreCase("links_name")) {
						// The return value of insertEntry is ignored, so a record whose id repeats
						// an earlier one fails the primary key and is skipped without notice. A
						// field element that is absent or empty leaves its setter uncalled.
						db.insertEntry(actual);
					}
				}

				@Override
				public void characters(char[] ch, int start, int length)
						throws SAXException {
					// A flag stays set until its element ends, and each chunk is added to the text
					// so far. Text arriving while no flag is set, such as whitespace between tags,
					// is ignored.
					String aux = texto.append(ch, start, length).toString();
					if (bid) {
						actual.setId(aux);
					}
					if (blink) {
						actual.setLink(aux);
					}
					if (bname) {
						actual.setName(aux);
					}
					if (bcategory) {
						actual.setCategory(aux);
					}
					if (blanguage) {
						actual.setLanguage(aux);
					}
					if (baddress) {
						actual.setAddress(aux);
					}
				}
			};

			saxParser.parse(is, handler);

		} catch (Exception e) {
			e.printStackTrace();
			// Failures escape as a RuntimeException from the constructor, by which point newDB has
			// already emptied the table and some records may already be stored.
			throw new RuntimeException(e);
		}

	}
}
