/*
 * Reads the settings.xml asset with SAX and stores each element's text in PlaylistManager through
 * putValue, keyed by the element's local name. Only the root settings element is skipped.
 * startElement starts a fresh buffer and characters appends to it, so a nested element's parent
 * gets only the text after its last child.
 */
package com.zallalin.aplication.template.parser;

import android.content.Context;

import com.zallalin.aplication.template.common.PlaylistManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class SettingsParser extends DefaultHandler 
{

	Context context;
	
	public SettingsParser(Context context)
	{
	
		this.context=context;
	}
	
	StringBuffer buffer=null;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) 
	{
		
		buffer=new StringBuffer();
	}

	@Override
	public void endElement(String uri, String localName, String name)
	{
		// An element with no text stores an empty string, and a repeated name is passed to
		// putValue again.
		if(!localName.equals("settings"))
		{
			String text=buffer.toString();
			
			PlaylistManager.getInstance().putValue(localName,text );
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			 {
	 
		buffer.append(ch,start,length);
	
	}


	boolean insideSettings=false;
	
	boolean insideItem=false;
	
	public void loadSettings() throws IOException, ParserConfigurationException, SAXException
	{
		SAXParserFactory factory=SAXParserFactory.newInstance();
		SAXParser parser=factory.newSAXParser();
		ParserAdapter adapter=new ParserAdapter(parser.getParser());
		adapter.setContentHandler(this);
		InputStream open = context.getResources().getAssets().open("settings.xml");
		InputSource inputSource=new InputSource(open);
		inputSource.setEncoding("UTF-8");
		try
		{
			adapter.parse(inputSource);
		}
		finally
		{
			// The asset stream is closed even when parsing throws, and the exception still reaches
			// the caller.
			open.close();
		}
		
	}
	
	
}
