package com.zallalin.aplication.template.model.media;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Base for playlist entries; the defaults give empty XML and a null Uri.
 */
public class MediaEntry 
{
	public String name;
	public String toXml(){return "";}
	public void setName(String name){this.name=name;}
	public Uri getUri(){return null;}
	public String getName(){return name;}
	/** The value as XML text, with & < > " ' escaped; null is written as "null". */
	static String xml(Object value){return TextUtils.htmlEncode(String.valueOf(value));}
	
}
