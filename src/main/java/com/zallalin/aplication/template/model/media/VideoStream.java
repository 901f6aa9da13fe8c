/*
 * A media entry for a video identified by video and channel ids, with a thumbnail url and a
 * duration. getUri defers to MediaEntry, which returns null. toXml emits a stream element whose
 * child tags the playlist parsers read back.
 */
package com.zallalin.aplication.template.model.media;

import android.net.Uri;

public class VideoStream extends MediaEntry 
{

	public String thumbUrl;
	public String videoId;
	public String channelId;
	public long duration;
	
	@Override
	public Uri getUri()
	{
		return super.getUri();
	}
	
	
	@Override
	public String toXml()
	{
		String res="";
		res += "<stream>\n";
		res += "\t<streamName>" + xml(name) + "</streamName>\n";
		res += "\t<streamVideoId>" + xml(videoId) + "</streamVideoId>\n";
		res += "\t<streamChannelId>" + xml(channelId) + "</streamChannelId>\n";
		res += "\t<streamThumbUrl>" + xml(thumbUrl) + "</streamThumbUrl>\n";
		res += "\t<duration>"  + String.valueOf(duration) + "</duration>\n";
		res += "</stream>\n";
		return res;

	}

	
}
