/*
 * Feeds the main screen's RecyclerView from the current playlist. A parallel viewTypes list
 * decides each row's kind (song, ad, rater or feedback), and PlaylistManager.getAdjustedPosition
 * maps an adapter position back to an index in songs. songs is usually the playlist's own entry
 * list, but a non-empty filter swaps in a new list, so deletes and moves must keep
 * currentTrackIndex, currentSongIndex and the playlist in step. Song rows play on tap through a
 * MusicService SKIP. They swipe to reveal delete and drag to reorder, the last two only while
 * isFiltering is false. Skin colours are cached and must be reloaded after a skin change.
 */
package com.zallalin.aplication.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.adapter.viewholder.AdViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.BaseViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.FeedbackViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.RaterViewHolder;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.callback.OnStartDragListener;
import com.zallalin.aplication.template.common.listener.SwipeAware;
import com.zallalin.aplication.template.model.media.MediaEntry;
import com.zallalin.aplication.template.model.media.PhoneFile;
import com.zallalin.aplication.template.model.media.RadioStream;
import com.zallalin.aplication.template.model.media.VideoStream;
import com.zallalin.aplication.template.musicPlayer.MusicService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CurrentPlaylistAdapter extends BaseItemAdapter {


    /**
     * Holds each swipe row's open or closed state under a string key. bind uses the song index as
     * the key, and saveState and restoreState carry the states across recreation.
     */
    private final ViewBinderHelper viewBinder = new ViewBinderHelper();
    ArrayList<Integer> positions = new ArrayList<>();
    /**
     * The index of the row highlighted last. A tap rebinds that row to clear its highlight, and a
     * delete above it shifts it down.
     */
    private int currentSongIndex = 0;


    /**
     * Public so MainActivity can point it at the playlist; every assignment must be followed by
     * refreshItems.
     */
    public ArrayList<MediaEntry> songs;
    private LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    /**
     * One instance is shared by every holder, so all rows get the same height.
     */
    FrameLayout.LayoutParams rowLayoutParams;
    /**
     * Cached skin colours filled by loadColorPreferences. The unselected title and duration
     * colours are kept on PlaylistManager instead.
     */
    private int artistNameColor;
    private  int artistSelectedColor;
    private int titleSelectedColor;
    private  int durationSelectedColor;
    private  int trackNumberColor;
    private  int trackNumberSelectedColor;
    /**
     * Both are reset to false at the start of every refreshItems.
     */
    boolean hasNativeAd;
    boolean hasRaterItem;


    public CurrentPlaylistAdapter(Context applicationContext,
                                  OnStartDragListener dragStartListener,
                                  ArrayList<CmsNativeAd> items) {
        super(applicationContext, dragStartListener, items);

        textLayoutParams.weight = 60;
        // Rows are 15% of the screen width, for example 162 px on a 1080 px wide screen.
        itemHeight = (int)(UIApplication.screenWidth * 0.15f);
        rowLayoutParams =  new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                itemHeight);
        // When the current playlist has entries, songs is that same list object, so removals and
        // swaps below edit the playlist itself. Otherwise songs is a new empty list that is not
        // linked to the playlist.
        if(PlaylistManager.getInstance().currentPlayList != null && PlaylistManager.getInstance().currentPlayList.entries.size() > 0)songs = PlaylistManager.getInstance().currentPlayList.entries;
        else songs = new ArrayList<>();
        // Starts at the playing index, so the first tap can clear that row's highlight.
        currentSongIndex = PlaylistManager.currentTrackIndex;
        // Colours have to be cached before the first bind reads them.
        loadColorPreferences();
        refreshItems();

    }

    // Rebuilds the view-type list: one row per song, rater/feedback items after the third song
    // and an ad row at regular intervals when ads are available.
    @Override
    public void refreshItems(){
        // Both lists are rebuilt from scratch, so calling this twice gives the same rows.
        this.viewTypes.clear();
        positions.clear();
        // counter equals i + 1, the number of song rows placed so far.
        int counter = 0;
        hasNativeAd = false;
        hasRaterItem = false;
        for (int i = 0; i < songs.size(); i++) {
            // 0 marks a song row. The holder finds its song through getAdjustedPosition, not
            // through this list.
            this.viewTypes.add(0);

            counter++;
            // Rater and feedback items are added once, right after the third song row. With fewer
            // than three songs they are never added.
            if (counter == 3) {
                addRaterItem();
                addFeedbackItem();
            }

            // An ad row follows every (nativeAdInterval - 1) songs, and only when ad items exist.
            // For example, a nativeAdInterval of 6 places ads after songs 5, 10 and 15.
            if (counter % (PlaylistManager.nativeAdInterval - 1) == 0) {
                // items is null until MainActivity.onCmsLoaded sets the ad list, so no ad rows
                // exist before ads arrive.
                if (items != null && items.size() > 0) {
                    this.viewTypes.add(1);
                }

            }
            if (counter == songs.size()) break;

        }


    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh;

        // View types: 0 is a song, 1 is an ad, 2 is feedback, and any other value is a rater row.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list, parent, false);
            vh = new SongViewHolder(v, rowLayoutParams);
        } else if(viewType == 1){
            // Every ad holder receives the whole ad list; choosing one is up to AdViewHolder.
            vh = new AdViewHolder(context,LayoutInflater.from(parent.getContext()).inflate(R.layout.my_item_native, parent, false),rowLayoutParams,items);
        } else if(viewType == 2){
            // Feedback and rater rows share one layout and differ only in their holder class.
            vh = new FeedbackViewHolder(context,LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_rater, parent, false),rowLayoutParams,itemHeight,feedbackListener);
        } else {
            vh = new RaterViewHolder(context,LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_rater, parent, false),rowLayoutParams,itemHeight,feedbackListener);
        }

        return vh;

    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {

        // When songs is null or empty nothing is bound, and holders keep their previous content.
        if (this.songs == null || this.songs.size() < 1) return;
        // Every holder kind receives the raw adapter position; SongViewHolder maps it to a song
        // index itself.
        holder.bind(position);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder returns only BaseViewHolder subclasses.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void saveState(Bundle bundle) {
        // State is saved and restored only in the same mode in which bind attaches swipe layouts.
        if (!PlaylistManager.isFiltering) {
            viewBinder.saveStates(bundle);
        }
    }

    public void restoreState(Bundle bundle) {
        if (!PlaylistManager.isFiltering) {
            viewBinder.restoreStates(bundle);
        }
    }

    /**
     * Swipe dismissal through the ItemTouchHelper does nothing here; deleting goes through the
     * revealed delete layout in bind.
     */
    @Override
    public void onItemDismiss(int position) {


    }

    /**
     * Called by the drag helper as the dragged row passes over another row; the rows move on
     * screen before the data does.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Log.i("Pomeranje","from: "+fromPosition+", to: " +toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Adapter positions include ad, rater and feedback rows, so both ends are mapped before
        // they are used as indexes into songs.
        int adjustedFromPosition = PlaylistManager.getAdjustedPosition(fromPosition,context,items);
        int adjustedToPosition = PlaylistManager.getAdjustedPosition(toPosition,context,items);
        // The playing index follows the moved track. If the move lands on the playing track, that
        // track takes the vacated index, which matches the swap below.
        if(adjustedFromPosition == PlaylistManager.currentTrackIndex){
            PlaylistManager.currentTrackIndex = adjustedToPosition;
            currentSongIndex = adjustedToPosition;
        }
        else if(adjustedToPosition == PlaylistManager.currentTrackIndex){
            PlaylistManager.currentTrackIndex = adjustedFromPosition;
            currentSongIndex = adjustedFromPosition;
        }
        // Any exception from the swap, such as an index out of range, is ignored. notifyItemMoved
        // has already run by then.
        try {
            // The two ends are exchanged, not removed and reinserted. For example, moving index 2
            // to 3 in [a, b, c, d] gives [a, b, d, c].
            Collections.swap(this.songs, adjustedFromPosition, adjustedToPosition);
            int minimum =  Math.min(fromPosition, toPosition);
            int maximum = Math.max(fromPosition, toPosition);
            // Every row between the two positions is rebound so the displayed track numbers match
            // the new order.
            for(int i = minimum;i<=maximum;i++){
                notifyItemChanged(i);
            }

        } catch (Exception ignored) {
        }

        // Always true, so the helper treats every move as accepted.
        return true;

    }

    @Override
    public int getItemCount() {
        // The row count comes from viewTypes, so refreshItems must run after songs changes and
        // before the adapter is notified.
        return this.viewTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(position);
    }


    /**
     * Reads the eight skin colours once. MainActivity.applyTheme calls this again after a skin
     * change, before it reattaches the adapter.
     */
    public void loadColorPreferences() {
        artistNameColor = BaseActivity.getThemeColor("artist_name", context);
        artistSelectedColor = BaseActivity.getThemeColor("artist_name_selected", context);
        // PlaylistManager.songTitleColor holds the song_title color and trackDurationColor holds
        // the track_duration color. bind reads both as text colors.
        PlaylistManager.songTitleColor = BaseActivity.getThemeColor("song_title", context);
        titleSelectedColor = BaseActivity.getThemeColor("song_title_selected", context);
        PlaylistManager.trackDurationColor = BaseActivity.getThemeColor("track_duration", context);
        durationSelectedColor = BaseActivity.getThemeColor("track_duration_selected", context);
        trackNumberColor = BaseActivity.getThemeColor("track_number", context);
        trackNumberSelectedColor = BaseActivity.getThemeColor("track_number_selected", context);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and MainActivity calls this once per text change.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<MediaEntry> list = new ArrayList<>();
                if (charSequence != null) {
                    // An empty query returns the playlist's own list, not a copy, so songs and the
                    // playlist become one object again.
                    if (charSequence.equals("") && PlaylistManager.getInstance().currentPlayList != null) {
                        list = PlaylistManager.getInstance().currentPlayList.entries;
                    } else {
                        if (PlaylistManager.getInstance().currentPlayList != null && PlaylistManager.getInstance().currentPlayList.entries.size() > 0) {
                            for (int i = 0; i < PlaylistManager.getInstance().currentPlayList.entries.size(); i++) {
                                MediaEntry entry = PlaylistManager.getInstance().currentPlayList.entries.get(i);
                                // Case-insensitive substring match on the name. For example,
                                // "rock" matches "Classic Rock Mix". Matches keep playlist order.
                                if (entry.name.toLowerCase().contains(charSequence.toString().toLowerCase()))
                                    list.add(entry);
                            }
                        }
                    }
                    results.values = list;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // This replaces songs. An empty query restores the playlist list itself, and any
                // other query produces a new list, which deletes made while filtered edit along
                // with the playlist.
                songs = (ArrayList<MediaEntry>) results.values;
                refreshItems();
                notifyDataSetChanged();
            }
        };
    }

    public void refreshItem(int pos) {
        // The single-row change is notified only for an index inside songs. The whole list is
        // rebound in either case.
        if (pos != -1 && pos < songs.size())
            notifyItemChanged(pos);
        notifyDataSetChanged();
    }


    private class SongViewHolder extends BaseViewHolder implements SwipeAware {
        public int getSkinDrawable(String drawableName) {
            // The drawable name is built as skin_<currentSkin>_<name>. getIdentifier returns 0
            // when no such drawable exists.
            return context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_" + drawableName, "drawable", context.getPackageName());
        }

        private FrameLayout itemsRoot;
        private FrameLayout deleteLayout;
        private LinearLayout textContainer;
        private TextView songTitleView, artistView;
        private AutofitTextView durationView, songNumberView;
        private ImageView dragView,deleteImage;
        private SwipeRevealLayout swipeLayout;
        View itemView;
        ImageView cover;
        /**
         * Touch-down coordinates of the first pointer, for the swipe test in the row's touch
         * listener.
         */
        float downX, downY;

        /**
         * Finds the child views once per holder and applies the shared typefaces, so bind only
         * sets content and colours.
         */
        private void bindViews(View itemView) {

            this.itemView = itemView;
            this.swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            this.deleteLayout = (FrameLayout) itemView.findViewById(R.id.delete_layout);
            this.itemsRoot = (FrameLayout) itemView.findViewById(R.id.itemsRoot);
            this.songNumberView = (AutofitTextView) itemView.findViewById(R.id.songNumber);
            this.textContainer = (LinearLayout) itemView.findViewById(R.id.textContainer);
            this.songTitleView = (TextView) itemView.findViewById(R.id.songTitle);
            this.artistView = (TextView) itemView.findViewById(R.id.artist);
            this.durationView = (AutofitTextView) itemView.findViewById(R.id.duration);
            this.dragView = (ImageView) itemView.findViewById(R.id.drag);
            deleteImage = (ImageView) itemView.findViewById(R.id.deleteImage);
            this.cover = (ImageView) itemView.findViewById(R.id.cover);
            songNumberView.setTypeface(MainActivity.primaryTypeface);
            songTitleView.setTypeface(MainActivity.primaryTypeface);
            artistView.setTypeface(MainActivity.secondaryTypeface);
            durationView.setTypeface(MainActivity.primaryTypeface);
            // The number column's weight scales with row height. On a 1080 px screen, 162 * 720 /
            // 1080 = 108, which leaves 520 - 108 = 412 for the text column. Integer division
            // truncates the result.
            int songNumberWeight = (int)(itemHeight * 720 /UIApplication.screenWidth);
            ((LinearLayout.LayoutParams)songNumberView.getLayoutParams()).weight = songNumberWeight;
            ((LinearLayout.LayoutParams)textContainer.getLayoutParams()).weight = 520 - songNumberWeight;

        }


        /**
         * Set by the row's touch listener while a horizontal move passes the threshold, and
         * cleared on up and cancel.
         */
        boolean isSwiped = false;

        SongViewHolder(View itemView, ViewGroup.LayoutParams params) {

            super(itemView,params);
            this.bindViews(itemView);
        }

        @Override
        public void bind(int pos) {
            // Maps the adapter position past any ad, rater and feedback rows to an index in songs.
            final int adjustedPosition = PlaylistManager.getAdjustedPosition(pos,context,items);
            // Positions taken by extra rows can map past the end of songs, and those binds are
            // skipped.
            if (adjustedPosition >= songs.size()) return;

            // The skin background is looked up on every bind, so a change of currentSkin shows up
            // on the next rebind.
            itemsRoot.setBackgroundResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_playlist_bg", "drawable", context.getPackageName()));
            // Default colours first; the selected or unselected branch below sets them again for
            // this row.
            artistView.setTextColor(artistNameColor);
            songTitleView.setTextColor(PlaylistManager.songTitleColor);
            durationView.setTextColor(PlaylistManager.trackDurationColor);
            songNumberView.setTextColor(trackNumberColor);

            // Every row gets the cover icon, but only the current row shows it.
            cover.setImageResource(getSkinDrawable("current_song_1"));
            dragView.setImageResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_move_song_icon", "drawable", context.getPackageName()));
            // The handle is hidden while filtering, which matches the locked drag further down.
            if(PlaylistManager.isFiltering) {
                dragView.setVisibility(View.GONE);
            } else {
                dragView.setVisibility(View.VISIBLE);
            }
            deleteImage.setImageResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_remove_song", "drawable", context.getPackageName()));
            // The duration is cleared first so a recycled holder doesn't keep the previous row's
            // duration. Radio streams and zero-length videos set no new text.
            this.durationView.setText("");
            final MediaEntry entry = songs.get(adjustedPosition);
            // The click reads the entry from the tag, so it acts on whatever entry this holder was
            // bound to last.
            deleteLayout.setTag(entry);
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaEntry entry = (MediaEntry) v.getTag();
                    // The index in the playlist, which currentTrackIndex counts in, also while a
                    // filter is applied.
                    final int deletePosition = PlaylistManager.getInstance().currentPlayList.entries.indexOf(entry);

                    // Deleting the playing track stops the service, and for a video it also hides
                    // the player.
                    if (deletePosition == PlaylistManager.currentTrackIndex) {
                        context.startService(new Intent(MusicService.ACTION_STOP).setPackage(context.getPackageName()));
                        if (entry instanceof VideoStream) {
                            ((MainActivity) context).stopVideo();
                        }
                    }
                    // Deleting a row above the playing track moves the index down by one so it
                    // still points at the same track. For example, if index 5 is playing and row 2
                    // is deleted, the index becomes 4.
                    if (deletePosition < PlaylistManager.currentTrackIndex)
                        PlaylistManager.currentTrackIndex--;
                    if (deletePosition < currentSongIndex)
                        currentSongIndex--;
                    // Removed by object, so the right entry goes even when songs is a filtered
                    // list with other indexes.
                    songs.remove(entry);
                    // When songs is a filtered copy the playlist needs its own removal. When both
                    // are the same list, one removal covers both.
                    if (songs != PlaylistManager.getInstance().currentPlayList.entries)
                        PlaylistManager.getInstance().currentPlayList.entries.remove(entry);
                    // Closes the stored swipe states for this adapter position and its neighbours.
                    viewBinder.closeLayout(String.valueOf(getAdapterPosition()));
                    try {
                        viewBinder.closeLayout(String.valueOf(getAdapterPosition() - 1));
                        viewBinder.closeLayout(String.valueOf(getAdapterPosition() + 1));
                    } catch (Exception ignored) {
                    }
                    // getAdapterPosition still gives the removed row's position here, because the
                    // adapter learns of the removal only with this call.
                    notifyItemRemoved(getAdapterPosition());
                    // Up to six following rows are rebound so their track numbers update.
                    // refreshItems and notifyDataSetChanged then rebind everything.
                    for(int i = 1;i <7;i++){
                        if(getAdapterPosition() + i<songs.size())notifyItemChanged(getAdapterPosition() + i);
                    }
                    ((MainActivity) context).refreshPlayerState();
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).updateNowPlaying();
                    }
                    // viewTypes is rebuilt for the shorter list before the full rebind; otherwise
                    // getItemCount would still count the removed row.
                    refreshItems();
                    notifyDataSetChanged();
                }

            });
            // The second text line and the duration depend on the entry type: the artist for phone
            // files, the country for radio and nothing for video.
            if (entry instanceof PhoneFile) {
                artistView.setVisibility(View.VISIBLE);
                // An artist that is null, empty or the literal text "null" shows the unknown
                // string.
                if (((PhoneFile) entry).artist != null && !((PhoneFile) entry).artist.equals("") && !((PhoneFile) entry).artist.equals("null"))
                    artistView.setText(((PhoneFile) entry).artist);
                else artistView.setText(context.getString(R.string.unknown));

                // PhoneFile durations are milliseconds read from file metadata, shown as mm:ss.
                durationView.setText(formatDuration(((PhoneFile) entry).duration));
            } else if (entry instanceof RadioStream) {
                artistView.setVisibility(View.VISIBLE);
                artistView.setText(((RadioStream) entry).country);
            } else if (entry instanceof VideoStream) {
                artistView.setVisibility(View.INVISIBLE);
                if (((VideoStream) entry).duration != 0)
                    durationView.setText(formatDuration(((VideoStream) entry).duration));
            }
            songTitleView.setText(entry.name);
            // The number shown is the position in songs, so a filtered list is renumbered from 1.
            songNumberView.setText(String.valueOf(adjustedPosition + 1));
            // trackIndex is the entry's index in the playlist, not in songs, so it stays correct
            // while a filter is applied. It is -1 when the entry is not in the playlist. The click
            // listener below reads it back from the tag.
            int trackIndex = PlaylistManager.getInstance().currentPlayList.entries.indexOf(entry);
            // Playlist indexes are compared here, so the playing track stays marked in a filtered
            // list.
            if (trackIndex == PlaylistManager.currentTrackIndex) {
                cover.setVisibility(View.VISIBLE);
                artistView.setTextColor(artistSelectedColor);
                songTitleView.setTextColor(titleSelectedColor);
                durationView.setTextColor(durationSelectedColor);
                songNumberView.setTextColor(trackNumberSelectedColor);
                // Selection is set on both branches because holders are reused for other rows.
                songTitleView.setSelected(true);
            } else {
                cover.setVisibility(View.INVISIBLE);
                artistView.setTextColor(artistNameColor);
                songTitleView.setTextColor(PlaylistManager.songTitleColor);
                durationView.setTextColor(PlaylistManager.trackDurationColor);
                songNumberView.setTextColor(trackNumberColor);
                songTitleView.setSelected(false);

            }
            itemsRoot.setTag(trackIndex);
            itemsRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int index = (int) v.getTag();
                    // Tapping the track that is already playing does nothing
                    if (index == PlaylistManager.currentTrackIndex && MusicService.playState == MusicService.STATE_PLAYING)
                        return;
                    int newIndex = index;
                    // currentTrackIndex takes the index as tapped; only the value sent to the
                    // service is clamped.
                    PlaylistManager.currentTrackIndex = index;
                    // The index is clamped to the last entry before it is sent with SKIP. For
                    // example, with 10 entries an index of 12 becomes 9.
                    if (newIndex >= PlaylistManager.getInstance().currentPlayList.entries
                            .size())
                        newIndex = PlaylistManager.getInstance().currentPlayList.entries.size() - 1;
                    if (context instanceof MainActivity)
                        ((MainActivity) context).seekBar.setProgress(0);
                    // The service receives the clamped index in the "index" extra.
                    context.startService(new Intent(MusicService.ACTION_SKIP).setPackage(context.getPackageName()).putExtra("index", newIndex));
                    Log.i("SKIP", "music list adapter");
                    ((TextView) itemsRoot.findViewById(R.id.artist)).setTextColor(BaseActivity.getThemeColor("artist_name_selected", context));
                    ((TextView) itemsRoot.findViewById(R.id.songTitle)).setTextColor(BaseActivity.getThemeColor("song_title_selected", context));
                    ((TextView) itemsRoot.findViewById(R.id.duration)).setTextColor(BaseActivity.getThemeColor("track_duration_selected", context));
                    ((TextView) itemsRoot.findViewById(R.id.songNumber)).setTextColor(BaseActivity.getThemeColor("track_number_selected", context));
                    // With the four colour lookups above, this marks the tapped row as selected at
                    // once, without waiting for a rebind.
                    songTitleView.setSelected(true);
                    songTitleView.requestFocus();

                    // The previously highlighted row is rebound to lose its highlight before the
                    // new index is stored.
                    if (currentSongIndex != -1 && currentSongIndex < songs.size()) {
                        notifyItemChanged(currentSongIndex);
                        currentSongIndex = newIndex;

                    }
                    // MainActivity then refreshes the title and rebinds the current row.
                    if (context instanceof MainActivity) ((MainActivity) context).onTrackSelected();
                }
            });
            // Swipe-to-delete and drag-to-reorder are set up only when PlaylistManager.isFiltering
            // is false. Otherwise dragging is locked and the handle consumes no touches.
            if(!PlaylistManager.isFiltering) {
                // The swipe is unlocked, bound under the song index key and closed, so a recycled
                // holder never shows another row's open state.
                viewBinder.unlockSwipe(String.valueOf(adjustedPosition));
                viewBinder.bind(swipeLayout, String.valueOf(adjustedPosition));
                viewBinder.closeLayout(String.valueOf(adjustedPosition));
                dragView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // onStartDrag is called on every touch event on the handle, not only
                        // ACTION_DOWN. The event is still passed on to the view.
                        dragStartListener.onStartDrag(SongViewHolder.this);


                        // Returning the view's own result keeps normal touch handling on the
                        // handle.
                        return v.onTouchEvent(event);
                    }
                });
                itemsRoot.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The down point is recorded so later moves are measured from it. Up and
                        // cancel reset it to 0.
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            downX = event.getX(0);
                            downY = event.getY(0);
                        } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE) {
                            float moveX = event.getX(0);
                            float moveY = event.getY(0);
                            Log.i("Merenje", "" + Math.abs(moveX - downX));

                            // A horizontal move of more than 20 px counts as a swipe
                            if (Math.abs(moveX - downX) > 20) {
                                isSwiped = true;
                                // The key is read back from the tag, which holds the playlist
                                // index set above.
                                viewBinder.unlockSwipe(String.valueOf((int) v.getTag()));
                            } else {
                                isSwiped = false;
                                viewBinder.lockSwipe(String.valueOf((int) v.getTag()));
                            }
                        } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                            isSwiped = false;
                            downX = 0;
                            downY = 0;
                            viewBinder.unlockSwipe(String.valueOf((int) v.getTag()));
                        } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_CANCEL) {
                            isSwiped = false;
                            downX = 0;
                            downY = 0;
                            viewBinder.unlockSwipe(String.valueOf((int) v.getTag()));

                        }
                        // The event still reaches the view, so taps on the row keep working.
                        return v.onTouchEvent(event);

                    }
                });
                // Drag is enabled here and disabled in the filtered branch, because the holder may
                // have been bound either way before.
                swipeLayout.setLockDrag(false);
            }
            else{
                viewBinder.lockSwipe(String.valueOf(adjustedPosition));
                dragView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // false passes the touch on without starting a drag.
                        return false;
                    }
                });
                // A listener from an unfiltered bind would lock or unlock by the playlist index in
                // the tag, which here is not this row's key.
                itemsRoot.setOnTouchListener(null);
                swipeLayout.setLockDrag(true);
            }


        }


        /**
         * Converts milliseconds to "mm:ss". Minutes are not capped at 60, so 3725000 ms gives
         * "62:05" and 0 gives "00:00".
         */
        private String formatDuration(long duration) {


            // Integer division drops fractions. For example, 59999 ms is 0 minutes and 59 seconds,
            // shown as "00:59".
            int min = (int) ((duration / 1000)
                    / 60);
            String formatedSize = (min < 10 ? "0" + min : "" + min);
            int sec = (int) ((duration / 1000)
                    % 60);
            formatedSize += (sec < 10 ? ":0" + sec
                    : ":" + sec);

            return formatedSize;
        }

        @Override
        public void onViewRecycled() {

        }

        @Override
        public void onViewDetached() {

        }
    }


}
