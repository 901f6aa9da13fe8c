/*
 * Lists the user's playlists in a RecyclerView whose rows can be reordered by dragging through an
 * ItemTouchHelper, and filters them from a search box. onCreate binds the views, themes them and
 * builds the adapter before the text listener can fire, since that listener calls into the
 * adapter. Typing a query passes it to the adapter's filter and turns dragging off, and clearing
 * the box turns dragging back on. Native ads that arrive from the CMS are pushed into the existing
 * adapter, and the playlists are saved through PlaylistManager whenever the screen stops.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.zallalin.aplication.template.adapter.PlaylistAdapter;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.callback.OnStartDragListener;
import com.zallalin.aplication.template.common.drag.DragCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class PlaylistsActivity extends BaseActivity implements OnStartDragListener {

    private RelativeLayout root;
    private RelativeLayout adView;
    private LinearLayout container;
    private LinearLayout header;
    private ImageView searchBgd;
    private EditText search;
    private ImageView back;
    private RecyclerView playListsList;
    private AVLoadingIndicatorView progressBar;

    PlaylistAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Filled by onCmsLoaded, and null until the CMS reports the native-ad list.
     */
    public ArrayList<CmsNativeAd> nativeAds;

    private void findViews() {
        root = (RelativeLayout) findViewById(R.id.root);
        adView = (RelativeLayout) findViewById(R.id.adView);
        container = (LinearLayout) findViewById(R.id.container);
        header = (LinearLayout) findViewById(R.id.header);
        searchBgd = (ImageView) findViewById(R.id.searchBgd);
        search = (EditText) findViewById(R.id.search);
        back = (ImageView) findViewById(R.id.back);
        playListsList = (RecyclerView) findViewById(R.id.playListsList);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlists);
        // Must run before applyTheme and setupRecycler, which both read the view fields it fills.
        findViews();

        applyTheme();
        setupRecycler();

        setupBackButton();

        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Returning true consumes the Enter key-down, so the EditText's own handling
                    // never sees it; every other key event, including Enter's key-up, falls
                    // through with false.
                    return true;
                }
                return false;
            }
        });

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();

                // An empty box clears the adapter's dragDisabled flag and passes an empty
                // constraint to its filter; any other text sets the flag while that text is used
                // as the filter constraint.
                if(TextUtils.isEmpty(value)) {
                    adapter.dragDisabled = false;
                    adapter.getFilter().filter("");
                }
                else {
                    adapter.dragDisabled= true;
                    adapter.getFilter().filter(value);
                }
                    // Runs after every edit, so the list starts at its top whatever the new
                    // filtered size.
                    playListsList.scrollToPosition(0);
            }


        });




    }

    /**
     * Does nothing when no view holds focus, since the window token comes from the focused view.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit as the back icon: a cancelled result and a hidden keyboard before the activity
        // finishes.
        this.setResult(RESULT_CANCELED);
        hideKeyboard();
        super.onBackPressed();
    }


    public void setupBackButton() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                hideKeyboard();
                finish();

            }
        });
    }

    private void setupRecycler() {

        playListsList.setHasFixedSize(true);
        // nativeAds is still null here unless onCmsLoaded already ran; ads reach the adapter later
        // through adapter.nativeAds.
        adapter = new PlaylistAdapter(this,this,nativeAds);
        playListsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        playListsList.setAdapter(adapter);

        // Create the ItemTouchHelper
        ItemTouchHelper.Callback callback = new DragCallback(adapter);
        // DragCallback gets the same adapter that is shown, and onStartDrag later hands view
        // holders to this helper.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(playListsList);
    }

    @Override
    protected void applyTheme() {
        root.setBackgroundResource(getDrawableId("bg", this));
        searchBgd.setImageResource(getDrawableId("search_box", this));
        back.setImageResource(getDrawableId("back_btn", this));

        search.setTypeface(MainActivity.primaryTypeface);
        search.setTextColor(getThemeColor("search_text2", getApplicationContext()));
        search.setHintTextColor(getThemeColor("search_text1", getApplicationContext()));

        progressBar.setIndicatorColor(getThemeColor("search_text1", getApplicationContext()));
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Guards against calls that arrive before setupRecycler has created the helper.
        if(mItemTouchHelper != null)
            mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onCmsLoaded(String appName) {

        // Only the CMS entry whose name matches the cms_native string, ignoring case, is handled;
        // every other name is ignored.
        if (appName.equalsIgnoreCase(getString(R.string.cms_native))) {
            nativeAds = CmsManager.getNativeAds(this, appName);
            // A null or empty ad list leaves the adapter unchanged, while nativeAds keeps whatever
            // the CMS returned.
            if (nativeAds != null) {
                if(nativeAds.size() > 0) {
                    // Skipped when the adapter doesn't exist yet; setupRecycler then builds it
                    // from the nativeAds field.
                    if (adapter != null) {
                        adapter.nativeAds = nativeAds;
                        // The ad list is swapped in first, then the adapter rebuilds its items and
                        // redraws them.
                        adapter.refreshItems();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    @Override
    protected void onStop() {
        // Saved before super.onStop, so reorderings made here are written out each time the screen
        // leaves view.
        PlaylistManager.getInstance().savePlayLists(getApplicationContext());
        super.onStop();
    }
}
