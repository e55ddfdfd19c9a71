/*
 * Reads pill content records from an XML stream with SAX and stores each one in the
 * PillsContentBBDD table, replacing what it held before. The constructor empties the table through
 * newDB and then parses at once, so building the object is the whole import. In the handler,
 * startElement creates a PillsContentIn for each pills_content element and raises one flag per
 * known child. characters copies the buffered text into every raised field, and endElement drops
 * all flags and inserts the record when its pills_content closes.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PillsContentInXMLParser 
{
	private Context context;
	private InputStream is;
	private PillsContentBBDD db;

	public PillsContentInXMLParser(Context _context, InputStream _is) 
	{
		context = _context;
		is = _is;
		
		db = PillsContentBBDD.getInstancia(context);
		// The table is emptied before parsing begins, so after a parse error the old rows are gone
		// and only the records inserted before the error remain.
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
				// Record being filled: the known children must sit inside a pills_content element,
				// because characters writes into this object as soon as a flag is up.
				PillsContentIn actual;

				boolean bid = false;
				boolean bpill = false;
				boolean bheader = false;
				boolean btext = false;
				boolean baudio = false;
				boolean blanguage = false;
				// Text of the current element, which SAX may deliver in several chunks.
				StringBuilder texto = new StringBuilder();

				@Override
				public void startElement(String uri, String localName,String qName, Attributes attributes)
					throws SAXException 
				{
					// Clearing the buffer here means it only holds text since the latest start
					// tag, so whitespace between elements never reaches a field.
					texto.setLength(0);
					// Tag names match case-insensitively, so PILL and pill are both accepted.
					if (qName.equalsIgnoreCase("pills_content")) 
					{
						actual = new PillsContentIn();
					}
					if (qName.equalsIgnoreCase("id")) 
					{
						bid = true;
					}
					if (qName.equalsIgnoreCase("pill")) 
					{
						bpill = true;
					}
					if (qName.equalsIgnoreCase("header")) 
					{
						bheader = true;
					}
					if (qName.equalsIgnoreCase("text")) 
					{
						btext = true;
					}
					if (qName.equalsIgnoreCase("audio")) 
					{
						baudio = true;
					}
					if (qName.equalsIgnoreCase("language")) 
					{
						blanguage = true;
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName)
					throws SAXException 
				{
					// Every flag is cleared at any end tag, not only the one that set it, so text
					// after a closing tag is buffered but stored nowhere.
					bid = bpill = bheader = btext = baudio = blanguage = false;
					if (qName.equalsIgnoreCase("pills_content")) 
					{
						// The value returned by insertEntry is not checked.
						db.insertEntry(actual);
					}
				}

				@Override
				public void characters(char ch[], int start, int length)
					throws SAXException 
				{
					// Each setter gets the whole text so far: chunks "Hel" and "lo" call
					// setHeader("Hel") and then setHeader("Hello"), and the last call leaves the
					// full value.
					String aux = texto.append(ch, start, length).toString();

					// Each flag stays set until its element ends, so text split across several
					// calls is stored whole.
					if (bid) 
					{
						actual.setId(aux);
					}

					if (bpill) 
					{
						actual.setPill(aux);
					}
					if (bheader) 
					{
						actual.setHeader(aux);
					}
					if (btext) 
					{
						actual.setText(aux);
					}
					if (baudio) 
					{
						actual.setAudio(aux);
					}
					if (blanguage) 
					{
						actual.setLanguage(aux);
					}
				}
			};
			// Blocks until the stream is read; the handler callbacks run on this thread during the
			// call.
			saxParser.parse(is, handler);
		} 
		catch (Exception e) 
		{
			// Parse and I/O errors are printed and passed on to the caller.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
