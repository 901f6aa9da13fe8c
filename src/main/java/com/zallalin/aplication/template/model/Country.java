/*
 * A catalog country row. copy and clone build a new Country from name, column and index, so the
 * copy's checked flag is false again.
 */
package com.zallalin.aplication.template.model;

public class Country extends CatalogEntry 
{
	public String name;
	
	@Override
	public Object clone() 
	{
		return copy();
	}
	
	public Country(String name,int column,int index)
	{
		this.isCountry=true;
		this.name=name;
		this.column=column;
		this.index=index;
	}
	
	public Country copy()
	{
		return new Country(name,column,index);
	}

}
