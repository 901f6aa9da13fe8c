/*
 * Backs a list of radio stations grouped under country headers and laid out with SuperSLim.
 * rebuildItems flattens stations into four parallel lists indexed by adapter row: viewTypes,
 * sectionIds, headerFlags and items. Every bind, header check and count reads these lists, so all
 * four must always grow together. Station rows toggle their membership in selectedStations, the
 * list shared with the host RadioStationActivity, and stations are compared by url. Rater and
 * feedback holders report changes through changeListener, which rebuilds the lists and redraws.
 */
package com.zallalin.aplication.template.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.RadioStationActivity;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.adapter.viewholder.AdViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.BaseViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.FeedbackViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.NativeAdViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.RaterViewHolder;
import com.zallalin.aplication.template.common.AppRaterDialog;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;
import com.zallalin.aplication.template.model.CatalogEntry;
import com.zallalin.aplication.template.model.Country;
import com.zallalin.aplication.template.model.RadioEntry;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class RadioAdapter extends RecyclerView.Adapter {
    /**
     * A copy of the stations passed in. Country entries become headers, and the rest are bound as
     * RadioEntry stations.
     */
    public ArrayList<CatalogEntry> stations;
    /**
     * Row codes are 0 for a station, 1 for a native ad, 2 for feedback, 3 for the rater and 4 for
     * a country header.
     */
    public ArrayList<Integer> viewTypes;
    /**
     * For each row, the adapter position of the header that opens its section. Rows before the
     * first country get 0.
     */
    public ArrayList<Integer> sectionIds;
    /**
     * Per-row data. Headers and stations hold their CatalogEntry, while ad, feedback and rater
     * rows hold the Integer 1, 2 or 3 as a placeholder.
     */
    public ArrayList<Object> items;
    public ArrayList<Boolean> headerFlags;
    public ArrayList<CmsNativeAd> nativeAdItems;
    /**
     * Shared with the caller. The click listener adds and removes entries in place.
     */
    public ArrayList<RadioEntry> selectedStations;
    FrameLayout.LayoutParams itemParams;
    int radioNameColor;
    int countryColor;
    int itemHeight;
    int sectionIndex;
    int headerIndex;
    /**
     * Number of stations since the last header. It resets to 0 at each country and decides where
     * ads go.
     */
    int itemIndex;
    private int headerDisplay;
    private boolean marginsFixed;
    private final Context context;
    /**
     * Passed to feedback and rater holders. A rebuild reads again the preferences behind
     * addRaterItem and addFeedbackItem, so those rows can drop out.
     */
    protected NativeAdViewHolder.OnDataChangedListener changeListener = new NativeAdViewHolder.OnDataChangedListener() {
        @Override
        public void onChanged() {
            rebuildItems();
            notifyDataSetChanged();
        }
    };
    View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioEntry radio = (RadioEntry) v.getTag();
            // Rows rebuilt while typing hold fresh copies, so the selection is looked up by url.
            radio.checked = !isSelected(radio);
            // Only the clicked row's button image changes here, and no notify call is made.
            ImageView selectBtn = (ImageView) v.findViewById(R.id.selectBtn);
            if (radio.checked) {
                selectedStations.add(radio);
                selectBtn.setImageResource(BaseActivity.getDrawableId("checkmark", context));
                ((RadioStationActivity) context).showDoneIcon();
            } else {
                // Walking backwards lets entries be removed by index during the loop. Every entry
                // with this url is removed, duplicates included.
                for (int i = selectedStations.size() - 1; i >= 0; i--) {
                    if (selectedStations.get(i).url.equals(radio.url)) selectedStations.remove(i);
                }
                selectBtn.setImageResource(BaseActivity.getDrawableId("add_radio_btn", context));
                // When the last selection is gone, the host shows its close icon. The casts need
                // context to be a RadioStationActivity.
                if (selectedStations.size() <= 0) {
                    ((RadioStationActivity) context).showCloseIcon();
                }
            }
        }
    };

    public RadioAdapter(Context context, int headerDisplay, ArrayList<CatalogEntry> stations, ArrayList<RadioEntry> selectedStations, ArrayList<CmsNativeAd> nativeAdItems) {
        this.selectedStations = selectedStations;
        this.context = context;
        this.headerDisplay = headerDisplay;
        // clone copies only the list, so resetting checked below also changes the caller's
        // entries.
        this.stations = (ArrayList<CatalogEntry>) stations.clone();

        for (CatalogEntry item : this.stations) {
            item.checked = false;
        }
        this.itemHeight = (int) (UIApplication.screenWidth * 0.19f);
        this.itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);

        this.radioNameColor = BaseActivity.getThemeColor("radio_name", this.context);
        // countryColor is read from one pixel of the search_text2 drawable: (3, 3) when the bitmap
        // is wider than 3 px, otherwise (0, 0).
        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), BaseActivity.getDrawableId("search_text2", this.context));
        if (bmp.getWidth() > 3)
            this.countryColor = bmp.getPixel(3, 3);
        else
            this.countryColor = bmp.getPixel(0, 0);

        viewTypes = new ArrayList<>();
        sectionIds = new ArrayList<>();
        headerFlags = new ArrayList<>();
        this.items = new ArrayList<>();
        this.nativeAdItems = nativeAdItems;
        rebuildItems();
    }

    /**
     * Each country entry becomes a header (type 4) and opens a section whose id is the header's
     * own row position. Every following row carries that id. Stations before the first country use
     * section 0 on every build.
     */
    public void rebuildItems() {
        viewTypes.clear();
        sectionIds.clear();
        headerFlags.clear();
        items.clear();
        sectionIndex = 0;
        headerIndex = 0;
        itemIndex = 0;
        int counter = 0;
        // For example, take stations [CountryA, s1, s2, CountryB, s3] with rater and feedback
        // enabled and no ads. Rows are header, s1, s2, header, s3, rater, feedback, and sectionIds
        // read 0, 0, 0, 3, 3, 3, 3.
        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i).isCountry) {
                sectionIndex = viewTypes.size();
                sectionIds.add(sectionIndex);
                viewTypes.add(4);
                itemIndex = 0;
                headerFlags.add(true);
                items.add(stations.get(i));
            } else {
                sectionIds.add(sectionIndex);
                viewTypes.add(0);
                headerFlags.add(false);
                items.add(stations.get(i));
                itemIndex += 1;
                counter += 1;

                // counter runs across all sections, so rater and feedback rows appear at most
                // once, after the third station overall. The helpers add the view type, and the
                // other parallel lists are filled here.
                if (counter == 3) {
                    if (addRaterItem()) {
                        sectionIds.add(sectionIndex);
                        headerFlags.add(false);
                        items.add(3);
                    }


                    if (addFeedbackItem()) {
                        sectionIds.add(sectionIndex);
                        headerFlags.add(false);
                        items.add(2);
                    }


                }

                // With nativeAdInterval 5, an ad follows the 4th, 8th, ... station of each section,
                // only while ads are loaded. nativeAdInterval must not be 1.
                if (itemIndex % (PlaylistManager.nativeAdInterval - 1) == 0) {
                    if (nativeAdItems != null) {
                        if (nativeAdItems.size() > 0) {
                            viewTypes.add(1);
                            sectionIds.add(sectionIndex);
                            headerFlags.add(false);
                            items.add(1);
                        }
                    }
                }
            }
        }
        Log.i("", "Zavrseno");
    }

    /**
     * Builds an AppRaterDialog over the app's preferences only to ask whether rating is disabled.
     * When it is not, it appends view type 3 and returns true, so the caller fills the other three
     * lists.
     */
    private boolean addRaterItem() {
        AppRaterDialog ratingDialog = new AppRaterDialog(context, PrefStore.getInstance(context).getPrefs(), 0.0f, 1, 4, context.getString(R.string.feedbackMail));
        if (!ratingDialog.isRatingDisabled()) {
            viewTypes.add(3);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The showFeedbackValue preference, which is true when never set, decides whether a feedback
     * row of type 2 is appended.
     */
    private boolean addFeedbackItem() {
        boolean showFeedback = PrefStore.getInstance(context).getBoolean("showFeedbackValue", true);
        if (showFeedback) {
            viewTypes.add(2);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Throws for any position past the end of headerFlags, which holds one entry per row.
     */
    public boolean isHeader(int position) {
        return headerFlags.get(position);

    }

    /**
     * An unknown view type matches no case, and the method returns null.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.item_radio, parent, false);
                holder = new RadioViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.my_item_native, parent, false);
                holder = new AdViewHolder(context, view, itemParams, nativeAdItems);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_feedback_rater, parent, false);
                holder = new FeedbackViewHolder(context, view, itemParams, itemHeight, changeListener);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_feedback_rater, parent, false);
                holder = new RaterViewHolder(context, view, itemParams, itemHeight, changeListener);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_radio_header, parent, false);
                holder = new CountryHeaderHolder(view);
                break;
        }
        return holder;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(position);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        View v = holder.itemView;
        holder.bind(position);

        // A holder with no view or no layout params keeps what it has, because the GridSLM params
        // are built from the existing ones.
        if (v == null || v.getLayoutParams() == null) {
            return;
        }

        // Each row's params are rewrapped on every bind. Headers get headerDisplay and a width that
        // depends on marginsFixed, and every row gets its section id from sectionIds.
        final GridSLM.LayoutParams lp = new GridSLM.LayoutParams(v.getLayoutParams());

        if (isHeader(position)) {
            // headerDisplay and marginsFixed come from the setters below, which rebind only header
            // rows after a change.
            lp.headerDisplay = headerDisplay;

            // Check to see if it should be full width.
            if (lp.isHeaderInline() || (marginsFixed && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Start and end margins are automatic only while marginsFixed is false.
            lp.headerEndMarginIsAuto = !marginsFixed;
            lp.headerStartMarginIsAuto = !marginsFixed;
        }

        // Every section, header row included, uses the linear section manager.
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(100);
        lp.setFirstPosition(sectionIds.get(position));
        v.setLayoutParams(lp);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    /**
     * Stores the value and rebinds the header rows, the only rows whose params depend on it.
     */
    public void setHeaderDisplay(int headerDisplay) {
        this.headerDisplay = headerDisplay;
        refreshHeaders();
    }

    /**
     * Stores the value and rebinds the header rows, whose width and auto margins depend on it.
     */
    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
        refreshHeaders();
    }

    private void refreshHeaders() {
        // Walks adapter rows, not stations, so ad, rater and feedback rows keep headers in place.
        for (int i = 0; i < headerFlags.size(); i++) {
            if (isHeader(i)) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    /**
     * Matches by url rather than by object, so a rebuilt or copied entry still shows as selected.
     * A null selectedStations counts as nothing selected.
     */
    private boolean isSelected(RadioEntry cat) {
        if (selectedStations != null) {
            for (RadioEntry item : selectedStations) {
                if (item.url.equals(cat.url))
                    return true;
            }
        }
        return false;

    }

    public class CountryHeaderHolder extends BaseViewHolder {
        AutofitTextView countryView;

        public CountryHeaderHolder(View view) {
            // Headers pass null params to the base holder. Their GridSLM params are built in
            // bindHolder from the inflated ones.
            super(view, null);
            this.countryView = (AutofitTextView) view.findViewById(R.id.country);
            this.countryView.setTextColor(countryColor);
            this.countryView.setTypeface(MainActivity.primaryTypeface);
        }

        public void bind(int position) {
            // Type 4 rows come from entries whose isCountry is true, and this cast requires them
            // to be Country objects.
            Country data = (Country) items.get(position);
            countryView.setBackgroundResource(BaseActivity.getDrawableId("playlist_header", context));
            countryView.setText(data.name);
        }

    }

    public class RadioViewHolder extends BaseViewHolder {

        private LinearLayout containerLayout;
        private AutofitTextView radioNameView;
        private ImageView selectButton;

        private void bindViews(View view) {
            containerLayout = (LinearLayout) view.findViewById(R.id.linearContainer);
            radioNameView = (AutofitTextView) view.findViewById(R.id.radioName);
            selectButton = (ImageView) view.findViewById(R.id.selectBtn);
        }

        public RadioViewHolder(View view) {
            // Every station row shares the one itemParams object, and bindHolder later wraps it in
            // new GridSLM params.
            super(view, itemParams);
            bindViews(view);
            radioNameView.setTextColor(countryColor);
            radioNameView.setTypeface(MainActivity.primaryTypeface);
            // This second color call replaces countryColor, so station names show in
            // radioNameColor.
            radioNameView.setTextColor(radioNameColor);
            view.setLayoutParams(itemParams);
        }

        @Override
        public void bind(final int position) {
            final RadioEntry cat = (RadioEntry) items.get(position);
            // The background and button are looked up for the current skin on each bind, so a skin
            // change shows at the next rebind.
            containerLayout.setBackgroundResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_playlist_bg", "drawable", context.getPackageName()));
            selectButton.setImageResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_add_radio_btn", "drawable", context.getPackageName()));
            radioNameView.setText(cat.name);
            containerLayout.setTag(cat);
            // All rows share one click listener, which finds the station through the tag set just
            // above.
            containerLayout.setOnClickListener(radioClickListener);


            // The skin button set above is replaced here by the checkmark or add_radio_btn
            // drawable. The choice is made by url match against selectedStations.
            if (isSelected(cat)) {
                selectButton.setImageResource(BaseActivity.getDrawableId("checkmark", context));

            } else {
                selectButton.setImageResource(BaseActivity.getDrawableId("add_radio_btn", context));

            }
        }

    }
}
