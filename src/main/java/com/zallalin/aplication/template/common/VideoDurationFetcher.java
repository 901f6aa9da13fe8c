/*
 * Fetches a YouTube video's length in the background and reports it in milliseconds through a
 * listener. fetchDuration stores the id and listener, then starts a DurationTask that copies both
 * when it is created. The task requests the video's contentDetails over HTTP with a randomly
 * chosen key and keeps its duration string, such as PT1H2M3S. When the task finishes, it converts
 * that string with parseDurationMillis and calls onDurationReady, or it calls onFetchFailed.
 */
package com.zallalin.aplication.template.common;

import android.os.AsyncTask;
import android.util.Log;

import com.BestMusicPlayer.FunStudioPhotoApps.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDurationFetcher {
    public String videoId;
    public String duration;
    DurationListener listener;
    /**
     * Returns at once; the listener is called later from onPostExecute, which AsyncTask runs on
     * the main thread.
     */
    public void fetchDuration(String videoId, DurationListener listener){
        this.listener = listener;
        this.videoId = videoId;
        // doInBackground never reads this argument; the task keeps the videoId and listener set
        // just above.
        new DurationTask().execute(R.id.search);
    }
    /**
     * Picks any entry of PlaylistManager.apiKeys with equal chance; Random.nextInt throws if that
     * array is empty.
     */
    public String randomApiKey(){

        return PlaylistManager.apiKeys[ new Random().nextInt(PlaylistManager.apiKeys.length) ];
    }

    /**
     * Drops the first two characters, then reads each H, M and S number in that order, cutting off
     * the consumed part each time. Example: PT1H2M3S becomes 1H2M3S, giving 3,600,000 + 120,000 +
     * 3,000 = 3,723,000; a missing unit adds nothing.
     */
    public long parseDurationMillis( String duration ){

        String data = duration.substring(2);
        Object[][] indicators = new Object[][]{
                {"H", 3600},
                {"M", 60},
                {"S", 1}
        };
        long mseconds = 0;
        for( int i = 0; i < indicators.length; i++ ){
            int index = data.indexOf( (String)indicators[i][0] );
            if( index != -1 ){
                int value = Integer.parseInt( data.substring( 0, index ) );
                mseconds += ( value*(int)indicators[i][1]*1000 );
                data = data.substring(  data.substring( 0, index ).length() + 1 );
            }

        }
        return mseconds;
    }

    /**
     * onDurationReady gets milliseconds; onFetchFailed is called here only with an empty message.
     */
    public interface DurationListener {
        void onDurationReady(long millis );
        void onFetchFailed( String message );
    }

    private class DurationTask extends AsyncTask {
        boolean succeeded;
        // This call's own video, listener and result, so a later call on this fetcher changes none.
        final String videoId = VideoDurationFetcher.this.videoId;
        final DurationListener listener = VideoDurationFetcher.this.listener;
        String duration;

        @Override
        protected void onPostExecute(Object  o) {
            super.onPostExecute(o);
            // An OK response with no items, or none with contentDetails, leaves duration null and
            // is reported as a failure.
            if( !succeeded || duration == null ){
                if( listener != null ) listener.onFetchFailed("");
            } else {
                if( listener != null ) listener.onDurationReady( parseDurationMillis(duration));
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            succeeded = false;
            HttpURLConnection con = null;
            try {

                // The root comes from PlaylistManager's youtubeApiRoot value, defaulting to the
                // public Google APIs root, and only the contentDetails part is requested.
                String url = PlaylistManager.getInstance().getValueOrDefault("youtubeApiRoot", "https://www.googleapis.com/") + "youtube/v3/videos" +
                        "?id=" + videoId +
                        "&key=" + randomApiKey() +
                        "&part=contentDetails";

                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                // A read or connect taking over 8,000 ms throws and ends in the catch below, so
                // the listener gets onFetchFailed.
                con.setReadTimeout(8000);
                con.setConnectTimeout(8000);
                int responseCode = con.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    StringBuilder response = new StringBuilder();
                    BufferedReader in = new BufferedReader( new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;

                    while( (inputLine = in.readLine()) != null ) {
                        response.append(inputLine).append(" ");
                    }
                    in.close();

                    // Parse the video duration from the JSON the YouTube responded with.
                    JSONArray items = new JSONObject( response.toString() ).getJSONArray("items");
                    // If several items come back, the duration of the last parsable one is kept.
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            JSONObject vid = items.getJSONObject(i);
                            JSONObject contentDetails = vid.getJSONObject("contentDetails");
                            duration = contentDetails.getString("duration");

                        } catch (JSONException e) {
                            // Time cannot be parsed.
                        }
                    }
                    succeeded = true;
                    con.disconnect();
                    return true;
                } else {
                    Log.e("", "bad response");
                    succeeded = false;
                }
            } catch (Exception ioe) {
                ioe.printStackTrace();
                succeeded = false;
            } finally {
                if (con != null) con.disconnect();
            }

            return null;
        }
    }
}
