/*
 * Robolectric tests of the radio station picker that opens from the main screen's radio button.
 * The list groups stations under country headers, and the search text filters it by country and by
 * station name. Taps toggle which stations are selected, and Done hands the choice back to the
 * main screen, which appends those stations to the current playlist. Every test starts with
 * openRadio, which builds a fresh MainActivity and keeps the intent it launched, so done can
 * deliver the picker's result back through that intent. The helpers that read rows lay out the
 * RecyclerView first, because a view holder exists only for a position that has been laid out.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.media.MediaEntry;
import com.zallalin.aplication.template.model.media.RadioStream;
import com.zallalin.aplication.template.musicPlayer.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class RadioStationActivityTest extends AppTestSupport {

    /**
     * openRadio sets main and started, and done reads them, so done works only after openRadio has
     * run in the same test.
     */
    private MainActivity main;
    private Intent started;

    @Test
    public void listsEveryCountryWithItsStationsUnderItsHeader() {
        // The unfiltered catalogue shows each country header followed by that country's stations,
        // in list order.
        assertEquals("#France|Rock Paris|Jazz Lyon|Info Marseille|#Germany|Berlin Pop|Hamburg Klassik|Munich News"
                + "|#Italy|Roma Hits|Milano Dance|Napoli Classica|#UK|Rock FM|London Talk|Manchester Beats", shown(openRadio()));
    }

    @Test
    public void typingACountryKeepsItWithItsStations() {
        assertEquals("#Germany|Berlin Pop|Hamburg Klassik|Munich News", shown(type(openRadio(), "germ")));
    }

    @Test
    public void typingAStationKeepsItUnderItsCountry() {
        // "rock" matches only station names. Each match keeps its own country header, and
        // countries with no matching station are dropped whole.
        assertEquals("#France|Rock Paris|#UK|Rock FM", shown(type(openRadio(), "rock")));
    }

    @Test
    public void twoWordsNarrowToStationsMatchingInTheirCountry() {
        // With two words, "rock" matches the station and "uk" matches its country. France drops
        // out because neither "France" nor "Rock Paris" contains "uk".
        assertEquals("#UK|Rock FM", shown(type(openRadio(), "rock uk")));
    }

    @Test
    public void aQueryMatchingNothingLeavesAnEmptyList() {
        assertEquals("", shown(type(openRadio(), "zzz")));
    }

    @Test
    public void selectionsSurviveTyping() {
        // Rock Paris is picked from the full list and Rock FM from the "uk" view. Under "rock"
        // both must still show checked, so the selection is kept per station and not per filtered
        // view.
        RadioStationActivity radio = openRadio();
        tap(radio, "Rock Paris");
        tap(type(radio, "uk"), "Rock FM");
        type(radio, "rock");
        assertEquals(true, isChecked(radio, "Rock Paris"));
        assertEquals(true, isChecked(radio, "Rock FM"));
        // Un-ticking Rock FM here leaves only Rock Paris, and that is all done appends.
        tap(radio, "Rock FM");
        assertEquals(false, isChecked(radio, "Rock FM"));
        done(radio);
        assertEquals("[Rock Paris]", names());
    }

    @Test
    public void doneAppendsTheChosenStationsAndTheyPlayAsRadio() {
        RadioStationActivity radio = type(openRadio(), "rock");
        tap(radio, "Rock Paris");
        tap(radio, "Rock FM");
        done(radio);

        assertEquals("[Rock Paris, Rock FM]", names());
        // names() has just shown that the playlist holds exactly these two entries, so index 1 is
        // Rock FM, and the cast checks that it was stored as a RadioStream.
        RadioStream fm = (RadioStream) PlaylistManager.getInstance().currentPlayList.entries.get(1);
        assertEquals("http://stream.radio-uk.example/rockfm.mp3", fm.url);
        assertEquals("UK", fm.country);
        // Registers 60000 ms of media info for the stream URL with Robolectric's
        // ShadowMediaPlayer, so the shadow player has data for this source when the row is played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fm.url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // layout forces a measure and layout so that the view holder at position 1 exists before
        // its views are read.
        View row = layout(main, R.id.playList).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Rock FM", ((TextView) row.findViewById(R.id.songTitle)).getText().toString());
        row.findViewById(R.id.itemsRoot).performClick();
        // The row click asks the music service to play. These intents are handed on first, and
        // then the looper idles, before the time text and play state are read.
        deliverServiceIntents();
        idle();
        // A radio entry shows the radioTime string in the time field instead of a track time.
        assertEquals(main.getString(R.string.radioTime), ((TextView) main.findViewById(R.id.time)).getText().toString());
        assertEquals(MusicService.STATE_PLAYING, MusicService.playState);
        assertEquals(1, PlaylistManager.currentTrackIndex);
    }

    @Test
    public void filterRules() {
        RadioStationActivity radio = openRadio();
        // Case does not matter, and a country header comes once before all its matching stations.
        assertEquals("#France|Rock Paris|Info Marseille", shown(type(radio, "Ar")));
        // A matching country whose stations all miss the second word is left out, header and all.
        assertEquals("", shown(type(radio, "france pop")));
        // Clearing the text brings the whole catalogue back.
        assertEquals(16, shown(type(radio, "")).split("\\|").length);
    }

    private RadioStationActivity openRadio() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radioBtn).performClick();
        // Takes the intent that the radio button started for a result, and keeps it so done can
        // reply to that same request.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RadioStationActivity.class, started).setup().get();
    }

    private static RadioStationActivity type(RadioStationActivity radio, String text) {
        ((EditText) radio.findViewById(R.id.search)).setText(text);
        return radio;
    }

    private void done(RadioStationActivity radio) {
        radio.findViewById(R.id.done).performClick();
        // Hands the picker's result code and intent to main, as the system would once the picker
        // finishes. The idle then lets the main screen's follow-up work run before the playlist is
        // checked.
        shadowOf(main).receiveResult(started, shadowOf(radio).getResultCode(), shadowOf(radio).getResultIntent());
        idle();
    }

    private static String names() {
        StringBuilder s = new StringBuilder();
        for (MediaEntry e : PlaylistManager.getInstance().currentPlayList.entries) {
            // A separator goes before every name but the first, giving "[A, B]", or "[]" for an
            // empty playlist.
            s.append(s.length() > 0 ? ", " : "").append(e.getName());
        }
        return "[" + s + "]";
    }

    private static RecyclerView layout(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // An exact 1080 by 20000 pixel size is tall enough for every row to get a view holder.
        // Without it, findViewHolderForAdapterPosition returns null for rows that were never laid
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The radio list as shown: "#Country" for a header, the name for a station, joined by "|". */
    private static String shown(RadioStationActivity radio) {
        RecyclerView list = layout(radio, R.id.searchList);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView country = row.findViewById(R.id.country);
            TextView station = row.findViewById(R.id.radioName);
            // A row with neither a country view nor a station name view is left out of the string.
            if (country != null || station != null) {
                // A header row is known by its country view and is written with a leading "#". Any
                // other counted row is written by its station name.
                s.append(s.length() > 0 ? "|" : "").append(country != null ? "#" + country.getText() : station.getText());
            }
        }
        return s.toString();
    }

    private static View stationRow(RadioStationActivity radio, String name) {
        RecyclerView list = layout(radio, R.id.searchList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Header rows have no radioName view, so the null check below skips them.
            TextView station = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.radioName);
            if (station != null && name.equals(station.getText().toString())) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Fails with the station's name when it is not in the current filtered list, for example
        // after typing text that hides it.
        throw new AssertionError(name + " not shown");
    }

    private static void tap(RadioStationActivity radio, String name) {
        // The tap goes to the row's linearContainer view, the view these tests click to toggle a
        // selection.
        stationRow(radio, name).findViewById(R.id.linearContainer).performClick();
    }

    private static boolean isChecked(RadioStationActivity radio, String name) {
        ImageView button = stationRow(radio, name).findViewById(R.id.selectBtn);
        // A station counts as checked when its select button's drawable was created from the id
        // that BaseActivity.getDrawableId returns for "checkmark".
        return shadowOf(button.getDrawable()).getCreatedFromResId() == BaseActivity.getDrawableId("checkmark", radio);
    }
}
