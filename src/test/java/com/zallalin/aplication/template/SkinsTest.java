/*
 * Robolectric tests of the skins picker opened from the main screen, and of
 * PlaylistManager.loadDrawableIds. openSkins clicks the skins button, keeps the launching intent
 * in started and builds SkinsActivity from it. returnResult requires that screen to be finishing
 * and then hands its result to main, after which the tests read skin-specific drawables and
 * colours off the main screen. Skins are numbered from 1. The back test checks that no
 * "skinsValue" preference is written, and the restart test expects skin 2 to come back after
 * resetProcessState.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;
import com.zallalin.aplication.template.model.media.PhoneFile;
import com.zallalin.aplication.template.model.media.Playlist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The skins screen: listing the skins, picking one, keeping it after a restart, and going back. */
public class SkinsTest extends AppTestSupport {

    /**
     * Each test sets main before calling openSkins, which reads it to click the skins button.
     */
    private MainActivity main;
    private Intent started;

    private SkinsActivity openSkins() {
        main.findViewById(R.id.skinsBtn).performClick();
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        SkinsActivity skins = Robolectric.buildActivity(SkinsActivity.class, started).setup().get();
        // Idling after setup lets posted work finish before the skin rows are read.
        idle();
        return skins;
    }

    private void returnResult(Activity screen) {
        // A screen that has not finished has no final result, so the test fails here rather than
        // delivering one early.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static RecyclerView.ViewHolder row(Activity screen, int listId, int position) {
        return ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position);
    }

    private static int drawableOf(View image) {
        // Gives the resource id the ImageView's drawable was created from, so the tests compare
        // drawables by id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static int skinRowDrawable(Activity skins, int position, int viewId) {
        return drawableOf(row(skins, R.id.skinlist, position).itemView.findViewById(viewId));
    }

    private static int titleColour(MainActivity main, int position) {
        return ((TextView) row(main, R.id.playList, position).itemView.findViewById(R.id.songTitle)).getCurrentTextColor();
    }

    @Test
    public void listsBothSkinsWithTheCurrentOneMarked() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SkinsActivity skins = openSkins();
        assertEquals(2, ((RecyclerView) skins.findViewById(R.id.skinlist)).getAdapter().getItemCount());
        assertEquals(R.drawable.skin_preview_1, skinRowDrawable(skins, 0, R.id.skinPreview));
        assertEquals(R.drawable.skin_preview_2, skinRowDrawable(skins, 1, R.id.skinPreview));
        // Skin 1 is the current skin in a fresh state, so row 0 shows selected_btn and row 1 shows
        // select_btn.
        assertEquals(R.drawable.selected_btn, skinRowDrawable(skins, 0, R.id.select));
        assertEquals(R.drawable.select_btn, skinRowDrawable(skins, 1, R.id.select));
    }

    @Test
    public void pickingASkinReskinsTheMainScreenAndSurvivesARestart() throws Exception {
        PlaylistManager.getInstance().currentPlayList = new Playlist();
        // Three songs fill positions 0 to 2, so the Rate us row lands at position 3, as the arrow
        // checks below expect.
        for (String name : new String[] {"One", "Two", "Three"}) {
            PhoneFile song = new PhoneFile();
            song.name = name;
            song.path = "/sdcard/" + name + ".mp3";
            PlaylistManager.getInstance().currentPlayList.entries.add(song);
        }
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        main = first.get();
        SkinsActivity skins = openSkins();
        // Picking row 1 chooses skin 2. Because the positions start at 0, row n is skin n+1.
        row(skins, R.id.skinlist, 1).itemView.performClick();
        returnResult(skins);

        assertEquals(R.drawable.skin_2_play_btn, drawableOf(main.findViewById(R.id.play)));
        assertEquals(R.drawable.skin_2_skins_btn, drawableOf(main.findViewById(R.id.skinsBtn)));
        assertEquals(main.getColor(R.color.skin_2_song_title), titleColour(main, 1));
        // Position 3 is the Rate us row, after the third song.
        assertEquals(R.drawable.skin_2_native_arrow, drawableOf(row(main, R.id.playList, 3).itemView.findViewById(R.id.arrow)));
        // Switching back to skin 1 checks that the arrow changes in both directions. Skin 2 is
        // then picked again, so the restart checks the last choice.
        skins = openSkins();
        row(skins, R.id.skinlist, 0).itemView.performClick();
        returnResult(skins);
        assertEquals(R.drawable.skin_1_native_arrow, drawableOf(row(main, R.id.playList, 3).itemView.findViewById(R.id.arrow)));
        skins = openSkins();
        row(skins, R.id.skinlist, 1).itemView.performClick();
        returnResult(skins);

        // The first activity is torn down and process state is reset, so a skin 2 seen in the
        // rebuilt activity has to come from state kept outside it.
        first.pause().stop().destroy();
        resetProcessState();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(2, PlaylistManager.currentSkin);
        assertEquals(R.drawable.skin_2_play_btn, drawableOf(main.findViewById(R.id.play)));
        assertEquals(main.getColor(R.color.skin_2_song_title), titleColour(main, 1));
    }

    @Test
    public void backClosesWithoutAChange() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SkinsActivity skins = openSkins();
        skins.findViewById(R.id.back).performClick();
        // Back finishes with RESULT_CANCELED. Delivering that result leaves skin 1 in place,
        // writes no preference and leaves the skin 1 play button.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(skins).getResultCode());
        returnResult(skins);
        assertEquals(1, PlaylistManager.currentSkin);
        assertFalse(PrefStore.getInstance(main).getPrefs().contains("skinsValue"));
        assertEquals(R.drawable.skin_1_play_btn, drawableOf(main.findViewById(R.id.play)));
    }

    /** Only names where the prefix is followed directly by a digit count: skin_1_bg, not skin_preview_1. */
    @Test
    public void loadDrawableIdsTakesOnlyThePrefixFollowedByADigit() {
        ArrayList<Integer> ids = new ArrayList<>();
        PlaylistManager manager = PlaylistManager.getInstance();
        // loadDrawableIds fills ids and manager.drawableNames and returns how many it found, so
        // all three must agree.
        int count = manager.loadDrawableIds("skin_", app(), ids);
        assertEquals(ids.size(), count);
        assertEquals(count, manager.drawableNames.size());
        assertTrue(ids.contains(R.drawable.skin_2_play_btn));
        assertFalse(ids.contains(R.drawable.skin_preview_1));
        for (String name : manager.drawableNames) {
            // With the pattern skin_\d.*, "skin_2_play_btn" matches and "skin_preview_1" does not,
            // because a letter follows its prefix.
            assertTrue(name, name.matches("skin_\\d.*"));
        }
    }
}
