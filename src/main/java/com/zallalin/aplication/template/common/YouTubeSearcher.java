package com.zallalin.aplication.template.common;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;
import com.zallalin.aplication.template.model.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;

/**
 * Runs a YouTube video search and converts each hit to a Song. Results or errors go to the
 * listener set by setListener.
 */
public class YouTubeSearcher {

    ArrayList<Song> results;
    /**
     * Define a global instance of a Youtube object, which will be used
     * to make YouTube Data API requests.
     */
    private static YouTube youTubeClient;
    SearchListener listener;
    public String randomApiKey(){

        return PlaylistManager.apiKeys[ new Random().nextInt(PlaylistManager.apiKeys.length) ];
    }
    /**
     * Must be called on the UI thread, because it starts an AsyncTask. Each call replaces results
     * and rebuilds the shared static client.
     */
    public void search(String query) {


        results = new ArrayList<Song>();
        Properties properties = new Properties();
        // Store a randomly chosen developer key.
        properties.setProperty("youtube.apikey", randomApiKey());
        try {
            // This object is used to make YouTube Data API requests. The last
            // argument is required, but since we don't need anything
            // initialized when the HttpRequest is initialized, we override
            // the interface and provide a no-op function.
            youTubeClient = new YouTube.Builder(
                    new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest request) {
                }
            }).setApplicationName("YouTubeTest")
                    .setRootUrl(PlaylistManager.getInstance().getValueOrDefault("youtubeApiRoot", YouTube.DEFAULT_ROOT_URL)).build();

            // Define the YouTube.Search.List object, which will be used to retrieve search results.
            YouTube.Search.List search = youTubeClient.search().list("snippet");

            // Set the developer key for non-authenticated requests.
            String apiKey = properties.getProperty("youtube.apikey");
            search.setKey(apiKey);
            search.setQ(query);

            // Restrict the search results to only include videos.
            search.setType("video");
            // Only videos that are syndicated and embeddable are returned.
            search.setVideoSyndicated("true");
            search.setVideoEmbeddable("true");
            search.setOrder( "relevance");

            // Only retrieve the fields that the application uses.
            search.setFields("items(id/kind,id/videoId,snippet/title,snippet/thumbnails/default/url)");
            // At most 25 results per request; no further pages are fetched.
            search.setMaxResults((long) 25);

            // Run the search in the background.
            new SearchTask().execute( search );
       } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error:: " + e.getDetails().getCode()
                    + " : " + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error:: " + e.getCause()
                    + " :: " + e.getMessage());
           // Errors raised while building the request reach the listener on the calling thread,
           // and the message may be null.
           if( listener != null ) listener.onError(e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
            if( listener != null ) listener.onError(t.getMessage());
        }
    }

    private class SearchTask extends AsyncTask {
        boolean succeeded;
        // This search's own list: a later search replaces results while this task still collects.
        final ArrayList<Song> found = results;

        @Override
        protected void onPostExecute(Object  o) {
            super.onPostExecute(o);
            // A search with zero hits is still a success: the listener first gets onError from
            // onProgressUpdate, then onResults with an empty list.
            if( !succeeded ){
                if( listener != null) listener.onError("");
            } else {
                if( listener != null) listener.onResults(found);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            succeeded = false;
            YouTube.Search.List search = (YouTube.Search.List)  params[ 0 ];
            try {
                SearchListResponse searchResponse = search.execute();
                List<SearchResult> searchResultList = searchResponse.getItems();

                // Collect the results from the API response.
                if (searchResultList != null) {
                    collectResults(searchResultList.iterator());
                }
                succeeded = true;
            } catch (IOException e) {
                e.printStackTrace();
                succeeded = false;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // This is reached only through publishProgress when the response held no items.
            if( listener != null) listener.onError(" There aren't any results for your query.");
            super.onProgressUpdate(values);
        }

        /*
         * Collects all video results in the Iterator into the result list and logs
         * the video ID, title and thumbnail of each.
         * @param iteratorSearchResults Iterator of SearchResults to collect
         */
        private  void collectResults(Iterator<SearchResult> iteratorSearchResults) {

            if (!iteratorSearchResults.hasNext()) {
                publishProgress( 10 );
            }

            while (iteratorSearchResults.hasNext()) {

                SearchResult singleVideo = iteratorSearchResults.next();
                ResourceId rId = singleVideo.getId();

                // Double checks the kind is video.
                if (rId.getKind().equals("youtube#video")) {
                    Thumbnail thumbnail = singleVideo.getSnippet().getThumbnails().getDefault();
                    Song song = new Song();

                    // Song fields are reused: title holds the video id, album the video title,
                    // artist the channel id, and path the default thumbnail URL.
                    song.title = rId.getVideoId();
                    song.album = singleVideo.getSnippet().getTitle();
                    song.artist = singleVideo.getSnippet().getChannelId();
                    song.path = thumbnail.getUrl();
                    found.add( song );
                    Log.i(" Video Id: ", rId.getVideoId());
                    Log.i(" Title:: ", singleVideo.getSnippet().getTitle());
                    Log.i(" Thumbnail:: ", thumbnail.getUrl());
                    Log.i("", "\n-------------------------------------------------------------\n");
                }
            }
        }
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }
    public interface SearchListener { void onResults( ArrayList<Song> songs ); void onError( String errorMessage ); }
}
