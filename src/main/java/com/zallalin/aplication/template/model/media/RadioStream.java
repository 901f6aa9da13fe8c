/*
 * A media entry for a radio station, played from its url. toXml writes name, url and country as
 * children of radioStream, using the tag names the playlist parsers match on end tags.
 */
package com.zallalin.aplication.template.model.media;

import android.net.Uri;

public class RadioStream extends MediaEntry 
{

	public String url;
	public String country;
	
	@Override
	public Uri getUri()
	{
		return Uri.parse(url);
	}
	
	@Override
	public String toXml()
	{
		String res="";
		res+="<radioStream>\n";
		res+="\t\t<radioStreamName>" + xml(name) + "</radioStreamName>\n";
		res+="\t\t<radioStreamUrl>" + xml(url) + "</radioStreamUrl>\n";
		res+="\t<streamCountryName>" + xml(country) +"</streamCountryName>\n";
		res+="\t</radioStream>\n";
		return res;
	}
	
}
