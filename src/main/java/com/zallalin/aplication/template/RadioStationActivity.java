/*
 * Lets the user browse the shared radio catalog as country sections with their stations, pick
 * stations, and add those picks to the current playlist. Each edit of the search box rebuilds the
 * adapter from filterItems and passes along the stations already selected and any native ads, so
 * neither is lost when the list changes. A global-layout listener tracks whether the soft keyboard
 * covers the screen. The done icon copies every selected station into PlaylistManager's current
 * playlist as a RadioStream, returns RESULT_OK and finishes; the back key just closes without
 * saving.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.zallalin.aplication.template.adapter.RadioAdapter;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.Country;
import com.zallalin.aplication.template.model.CatalogEntry;
import com.zallalin.aplication.template.model.RadioEntry;
import com.zallalin.aplication.template.model.media.Playlist;
import com.zallalin.aplication.template.model.media.RadioStream;
import com.tonicartos.superslim.LayoutManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class RadioStationActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    private RelativeLayout root;
    private RelativeLayout adView;
    private LinearLayout container;
    private LinearLayout header;
    private EditText search;
    private ImageView done;
    private ImageView searchBgd;
    private RecyclerView searchList;
    private AVLoadingIndicatorView progressBar;
    private RelativeLayout searchContainer;

    /**
     * Set by the global-layout listener in onCreate on every layout pass.
     */
    boolean keyboardVisible;

    private boolean marginsFixed;
    /**
     * Native ads from the CMS; null until onCmsLoaded receives them, and handed to each new
     * adapter.
     */
    public ArrayList<CmsNativeAd> cmsItems;

    RadioAdapter adapter;
    /**
     * Holds the previous adapter's selection while a new adapter is built in afterTextChanged.
     */
    public ArrayList<RadioEntry> items = new ArrayList<>();

    /**
     * Last country seen by filterItems whose header has not yet been added for a matching station;
     * as a field, it outlives a single call.
     */
    Country pendingHeader;

    private void findViews() {
        root = (RelativeLayout) findViewById(R.id.root);
        adView = (RelativeLayout) findViewById(R.id.adView);
        container = (LinearLayout) findViewById(R.id.container);
        header = (LinearLayout) findViewById(R.id.header);
        search = (EditText) findViewById(R.id.search);
        done = (ImageView) findViewById(R.id.done);
        searchBgd = (ImageView) findViewById(R.id.searchBgd);
        searchList = (RecyclerView) findViewById(R.id.searchList);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
        searchContainer = (RelativeLayout) findViewById(R.id.searchContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_station);
        findViews();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Halts any scroll in progress before the adapter underneath it is replaced.
                searchList.stopScroll();
                String value = s.toString();

                // The old adapter's selection is read before that adapter is dropped and is given
                // to the new one, so picks survive a change of query.
                items = adapter.selectedStations;
                searchList.setAdapter(null);
                adapter = null;
                ArrayList<CatalogEntry> streams = filterItems(value);

                // cmsItems is passed so that ads already loaded carry over, and the same margin
                // setting and header display are applied as in onCreate.
                adapter = new RadioAdapter(RadioStationActivity.this,
                        18, streams, items,cmsItems);
                adapter.setMarginsFixed(marginsFixed);
                adapter.setHeaderDisplay(17);
                searchList.setAdapter(adapter);
            }


        });

        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter only closes the keyboard, because filtering has already happened as
                    // the text changed.
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        final View rootView = root;

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                final int screenSize = rootView.getRootView().getHeight();
                // Height of the part of the root view below the visible frame. Example: a root
                // height of 2000 and an r.bottom of 1200 give 800, which exceeds 2000 × 0.15 =
                // 300, so the keyboard counts as visible.
                final int keypadHeight = screenSize - r.bottom;

                if (keypadHeight > screenSize * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    keyboardVisible = true;
                }
                else {
                    keyboardVisible = false;
                }
            }
        });

        if (savedInstanceState != null) {
            // Falls back to the resource default when the saved state lacks the key.
            marginsFixed = savedInstanceState
                    .getBoolean("key_margins_fixed", getResources().getBoolean(R.bool.default_margins_fixed));
        } else {
            marginsFixed = getResources().getBoolean(R.bool.default_margins_fixed);
        }

        searchList.setLayoutManager(new LayoutManager(this));
        adapter = new RadioAdapter(this,
                18, PlaylistManager.getInstance().radioCatalog, new ArrayList<RadioEntry>(), cmsItems);
        adapter.setMarginsFixed(marginsFixed);
        adapter.setHeaderDisplay(17);
        searchList.setAdapter(adapter);



        setupClickListeners();
        applyTheme();
    }

    @Override
    public void onBackPressed() {
        // Leaves without calling saveSelection, so stations picked here are not added to the
        // playlist.
        super.onBackPressed();
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns true at the first value that occurs as a substring of key, and an empty array gives
     * false. Example: key "rock fm" with values {"jazz", "rock"} is true.
     */
    private boolean containsAny(String key, String[] values) {
        boolean hasIt = false;
        if(values.length > 0 ) {
            for(int i = 0; i < values.length; i++) {
                String value = values[i];
                if(key.contains(value)) {
                    hasIt = true;
                    break;
                }
            }
        }
        return hasIt;
    }

    // A matching country keeps its matching stations; a matching station brings its country header along.
    public ArrayList<CatalogEntry> filterItems( String query) {
        // A null query returns the shared radioCatalog list itself, an empty one returns a new
        // list with every entry, and anything else is split on single spaces into lowercased
        // parts. The catalog must list each country directly before its stations. With one part, a
        // matching country keeps all its stations; with several, a station is kept only if its own
        // name matches too. Example: "rock uk" keeps "Rock FM" under "UK", but drops "Rock Paris"
        // under "France" because neither part occurs in its country.
        ArrayList<CatalogEntry> results = new ArrayList<>();
        if(query != null) {
            if(!query.equals("")) {
                if ((PlaylistManager.getInstance().radioCatalog != null) && (PlaylistManager.getInstance().radioCatalog.size() > 0)) {
                    String[] queryParts = query.toLowerCase().split(" ");
                    // Position in results of the last header added through the station branch;
                    // stations kept there take it as their index.
                    int headerIndex = 0;
                    for(int u = 0; u < PlaylistManager.getInstance().radioCatalog.size(); u++ ) {
                        CatalogEntry entry = PlaylistManager.getInstance().radioCatalog.get(u);
                        if (entry.isCountry) {
                            // Every country entry replaces pendingHeader, so a station is only
                            // ever paired with the country listed before it.
                            pendingHeader = (Country)entry;
                            if (containsAny(pendingHeader.name.toLowerCase(), queryParts)) {
                                Country header = pendingHeader.copy();
                                // A header's index is its own position in results, and its
                                // stations get that same value. Example: with three entries
                                // already in results, the header gets 3 and each kept station also
                                // gets 3.
                                header.index = results.size();
                                results.add(header);
                                boolean added = false;
                                // The stations of this country are consumed here
                                while (true) {
                                    // Advances u past this country's stations and stops at the
                                    // next country or the catalog end; the outer loop's u++ then
                                    // lands on that next country.
                                    if ((u + 1 < PlaylistManager.getInstance().radioCatalog.size()) && !PlaylistManager.getInstance().radioCatalog.get(u + 1).isCountry) {
                                        u = u + 1;
                                        // Copies are added, so the shared catalog entries keep
                                        // their own index values.
                                        RadioEntry s = ((RadioEntry) PlaylistManager.getInstance().radioCatalog.get(u)).copy();
                                        if (queryParts.length == 1 || containsAny(s.name.toLowerCase(), queryParts)) {
                                            s.index = header.index;
                                            results.add(s);
                                            added = true;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (!added) {
                                    // A header with no kept stations is taken back out, so no
                                    // empty section is shown.
                                    results.remove(header);
                                }
                            }
                        } else {
                            if (containsAny(((RadioEntry) entry).name.toLowerCase(), queryParts)) {
                                RadioEntry s = ((RadioEntry) entry).copy();
                                // Reached only for stations of a country that did not itself
                                // match, because a matching country consumes all of its stations
                                // above.
                                if (queryParts.length == 1 || containsAny(s.country, queryParts)) {

                                    // The header is added only before the first kept station of
                                    // its country; later stations reuse headerIndex.
                                    if (pendingHeader != null) {
                                        Country header = pendingHeader.copy();
                                        header.index = results.size();
                                        headerIndex = header.index;
                                        results.add(header);
                                        pendingHeader = null;
                                    }
                                    s.index = headerIndex;
                                    results.add(s);
                                }
                            }
                        }
                    }
                }

            }
            else {
                results.addAll(PlaylistManager.getInstance().radioCatalog);
            }
        }
        else {
            results = PlaylistManager.getInstance().radioCatalog;
        }
        return results;
    }


    @Override
    protected void applyTheme() {
        root.setBackgroundResource(getDrawableId("bg", this));
        searchBgd.setImageResource(getDrawableId("search_box", this));
        done.setImageResource(getDrawableId("close_btn", this));
        search.setTypeface(MainActivity.primaryTypeface);
        search.setTextColor(getThemeColor("search_text2", getApplicationContext()));
        search.setHintTextColor(getThemeColor("search_text1", getApplicationContext()));

        progressBar.setIndicatorColor(getThemeColor("search_text1", getApplicationContext()));
    }


    /**
     * Swaps the done icon between the close and done images; applyTheme starts it on the close
     * image.
     */
    public void showCloseIcon() {
        done.setImageResource(getDrawableId("close_btn", this));
    }

    public void showDoneIcon() {
        done.setImageResource(getDrawableId("done_btn", this));
    }

    private void setupClickListeners() {
        done.setOnClickListener(this);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the done icon is registered with this listener, by setupClickListeners.
        switch (v.getId()) {
            case R.id.done:
                // The selection is saved before finishing, and RESULT_OK is set even when nothing
                // was selected.
                saveSelection();
                setResult(RESULT_OK);
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                break;

            default:
                break;
        }
    }



    private void saveSelection() {
        // Each selected station is appended in selection order with no check for entries already
        // in the playlist, and a missing current playlist is created on first use.
        for(int i = 0; i < adapter.selectedStations.size(); i++) {
            RadioEntry selected = adapter.selectedStations.get(i);
            // Only name, url and country are carried into the RadioStream.
            RadioStream e = new RadioStream();
            e.name = selected.name;
            e.url = selected.url;
            e.country = selected.country;

            if (PlaylistManager.getInstance().currentPlayList == null) {
                PlaylistManager.getInstance().currentPlayList = new Playlist();
            }
            PlaylistManager.getInstance().currentPlayList.entries.add(e);
        }
    }

    @Override
    public void onCmsLoaded(String appName) {

        if (appName.equalsIgnoreCase(getString(R.string.cms_native))) {
            cmsItems = CmsManager.getNativeAds(this, appName);
            // A null or empty ad list, or a missing adapter, leaves the shown list as it is,
            // though cmsItems still keeps what the CMS returned.
            if (cmsItems != null) {
                if(cmsItems.size() > 0) {
                    if (adapter != null) {
                        adapter.nativeAdItems = cmsItems;
                        // The adapter gets the ads, rebuilds its rows to include them, then
                        // redraws.
                        adapter.rebuildItems();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
