/*
 * Shared fields for a radio catalog row, which is either a country or a station.
 */
package com.zallalin.aplication.template.model;

public class CatalogEntry 
{
	public int column;
	public int index;
	public boolean isCountry;
	public boolean checked=false;
}
