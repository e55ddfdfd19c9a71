/*
 * Imports pill records from an XML stream into the PillsBBDD table with SAX, following the same
 * pattern as the pill content parser. The constructor empties the table via newDB and parses right
 * away. A pills element starts a new PillsIn. The id, poi, name and order children raise flags
 * that route their buffered text to the matching setter, and the closing pills tag inserts the
 * finished record.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PillsInXMLParser 
{
	private Context context;
	private InputStream is;
	private PillsBBDD db;

	public PillsInXMLParser(Context _context, InputStream _is) 
	{
		context = _context;
		is = _is;
		
		db = PillsBBDD.getInstancia(context);
		db.newDB();

		initParser();
	}

	public void initParser() 
	{
		
		try 
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities; ignored where the parser lacks the features
			try 
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			SAXParser saxParser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() 
			{
				// Filled between a pills start tag and its end tag; the known children must sit
				// inside a pills element, or characters writes to no record.
				PillsIn actual;

				boolean bid = false;
				boolean bpoi = false;
				boolean bname = false;
				boolean border = false;
				// Text of the current element, which SAX may deliver in several chunks.
				StringBuilder texto = new StringBuilder();

				@Override
				public void startElement(String uri, String localName,String qName, Attributes attributes)
						throws SAXException 
				{
					// Starting each element with an empty buffer keeps the text of an earlier
					// sibling out of this one.
					texto.setLength(0);
					if (qName.equalsIgnoreCase("pills")) 
					{
						actual = new PillsIn();
					}
					if (qName.equalsIgnoreCase("id")) 
					{
						bid = true;
					}
					if (qName.equalsIgnoreCase("poi")) 
					{
						bpoi = true;
					}
					if (qName.equalsIgnoreCase("name")) 
					{
						bname = true;
					}
					if (qName.equalsIgnoreCase("order")) 
					{
						border= true;
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException 
				{
					// Any closing tag clears all four flags at once.
					bid = bpoi = bname = border = false;
					if (qName.equalsIgnoreCase("pills")) 
					{
						// One row per closing pills tag; a pills element with no known children is
						// still inserted, carrying only what the setters were given.
						db.insertEntry(actual);
					}
				}

				@Override
				public void characters(char ch[], int start, int length)
						throws SAXException 
				{
					// For a name split as "Sa" and "g", setName gets "Sa" and then "Sag".
					String aux = texto.append(ch, start, length).toString();

					// Every characters chunk up to the end tag is stored, because each flag is
					// cleared only there.
					if (bid) 
					{
						actual.setId(aux);
					}

					if (bpoi) 
					{
						actual.setPoi(aux);
					}
					if (bname) 
					{
						actual.setName(aux);
					}
					if (border) 
					{
						actual.setOrder(aux);
					}
				}
			};
			saxParser.parse(is, handler);
		} 
		catch (Exception e) 
		{
			// Errors are printed and passed on to the caller.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
