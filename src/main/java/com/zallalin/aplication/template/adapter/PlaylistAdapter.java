/*
 * Backs a playlist list screen in a RecyclerView. Rows come from a copy of PlaylistManager's saved
 * playlists, with rater, feedback and ad rows mixed in. refreshItems rebuilds viewTypes, one entry
 * per adapter row, and getItemCount, getItemViewType and createItemViewHolder all read it, so it
 * must be rebuilt whenever playlists changes. PlaylistViewHolder maps an adapter row back to a
 * playlist index through PlaylistManager.getAdjustedPosition. Deleting and reordering edit both
 * this adapter's list and savedPlayLists, the filter replaces only the adapter's list, and tapping
 * a row makes that playlist current and closes the hosting PlaylistsActivity.
 */
package com.zallalin.aplication.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.PlaylistsActivity;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.adapter.viewholder.AdViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.BaseViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.FeedbackViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.RaterViewHolder;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;
import com.zallalin.aplication.template.common.callback.OnStartDragListener;
import com.zallalin.aplication.template.model.media.Playlist;
import com.zallalin.aplication.template.musicPlayer.MusicService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PlaylistAdapter extends BaseItemAdapter {
    /**
     * When true, bind hides every drag handle and locks swiping, so rows can be neither reordered
     * nor swiped open. Rows already on screen change only when they are rebound.
     */
    public boolean dragDisabled = false;
    /**
     * Playlists currently shown, in row order. It holds the same Playlist objects as
     * savedPlayLists, so removing one object by reference works on both lists.
     */
    public ArrayList<Playlist> playlists;
    public ArrayList<CmsNativeAd> nativeAds;
    /**
     * One LayoutParams object, full width and itemHeight tall, handed to every holder this adapter
     * creates.
     */
    FrameLayout.LayoutParams itemParams;
    boolean mailShown;
    boolean feedbackShown;
    /**
     * Tracks the open or closed swipe state of each row, keyed by the playlist index as a string.
     */
    private final ViewBinderHelper viewBinder = new ViewBinderHelper();

    public PlaylistAdapter(Context context, OnStartDragListener dragStartListener, ArrayList<CmsNativeAd> nativeAds) {
        super(context, dragStartListener, nativeAds);
        // clone copies only the list and not the Playlist objects, so filtering this list leaves
        // savedPlayLists as it is.
        this.playlists = (ArrayList<Playlist>) PlaylistManager.getInstance().savedPlayLists.clone();
        // Row height is 19% of the screen width. For example, 1080 px wide gives (int) 205.2 =
        // 205 px.
        this.itemHeight = (int) (UIApplication.screenWidth * 0.19f);
        this.itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight);
        // viewTypes must be built here, before the RecyclerView asks for the item count.
        this.refreshItems();

    }

    /**
     * Swipe-to-dismiss does nothing here. Rows are deleted through the delete layout that a swipe
     * reveals.
     */
    public void onItemDismiss(int position) {
    }

    /**
     * Adapter positions are reported as moved first, then converted to playlist indices for the
     * swap. savedPlayLists is reordered with this adapter's list: drags happen only while no filter
     * is applied, when both hold the same order. Always returns true.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
        // The rows to rebind are adapter positions, kept before both ends become playlist indices.
        int firstRow = Math.min(fromPosition, toPosition), lastRow = Math.max(fromPosition, toPosition);
        fromPosition = PlaylistManager.getAdjustedPosition(fromPosition, context, this.nativeAds);
        toPosition = PlaylistManager.getAdjustedPosition(toPosition, context, this.nativeAds);
        try {
            Collections.swap(this.playlists, fromPosition, toPosition);
            Collections.swap(PlaylistManager.getInstance().savedPlayLists, fromPosition, toPosition);

            // notifyItemMoved shifts every row between the two ends by one position. Each of those
            // rows captured its playlist index, tag and swipe key when it was bound, so the whole
            // range is rebound, not just the two swapped rows.
            for (int i = firstRow; i <= lastRow; i++) {
                notifyItemChanged(i);
            }
        } catch (Exception e) {}
        return true;
    }

    /**
     * Code 0 is added per playlist. After the third playlist come any rows the rater and feedback
     * helpers add, and then ad rows at each interval. Fewer than three playlists give no rater or
     * feedback row.
     */
    public void refreshItems() {
        viewTypes.clear();
        mailShown = false;
        feedbackShown = false;


        // index counts the playlists seen so far, so inside the loop it always equals i + 1.
        int index = 0;
        for (int i = 0; i < playlists.size(); i++) {
            viewTypes.add(0);

            index++;


            // Only the third playlist triggers this, so the rater and feedback helpers run at most
            // once per rebuild.
            if (index == 3) {
                addRaterItem();
                addFeedbackItem();
            }
            // An ad row follows every (nativeAdInterval - 1)th playlist, and only while ads are
            // loaded. With nativeAdInterval 5, ads follow playlists 4, 8, 12. A nativeAdInterval of
            // 1 would divide by zero here.
            if (index % (PlaylistManager.nativeAdInterval - 1) == 0) {
                if (nativeAds != null) {
                    if (nativeAds.size() > 0) {
                        viewTypes.add(1);
                    }
                }
            }
            if (index == playlists.size()) {
                break;
            }
        }
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        // Codes are 0 for a playlist row, 1 for a native ad and 2 for feedback. Any other code,
        // including the rater's, gets a RaterViewHolder. Feedback and rater rows share one layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist, parent, false);
            holder = new PlaylistViewHolder(view, itemParams);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_item_native, parent, false);
            holder = new AdViewHolder(context, view, itemParams, nativeAds);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_rater, parent, false);
            holder = new FeedbackViewHolder(context, view, itemParams, itemHeight, feedbackListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_rater, parent, false);
            holder = new RaterViewHolder(context, view, itemParams, itemHeight, feedbackListener);
        }

        return holder;
    }


    @Override
    public int getItemViewType(int position) {
        // A position past the end of viewTypes throws, so each notify call must follow
        // refreshItems, as the filter and delete paths do.
        return viewTypes.get(position);
    }


    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        // Each holder binds itself from the position alone. PlaylistViewHolder turns that position
        // into a playlist index.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the main thread.
        // For that reason only publishResults touches playlists and notifies the RecyclerView.
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list becomes the shown list. viewTypes is rebuilt so that rater,
                // feedback and ad rows are placed for the new count.
                playlists = (ArrayList<Playlist>) results.values;
                refreshItems();
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                List<Playlist> filtered = new ArrayList<>();
                if (constraint != null) {
                    // An empty constraint that is not a String fails this equals test. The loop
                    // below then keeps every playlist, because every name contains the empty
                    // string, so the result is the same.
                    if (constraint.equals("")) {
                        filtered.addAll(PlaylistManager.getInstance().savedPlayLists);
                    } else if (PlaylistManager.getInstance().savedPlayLists != null & PlaylistManager.getInstance().savedPlayLists.size() > 0) {
                        for (int i = 0; i < PlaylistManager.getInstance().savedPlayLists.size(); i++) {
                            Playlist playlist = PlaylistManager.getInstance().savedPlayLists.get(i);
                            // Matching is by case-insensitive substring. For example, "rock" keeps
                            // "Rock Hits" and "Soft rock" but not "Jazz".
                            if (playlist.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filtered.add(playlist);
                            }
                        }
                    }
                    result.values = filtered;
                }
                return result;
            }

        };
        return filter;
    }

    /**
     * Holds the views of one playlist row, found once in bindViews. Listeners and skin drawables
     * are set again on every bind.
     */
    public class PlaylistViewHolder extends BaseViewHolder {

        private SwipeRevealLayout swipeLayout;
        private FrameLayout itemsRoot;
        private FrameLayout deleteLayout;
        private ImageView icon;
        private ImageView deleteImage;
        private AutofitTextView nameView;
        private ImageView coverView;
        private ImageView dragHandle;

        private void bindViews(View view) {
            swipeLayout = (SwipeRevealLayout) view.findViewById(R.id.swipe_layout);
            deleteLayout = (FrameLayout) view.findViewById(R.id.delete_layout);
            itemsRoot = (FrameLayout) view.findViewById(R.id.itemsRoot);
            icon = (ImageView) view.findViewById(R.id.icon);
            nameView = (AutofitTextView) view.findViewById(R.id.playListName);
            coverView = (ImageView) view.findViewById(R.id.cover);
            dragHandle = (ImageView) view.findViewById(R.id.drag);
            // The typeface is set once here rather than in bind, because it does not depend on the
            // row.
            nameView.setTypeface(MainActivity.primaryTypeface);
            deleteImage = (ImageView) view.findViewById(R.id.deleteImage);
        }

        public PlaylistViewHolder(View view, ViewGroup.LayoutParams params) {
            super(view, params);
            bindViews(view);
        }


        @Override
        public void bind(final int position) {

            final int index = PlaylistManager.getAdjustedPosition(position, context, nativeAds);
            // An index at or past the end of playlists skips the whole bind, and the row keeps its
            // previous content.
            if (index < playlists.size()) {

                // Skin drawables are looked up by a name built from the current skin. For example,
                // skin 2 gives skin_2_playlist_bg. A name that is not found yields id 0.
                itemsRoot.setBackgroundResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_playlist_bg", "drawable", context.getPackageName()));
                nameView.setTextColor((BaseActivity.getThemeColor("playlist_name", context)));
                icon.setImageResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_playlist_icon", "drawable", context.getPackageName()));
                dragHandle.setImageResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_move_song_icon", "drawable", context.getPackageName()));
                deleteImage.setImageResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_remove_song", "drawable", context.getPackageName()));

                if (dragDisabled) {
                    dragHandle.setVisibility(View.GONE);
                } else {
                    dragHandle.setVisibility(View.VISIBLE);
                }
                nameView.setText("");

                final Playlist playlist = playlists.get(index);

                // The playlist is stored in the view's tag, and the click handler reads it back
                // from the tag rather than from a position.
                deleteLayout.setTag(playlist);
                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Playlist playlist = (Playlist) v.getTag();

                        // The current playlist is matched by name only. A match first stops
                        // MusicService through a package-scoped intent and then empties the
                        // current playlist's entries.
                        if (PlaylistManager.getInstance().currentPlayList != null) {
                            if (playlist.name.equals(PlaylistManager.getInstance().currentPlayList.name)) {
                                Intent stopIntent = new Intent(MusicService.ACTION_STOP).setPackage(context.getPackageName());
                                context.startService(stopIntent);
                                PlaylistManager.getInstance().currentPlayList.entries.clear();
                            }
                        }
                        // Removing the object from both lists keeps savedPlayLists and the shown
                        // list in step. refreshItems then recounts the rows before the full
                        // redraw.
                        PlaylistManager.getInstance().savedPlayLists.remove(playlist);
                        playlists.remove(playlist);
                        // Keys given to viewBinder are the playlist indices the rows are bound with:
                        // this row and its two neighbours.
                        viewBinder.closeLayout(String.valueOf(index));
                        viewBinder.closeLayout(String.valueOf(index - 1));
                        viewBinder.closeLayout(String.valueOf(index + 1));
                        refreshItems();
                        notifyDataSetChanged();
                    }
                });

                nameView.setText(playlist.name);
                itemsRoot.setTag(playlist);
                itemsRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Playlist playlist = (Playlist) v.getTag();
                        // The current playlist is a new Playlist built from the chosen one's
                        // entries and name, not the saved object itself.
                        PlaylistManager.getInstance().currentPlayList = new Playlist(playlist.entries);
                        PlaylistManager.getInstance().currentPlayList.name = playlist.name;

                        // The position is looked up in savedPlayLists, not in the filtered list,
                        // so it still holds while a filter is applied. indexOf gives -1 if the
                        // playlist is no longer saved.
                        int currPlayListIndex = PlaylistManager.getInstance().savedPlayLists.indexOf(playlist);
                        // The casts below need context to be a PlaylistsActivity. The RESULT_OK
                        // result is set before the activity finishes.
                        PrefStore.getInstance(context).putInt("currPlayListIndexValue", currPlayListIndex);
                        ((PlaylistsActivity) context).setResult(Activity.RESULT_OK);
                        ((PlaylistsActivity) context).hideKeyboard();
                        ((PlaylistsActivity) context).finish();
                    }
                });


                // With drag enabled, pressing the handle starts a drag through dragStartListener and
                // swiping is unlocked. Otherwise the handle ignores touches and swiping is locked.
                if (!dragDisabled) {
                    viewBinder.bind(swipeLayout, String.valueOf(index));
                    dragHandle.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only a touch-down starts a drag. Returning false passes the event on
                            // to other handlers.
                            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                                dragStartListener.onStartDrag(PlaylistViewHolder.this);
                            }
                            return false;
                        }
                    });
                    swipeLayout.setLockDrag(false);
                } else {
                    // Locks the swipe both under this row's key in viewBinder and on the layout
                    // itself.
                    viewBinder.lockSwipe(String.valueOf(index));
                    dragHandle.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    swipeLayout.setLockDrag(true);
                }
            }

        }

    }
}
