/*
 * A catalog station row holding its stream url and its country's name. copy and clone rebuild it
 * from the constructor's fields, so the copy's checked flag starts false.
 */
package com.zallalin.aplication.template.model;

public class RadioEntry extends CatalogEntry
{
	public String name;
	public String url;
	public String country;
	
	@Override
	public Object clone() 
	{
		return copy();
	}
	
	public RadioEntry(String name,String url,int column,int index,String country)
	{
		this.isCountry=false;
		this.name=name;
		this.url=url;
		this.column=column;
		this.index=index;
		this.country=country;	
	}
	
	public RadioEntry copy()
	{
		return new RadioEntry(name,url,column,index,country);
	}

}
