/*
 * Reads an XML stream with SAX and turns every links element into a LinksIn that is passed to
 * LinksBBDD.insertEntry. The constructor does all the work: it takes the shared LinksBBDD
 * instance, calls newDB, then parses at once, so creating the object performs the import. Boolean
 * flags are set by start tags and cleared by any end tag, and they decide which setter receives
 * the text buffered in texto.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LinksInXMLParser {

	private Context context;
	private InputStream is;
	private LinksBBDD db;

	public LinksInXMLParser(Context _context, InputStream _is) {
		context = _context;
		is = _is;
		db = LinksBBDD.getInstancia(context);
		// newDB runs before parsing, so it comes ahead of every insertEntry call the handler
		// makes.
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

				// Null until the first links start tag, so an id, city, url, phone or phone_prefix
				// element outside a links element makes its setter call throw.
				LinksIn actual;
				boolean bid = false;
				boolean bcity = false;
				boolean burl = false;
				boolean bphone = false;
				boolean bprefix = false;
				// Text of the current element, which SAX may deliver in several chunks.
				StringBuilder texto = new StringBuilder();

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					// Each start tag empties the buffer, so a field never keeps text from an
					// earlier element.
					texto.setLength(0);
					if (qName.equalsIgnoreCase("links")) {
						actual = new LinksIn();
					}
					if (qName.equalsIgnoreCase("id")) {
						bid = true;
					}
					if (qName.equalsIgnoreCase("city")) {
						bcity = true;
					}
					if (qName.equalsIgnoreCase("url")) {
						burl = true;
					}
					if (qName.equalsIgnoreCase("phone")) {
						bphone = true;
					}
					if (qName.equalsIgnoreCase("phone_prefix")) {
						bprefix = true;
					}
				}

				@Override
				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					// Clearing every flag on any end tag keeps the whitespace between tags out of
					// the fields. For <links><id>7</id> <city>X</city></links> the id is 7,
					// because the space is appended while no flag is set.
					bid = bcity = burl = bphone = bprefix = false;
					if (qName.equalsIgnoreCase("links")) {
						db.insertEntry(actual);
					}
				}

				@Override
				public void characters(char[] ch, int start, int length)
						throws SAXException {
					// Each flag stays set until its element ends, so if the parser splits one
					// element's text across calls, every chunk is added to what is stored.
					String aux = texto.append(ch, start, length).toString();
					if (bid) {
						actual.setId(aux);
					}

					if (bcity) {
						actual.setCity(aux);
					}
					if (burl) {
						actual.setUrl(aux);
					}
					if (bphone) {
						actual.setPhone(aux);
					}
					if (bprefix) {
						actual.setPhonePrefix(aux);
					}

				}
			};

			saxParser.parse(is, handler);

		} catch (Exception e) {
			e.printStackTrace();
			// A parse or I/O failure surfaces as a RuntimeException from the constructor, and
			// entries inserted before it are not undone here.
			throw new RuntimeException(e);
		}

	}
}
