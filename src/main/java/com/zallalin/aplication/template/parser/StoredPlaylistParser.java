/*
 * Loads one playlist from XML in the Playlist.toXml format straight into
 * PlaylistManager.currentPlayList. A playList start tag replaces that shared playlist with a new,
 * empty one named from its attribute. End tags of child elements copy the latest text into the
 * entry being built, and an entry's closing tag appends it to the shared playlist. Nothing goes
 * into savedPlayLists, and after several playlists only the last remains current.
 */
package com.zallalin.aplication.template.parser;

import android.content.Context;

import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.media.PhoneFile;
import com.zallalin.aplication.template.model.media.Playlist;
import com.zallalin.aplication.template.model.media.RadioStream;
import com.zallalin.aplication.template.model.media.VideoStream;

import org.xmlpull.v1.XmlPullParser;

public class StoredPlaylistParser extends XmlParserBase
{
		
	public StoredPlaylistParser(Context context)
	{
		super(context);
	}
	
	private PhoneFile currentPhoneFile;
	private RadioStream currentRadio;
	private VideoStream currentStream;
	
	@Override
	protected void onStartTag(String name, XmlPullParser pullParser,int numAttributes) 
	{
		buffer=new StringBuffer();
		
		if(name.equals("playList"))
		{
			String playListName="";
			
			for(int t=0;t<numAttributes;t++)
			{
				String attrName=pullParser.getAttributeName(t);
				if(attrName.equals("name"))
				{
					playListName=pullParser.getAttributeValue(t);
				}
			}
			
			// Entries closed before any playList start go into whatever currentPlayList already
			// holds, or throw NullPointerException if it is null.
			PlaylistManager.getInstance().currentPlayList=new Playlist();
			PlaylistManager.getInstance().currentPlayList.name=playListName;
		}
		else if(name.equals("phoneFile"))
		{
			currentPhoneFile=new PhoneFile();
			
		}
		else if(name.equals("radioStream"))
		{
			currentRadio=new RadioStream();
		}
		else if(name.equals("stream"))
		{
			currentStream=new VideoStream();
		}
		
	}
	@Override
	protected void onEndTag(String name, XmlPullParser pullParser) 
	{
		
		if(name.equals("playList"))
		{
			
		}
		else if(name.equals("phoneFileName"))
		{
			if(currentPhoneFile!=null)
			{
				currentPhoneFile.setName(text);
			}
		}
		else if(name.equals("phoneFileArtist"))
		{
			if(currentPhoneFile!=null)
			{
				currentPhoneFile.setArtist(text);
			}
		}
		else if(name.equals("phoneFileDuration"))
		{
			if(currentPhoneFile!=null)
			{
				// Integer.valueOf throws on empty or non-numeric text. The exception leaves parse,
				// and the playlist keeps only the entries added so far.
				currentPhoneFile.duration=Integer.valueOf(text);
			}
		}
		else if(name.equals("phoneFilePath"))
		{
			if(currentPhoneFile!=null)
			{
				currentPhoneFile.setPath(text);
			}
		}
		else if(name.equals("phoneFile"))
		{
			if(currentPhoneFile!=null)
			{
				// The entry stays referenced after it is added, so a second phoneFile end tag with
				// no new start would add the same object again.
				PlaylistManager.getInstance().currentPlayList.entries.add(currentPhoneFile);
			}
		}
		else if(name.equals("radioStreamName"))
		{
			if(currentRadio!=null)
			{
				currentRadio.setName(text);
			}
		}
		else if(name.equals("radioStreamUrl"))
		{
			if(currentRadio!=null)
			{
				currentRadio.url=text;
			}
		}
		else if(name.equals("streamCountryName"))
		{
			if(currentRadio!=null)
			{
				currentRadio.country=text;
			}
		}
		else if(name.equals("radioStream"))
		{
			if(currentRadio!=null)
			{
				PlaylistManager.getInstance().currentPlayList.entries.add(currentRadio);
			}
		}
		
		else if(name.equals("streamName"))
		{
			if(currentStream!=null)
			{
				currentStream.setName(text);
			}
		}
		else if(name.equals("streamVideoId"))
		{
			if(currentStream!=null)
			{
				currentStream.videoId=text;
			}
		}
		else if(name.equals("streamChannelId"))
		{
			if(currentStream!=null)
			{
				currentStream.channelId=text;
			}
		}
		else if(name.equals("streamThumbUrl"))
		{
			if(currentStream!=null)
			{
				currentStream.thumbUrl=text;
			}
		}
		else if(name.equals("duration"))
		{
			if(currentStream!=null)
			{
				try
				{
					// Unparseable durations are ignored, which leaves the new VideoStream's
					// default of 0.
					currentStream.duration=Long.valueOf(text);
				}
				catch(Exception e)
				{
					
				}
			}
		}
		else if(name.equals("stream"))
		{
			if(currentStream!=null)
			{
				PlaylistManager.getInstance().currentPlayList.entries.add(currentStream);
			}
		}
		
	}
}
