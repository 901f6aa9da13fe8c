/*
 * Turns catalog XML into a flat list in PlaylistManager.radioCatalog. Each country element adds a
 * Country row, and each radio element after it adds a RadioEntry row. Constructing the parser
 * empties the catalog. Country rows alternate between columns 0 and 1, and each station copies the
 * column, catalog index and name of the most recent country.
 */
package com.zallalin.aplication.template.parser;

import android.content.Context;

import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.Country;
import com.zallalin.aplication.template.model.RadioEntry;

import org.xmlpull.v1.XmlPullParser;

public class CountryParser extends XmlParserBase
{
	

	int column=-1;
	public CountryParser(Context context)
	{
		super(context);
		this.context=context;
		PlaylistManager.getInstance().radioCatalog.clear();
	}

	String countryName;
	int countryIndex;
	
	@Override
	public void onStartTag(String name,XmlPullParser pullParser,int numAttributes)
	{
		
		buffer=new StringBuffer();
		
		if(name.equals("country"))
		{
			Country countryEntry=null;
			// Advances once per country. Starting from -1, countries get 0, then 1, then 0.
			column=(column+1)%2;
			
			for(int t=0;t<numAttributes;t++)
			{
				String attrName=pullParser.getAttributeName(t);
				if(attrName.equals("name"))
				{
					// index is this country's position in radioCatalog, where it is added just
					// below.
					countryEntry=new Country(pullParser.getAttributeValue(t), column,PlaylistManager.getInstance().radioCatalog.size());
					countryEntry.name=pullParser.getAttributeValue(t);
					countryName = countryEntry.name;
				}
				
			}
			
			// A country tag without a name attribute still adds a null row here, and countryIndex
			// keeps the previous country's value.
			PlaylistManager.getInstance().radioCatalog.add(countryEntry);
			
			if(countryEntry!=null)
			{
				countryIndex=countryEntry.index;
			}
		}
		else if(name.equals("radio"))
	    {
			String radioName="";
			String radioUrl="";
			
			for(int t=0;t<numAttributes;t++)
			{
				String attrName=pullParser.getAttributeName(t);

				if(attrName.equals("name"))
				{
					radioName=pullParser.getAttributeValue(t);
				}
				if(attrName.equals("link"))
				{
					radioUrl=pullParser.getAttributeValue(t);
				}
			}
			

			// A missing name or link attribute leaves an empty string rather than null.
			RadioEntry radioEntry=new RadioEntry(radioName,radioUrl,column,countryIndex,countryName);
			PlaylistManager.getInstance().radioCatalog.add(radioEntry);
	    }
		
	}

	@Override
	public void onEndTag(String name, XmlPullParser pullParser)
	{
	}

}
