/*
 * Shows song search results as selectable rows mixed with native ad, feedback and rater rows.
 * refreshItems builds viewTypes from the song count and ad availability; getItemViewType and
 * getItemCount read that list, createItemViewHolder maps each code to a holder, and each holder's
 * bind fills its row. Song rows turn an adapter position back into a song index through
 * PlaylistManager.getAdjustedPosition. Tapping a song flips its favorite flag and adds it to or
 * removes it from selectedSongs, the list passed in by the caller; selectAll and deselectAll set
 * every song's flag and rebuild that list. Missing durations are fetched asynchronously and stored
 * back on the Song.
 */
package com.zallalin.aplication.template.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.StreamActivity;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.adapter.viewholder.AdViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.BaseViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.FeedbackViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.RaterViewHolder;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.VideoDurationFetcher;
import com.zallalin.aplication.template.model.Song;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SongSearchAdapter extends BaseItemAdapter {

    DateFormat durationFormat = new SimpleDateFormat("mm:ss");
    DateFormat longDurationFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * The caller's list is kept and changed in place by add, remove, clear and addAll, so the
     * caller sees every selection change.
     */
    public ArrayList<Song> selectedSongs;
    /**
     * One instance shared by every holder. Its height is 19% of the screen width, so a 720 px wide
     * screen gives 720 × 0.19 = 136.8, cut to 136 px.
     */
    private FrameLayout.LayoutParams itemLayoutParams;
    /**
     * Toggles the song's favorite flag and keeps selectedSongs in step with it. The tag must be
     * the Song set in bind. context must be a StreamActivity, or the casts throw
     * ClassCastException.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Song song = (Song) v.getTag();
            song.favorite = !song.favorite;
            ImageView select = (ImageView) v.findViewById(R.id.select);
            if (song.favorite) {
                selectedSongs.add(song);
                select.setImageResource(BaseActivity.getDrawableId("checkmark", context));
                ((StreamActivity) context).setDoneIcon();
            } else {
                selectedSongs.remove(song);
                select.setImageResource(BaseActivity.getDrawableId("add_radio_btn", context));
                // The close icon returns only when the last selected song is removed.
                if (selectedSongs.size() <= 0) {
                    ((StreamActivity) context).setCloseIcon();
                }
            }
        }
    };
    private ArrayList<Song> songs;
    private int accentColor;
    private int titleColor;
    private int durationColor;
    /**
     * Same list as the base items field, since nativeAds goes to both.
     */
    public ArrayList<CmsNativeAd> adItems;

    public SongSearchAdapter(Context context, ArrayList<Song> songs, ArrayList<Song> selectedSongs, ArrayList<CmsNativeAd> nativeAds) {
        // Search results support no dragging, so dragStartListener is null in this adapter.
        super(context, null, nativeAds);
        // Handed to feedback and rater holders, whose constructors take it as the image weight for
        // their layout split.
        itemHeight = (int) (UIApplication.screenWidth * 0.19f);
        this.selectedSongs = selectedSongs;
        this.songs = songs;
        itemLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (UIApplication.screenWidth * 0.19f));
        // accentColor is the color of the pixel at the center of the search_text2 drawable.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), BaseActivity.getDrawableId("search_text2", context));
        accentColor = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        titleColor = BaseActivity.getThemeColor("song_title", context);
        durationColor = BaseActivity.getThemeColor("track_duration", context);
        viewTypes = new ArrayList<>();
        adItems = nativeAds;
        // Must run after songs and adItems are assigned, since refreshItems reads both.
        refreshItems();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void refreshItems() {
        // One type-0 row per song. After the third song a rater row and then a feedback row are
        // added, each only if enabled. An ad row follows every (nativeAdInterval - 1)th song when
        // ads exist. With nativeAdInterval 5, for example, ads follow songs 4, 8, 12 and so on.
        // nativeAdInterval must be above 1, or the modulo divides by zero.
        viewTypes.clear();
        int vcounter = 0;
        for (int i = 0; i < songs.size(); i++) {
            viewTypes.add(0);
            // The rater and feedback rows are added once, right after the third song, so with
            // fewer than three songs they never appear.
            if (++vcounter == 3) {
                addRaterItem();
                addFeedbackItem();
            }
            // When both checks hit the same song the ad comes last: with nativeAdInterval 4 the
            // modulo is 3, so song 3 is followed by rater, feedback, then ad.
            if (vcounter % (PlaylistManager.nativeAdInterval - 1) == 0) {
                if (adItems != null && adItems.size() > 0) {
                    viewTypes.add(1);
                }
            }
            // vcounter always equals i + 1 here, so this break fires only on the last pass, where
            // the loop would end anyway.
            if (vcounter == songs.size())
                break;
        }
    }

    // view types: 0 song, 1 native ad, 2 feedback, 3 rater
    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh;
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_search_list, parent, false);
            vh = new SongViewHolder(v);
        } else if (viewType == 1) {
            vh = new AdViewHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.my_item_native, parent, false), itemLayoutParams, adItems);
        } else if (viewType == 2) {
            vh = new FeedbackViewHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_rater, parent, false), itemLayoutParams, itemHeight, feedbackListener);
        } else {
            vh = new RaterViewHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_rater, parent, false), itemLayoutParams, itemHeight, feedbackListener);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // position stays below viewTypes.size() because getItemCount reports that same size.
        return viewTypes.get(position);
    }

    @Override
    public void bindViewHolder(BaseViewHolder vh, int position) {
        vh.bind(position);
    }

    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    /**
     * Clearing before addAll keeps each song in selectedSongs once; notifyDataSetChanged rebinds
     * rows so every icon shows the checkmark.
     */
    public void selectAll() {
        for (Song s : songs) {
            s.favorite = true;
        }
        selectedSongs.clear();
        selectedSongs.addAll(songs);
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (Song s : songs) {
            s.favorite = false;
        }
        selectedSongs.clear();
        notifyDataSetChanged();
    }

    /**
     * Turns milliseconds into minutes and seconds, each padded to two digits, with minutes not
     * capped at 60: 65000 gives "01:05" and 3723000 gives 62 minutes, 3 seconds, "62:03".
     */
    private String formatDuration(long l) {
        String minutes;
        int m = (int) (l / 1000 / 60);
        if (m < 10) {
            minutes = "0" + m;
        } else {
            minutes = "" + m;
        }
        int s = (int) (l / 1000 % 60);
        if (s < 10) {
            minutes += ":0" + s;
        } else {
            minutes += ":" + s;
        }
        return minutes;
    }

    /**
     * Song row: shows the title text, duration and select icon, and carries the Song as the
     * container's tag for itemClickListener.
     */
    private class SongViewHolder extends BaseViewHolder {

        Song song;
        private LinearLayout container;
        private AutofitTextView titleView;
        private AutofitTextView durationView;
        private ImageView selectIcon;
        private ImageView resultIcon;

        SongViewHolder(View v) {
            super(v, itemLayoutParams);
            bindViews(v);
            titleView.setTextColor(accentColor);
            titleView.setTypeface(MainActivity.primaryTypeface);
            // This replaces the accent color set just above, so titles show titleColor.
            titleView.setTextColor(titleColor);
            durationView.setTextColor(durationColor);
            v.setLayoutParams(itemLayoutParams);
        }

        private void bindViews(View v) {
            container = (LinearLayout) v.findViewById(R.id.linearContainer);
            titleView = (AutofitTextView) v.findViewById(R.id.songTitle);
            durationView = (AutofitTextView) v.findViewById(R.id.duration);
            selectIcon = (ImageView) v.findViewById(R.id.select);
            resultIcon = (ImageView) v.findViewById(R.id.resultIcon);
        }

        public void bind(int position) {
            // position counts every row in viewTypes, including ad, rater and feedback rows, so it
            // is converted through getAdjustedPosition before indexing songs.
            int correctedPosition = PlaylistManager.getAdjustedPosition(position, context, adItems);
            song = songs.get(correctedPosition);
            // Drawable names come from the current skin. getIdentifier returns 0 when no
            // drawable has that name.
            container.setBackgroundResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_playlist_bg", "drawable",
                    context.getPackageName()));
            // The skinned select icon is replaced below by the checkmark or add_radio_btn
            // drawable, depending on the favorite flag.
            selectIcon.setImageResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_add_radio_btn", "drawable",
                    context.getPackageName()));
            resultIcon.setImageResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_song_result_icon", "drawable",
                    context.getPackageName()));

            // The row shows song.album, while song.title is what the duration fetch uses.
            titleView.setText(song.album);
            // itemClickListener reads this tag to find the Song to toggle.
            container.setTag(song);
            container.setOnClickListener(itemClickListener);
            if (song.favorite) {
                selectIcon.setImageResource(BaseActivity.getDrawableId("checkmark", context));
            } else {
                selectIcon.setImageResource(BaseActivity.getDrawableId("add_radio_btn", context));
            }
            long duration = song.duration;
            // A duration of 0 means unknown; the duration stays hidden until the fetch returns and
            // stays hidden if it fails.
            if (duration == 0) {
                durationView.setVisibility(View.INVISIBLE);
                VideoDurationFetcher fetcher = new VideoDurationFetcher();
                fetcher.fetchDuration(song.title, new VideoDurationFetcher.DurationListener() {
                    @Override
                    public void onDurationReady(long ms) {
                        durationView.setVisibility(View.VISIBLE);
                        durationView.setText(formatDuration(ms));
                        // Storing the result means later binds of this song take the else branch
                        // and skip the fetch.
                        song.duration = ms;
                    }

                    @Override
                    public void onFetchFailed(String s) {

                    }
                });
            } else {
                // Made visible again because a recycled holder may have been left invisible by an
                // earlier bind.
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(formatDuration(duration));
            }
        }
    }
}
