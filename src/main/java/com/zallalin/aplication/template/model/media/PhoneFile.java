/*
 * A media entry for a local file, whose path string is parsed as its Uri. toXml writes name,
 * artist, duration and path as children of a phoneFile element, using the tag names the playlist
 * parsers match on end tags.
 */
package com.zallalin.aplication.template.model.media;

import android.net.Uri;

public class PhoneFile extends MediaEntry
{
	
	public String artist;
	public long duration;
	public String path;
	
	public void setPath(String path)
	{
		this.path=path;
	}
	
	public void setArtist(String artist)
	{
		this.artist=artist;
	}
	
	@Override
	public Uri getUri()
	{
		return Uri.parse(path);
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public String toXml()
	{
		String res="";
		res+="<phoneFile>\n";
		res+="\t<phoneFileName>" + xml(name) + "</phoneFileName>\n";
		res+="\t<phoneFileArtist>" + xml(artist) + "</phoneFileArtist>\n";
		res+="\t<phoneFileDuration>" + String.valueOf(duration) + "</phoneFileDuration>\n";
		res+="\t<phoneFilePath>" + xml(path) +"</phoneFilePath>\n";
		res+="</phoneFile>\n";
		return res;
	}

}
