/*
 * Base RecyclerView adapter that holds the context, an optional drag listener, a list of
 * CmsNativeAd items and a list of row view-type codes that subclasses fill and read.
 * onCreateViewHolder and onBindViewHolder pass straight to createItemViewHolder and
 * bindViewHolder, which subclasses override; the base versions return null and do nothing, and
 * getItemCount is 0, so this class alone shows no rows. addRaterItem and addFeedbackItem append
 * the rater (3) and feedback (2) codes when preferences allow. Filtering, moving and dismissing
 * are stubs: getFilter returns null and onItemMove returns false.
 */
package com.zallalin.aplication.template.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.zallalin.aplication.template.adapter.viewholder.BaseViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.NativeAdViewHolder;
import com.zallalin.aplication.template.common.AppRaterDialog;
import com.zallalin.aplication.template.common.PrefStore;
import com.zallalin.aplication.template.common.callback.ItemTouchCallback;
import com.zallalin.aplication.template.common.callback.OnStartDragListener;

import java.util.ArrayList;

public class BaseItemAdapter extends RecyclerView.Adapter implements Filterable, ItemTouchCallback {

    protected final OnStartDragListener dragStartListener;
    public ArrayList<CmsNativeAd> items;
    protected Context context;
    /**
     * Handed to feedback and rater holders. It rebuilds viewTypes through refreshItems before
     * notifyDataSetChanged, so the redraw reads the new row layout and picks up changed
     * preferences; notifying first would redraw with the old types.
     */
    protected NativeAdViewHolder.OnDataChangedListener feedbackListener = new NativeAdViewHolder.OnDataChangedListener() {
        @Override
        public void onChanged() {
            refreshItems();
            notifyDataSetChanged();
        }
    };
    /**
     * One entry per row, holding that row's view-type code; subclasses use its size as the item
     * count and index it in getItemViewType.
     */
    protected ArrayList<Integer> viewTypes = new ArrayList<>();
    protected int itemHeight;

    protected BaseItemAdapter(Context context, OnStartDragListener dragStartListener, ArrayList<CmsNativeAd> items) {
        this.dragStartListener = dragStartListener;
        this.context = context;
        this.items = items;
    }

    // view type 3: rater item, only while the rating has not been given yet
    protected boolean addRaterItem() {
        // The dialog is built only to read isRatingDisabled from the shared preferences and is not
        // shown here.
        AppRaterDialog raterDialog = new AppRaterDialog(context, PrefStore.getInstance(context).getPrefs(), 0.0F, 1, 4,
                context.getString(R.string.feedbackMail));
        boolean hideRater = raterDialog.isRatingDisabled();
        if (!hideRater) {
            viewTypes.add(3);
        }
        return !hideRater;
    }

    // view type 2: feedback item
    protected boolean addFeedbackItem() {
        // Defaults to true when the key is absent, so the feedback row appears until a false value
        // is stored.
        boolean showFeedback = PrefStore.getInstance(context).getBoolean("showFeedbackValue", true);
        if (showFeedback) {
            viewTypes.add(2);
        }

        return showFeedback;
    }

    protected void refreshItems() {

    }

    /**
     * onCreateViewHolder returns this result to RecyclerView as-is, so subclasses must override it
     * to return a real holder.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder, which returns
        // BaseViewHolder.
        bindViewHolder((BaseViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onItemDismiss(int position) {

    }
}
