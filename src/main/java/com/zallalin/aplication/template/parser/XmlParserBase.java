/*
 * Shared pull-parsing loop for the XML readers. It walks every event and hands start and end tags,
 * by local name because the factory is namespace aware, to the onStartTag and onEndTag hooks that
 * subclasses override. Text events are kept in the public text field, which a subclass reads in
 * onEndTag as the content of the element just closing. parse reads a string, parseAsset reads a
 * bundled asset, and both run the same loop.
 */
package com.zallalin.aplication.template.parser;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserBase 
{

	protected Context context;
	protected StringBuffer buffer=null;
	
	public XmlParserBase(Context context)
	{
		this.context=context;
	}
	
	public void parse(String data) throws IOException, XmlPullParserException
	{
		XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		XmlPullParser pullParser=factory.newPullParser();
		
		pullParser.setInput(new StringReader(data));
		
		// text is cleared at each start tag, so an empty element ends with empty text.
		int eventType=pullParser.getEventType();
		
		while(eventType!=XmlPullParser.END_DOCUMENT)
		{
			if(eventType==XmlPullParser.START_DOCUMENT)
			{
				// The loop begins in START_DOCUMENT, where getName gives null and
				// getAttributeCount gives -1, so onDocumentStart receives those values.
				onDocumentStart(pullParser.getName(),pullParser,pullParser.getAttributeCount());
			}
			else if(eventType==XmlPullParser.START_TAG)
			{
				text="";
				onStartTag(pullParser.getName(),pullParser, pullParser.getAttributeCount());
			}
			else if(eventType==XmlPullParser.END_TAG)
			{
				onEndTag(pullParser.getName(),pullParser);
			}
			else if(eventType==XmlPullParser.TEXT)
			{
				// Each TEXT event overwrites text. After a child element closes, the parent's end
				// tag therefore sees only the text that followed the child.
				text=pullParser.getText();
			}
			
			eventType=pullParser.next();
		}
		
		
	}
	
	public void parseAsset(Context context,String asset) throws IOException, XmlPullParserException
	{
		XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		XmlPullParser pullParser=factory.newPullParser();
		
		// Closing the reader in readStream also closes this stream.
		InputStream open = context.getResources().getAssets().open(asset);
		// readStream joins lines without their line breaks, so element text spanning several lines
		// loses the newlines between them.
		String data=readStream(open);
		
		pullParser.setInput(new StringReader(data));
		
		int eventType=pullParser.getEventType();
		
		while(eventType!=XmlPullParser.END_DOCUMENT)
		{
			if(eventType==XmlPullParser.START_DOCUMENT)
			{
				onDocumentStart(pullParser.getName(),pullParser,pullParser.getAttributeCount());
			}
			else if(eventType==XmlPullParser.START_TAG)
			{
				text="";
				onStartTag(pullParser.getName(),pullParser, pullParser.getAttributeCount());
			}
			else if(eventType==XmlPullParser.END_TAG)
			{
				onEndTag(pullParser.getName(),pullParser);
			}
			else if(eventType==XmlPullParser.TEXT)
			{
				text=pullParser.getText();
			}
			
			eventType=pullParser.next();
		}
		
	}
	
	private static String readStream(InputStream stream) 
	{
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();

		try
		{
			String line;

			// InputStreamReader without a charset uses the platform default, which is UTF-8 on
			// Android.
			reader = new BufferedReader(new InputStreamReader(stream));

			while ((line = reader.readLine()) != null) 
			{
				builder.append(line);
			}
		} 
		catch (IOException e) 
		{
			// On a read failure the stack trace is printed and the text read so far is returned.
			e.printStackTrace();
		} 
		finally 
		{
			if (reader != null) 
			{
				try 
				{
					reader.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}

		return builder.toString();
	}

	protected void onStartTag(String name, XmlPullParser pullParser,int numAttributes) 
	{
	}

	protected void onEndTag(String name, XmlPullParser pullParser) 
	{
		
	}

	//called at the document start and is the first call to get called
	protected void onDocumentStart(String name, XmlPullParser pullParser,int numAttributes) 
	{
		
	}
	
	public String text;
}
