package com.zallalin.aplication.template.model.media;

import android.net.Uri;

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
	
}
