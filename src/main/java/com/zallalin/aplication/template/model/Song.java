/*
 * Plain holder for one track's metadata and file path, not marked favorite by default.
 */
package com.zallalin.aplication.template.model;

public class Song 
{
	public String title;
	public String artist;
	public String album;
	public long duration;
	public String path;
	public boolean favorite=false;
}
