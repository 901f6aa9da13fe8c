/*
 * A named list of media entries that serialises to one playList element. The name is escaped into
 * an attribute, each entry's own XML is nested in list order, and null entries are skipped.
 */
package com.zallalin.aplication.template.model.media;

import java.util.ArrayList;

public class Playlist 
{
	public String name;
	public ArrayList<MediaEntry> entries = new ArrayList<MediaEntry>();
	
	public Playlist()
	{
		
	}
	
	public Playlist(ArrayList<MediaEntry> entries)
	{
		this.entries.addAll(entries);
	}
	
	public String toXml()
	{
		String res="";
		res+="<playList name=\"" + MediaEntry.xml(name) + "\">\n";
		for(MediaEntry entry:entries)
		{
			res+=entry!=null?entry.toXml():"";
		}
		res+="</playList>\n";
		return res;
		
	}
	
}
