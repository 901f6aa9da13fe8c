/*
 * Lets the user search for songs, pick some of the results and add them to the shared current
 * playlist before closing with RESULT_OK. Typing in searchInput filters a dropdown of recent
 * searches that PrefStore keeps under "recentValue". Pressing Enter, or a line break reaching the
 * text, calls submitSearch, which records the query and starts a YouTubeSearcher that reports back
 * to this activity. onResults rebuilds SongSearchAdapter and carries over the previous adapter's
 * selectedSongs. The dropdown exists only while historyScroll is non-null: showHistory builds it
 * and hideHistory tears it down.
 */
package com.zallalin.aplication.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.zallalin.aplication.template.adapter.SongSearchAdapter;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;
import com.zallalin.aplication.template.common.YouTubeSearcher;
import com.zallalin.aplication.template.model.Song;
import com.zallalin.aplication.template.model.media.Playlist;
import com.zallalin.aplication.template.model.media.VideoStream;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class StreamActivity extends BaseActivity implements YouTubeSearcher.SearchListener {

    private RelativeLayout rootLayout;

    private RelativeLayout searchContainer, adViewLayout;

    private LinearLayout containerLayout, headerLayout;

    /**
     * Holds one suggestion row per history entry, and populateHistory refills it. hideHistory
     * clears only historyScroll, so this field still points at the last layout that was built.
     */
    LinearLayout historyLayout;

    /**
     * Non-null exactly while the dropdown is attached to searchContainer, so showHistory and
     * hideHistory use it as the open/closed flag.
     */
    ScrollView historyScroll;

    private ImageView selectAllButton, deselectAllButton,
            searchBackground, doneButton, tutorialImage;

    private EditText searchInput;

    private RecyclerView searchList;

    private AVLoadingIndicatorView progressIndicator;

    /**
     * Replaced on every onResults. Its selectedSongs list is passed to the next adapter, which is
     * how selections survive new searches; the done button reads the same list.
     */
    SongSearchAdapter adapter;

    /**
     * Null until onCmsLoaded receives the native ad type. Each new adapter gets whatever this
     * holds at that moment.
     */
    public ArrayList<CmsNativeAd> nativeAds;

    /**
     * Set on every layout pass by the listener registered in onCreate.
     */
    boolean keyboardVisible;

    /**
     * Must run after setContentView and before setupListeners and applyTheme, which dereference
     * these fields.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        searchContainer = (RelativeLayout) findViewById(R.id.searchContainer);
        adViewLayout = (RelativeLayout) findViewById(R.id.adView);
        containerLayout = (LinearLayout) findViewById(R.id.container);
        headerLayout = (LinearLayout) findViewById(R.id.header);

        selectAllButton = (ImageView) findViewById(R.id.selectAll);
        deselectAllButton = (ImageView) findViewById(R.id.deselectAll);
        searchBackground = (ImageView) findViewById(R.id.searchBgd);
        searchInput = (EditText) findViewById(R.id.search);
        doneButton = (ImageView) findViewById(R.id.done);
        tutorialImage = (ImageView) findViewById(R.id.tutorial);

        searchList = (RecyclerView) findViewById(R.id.searchList);

        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setContentView(R.layout.activity_stream);

        initViews();

        setupListeners();

        // With IME_ACTION_DONE the keyboard offers a done action. Searches are submitted by the
        // Enter key listener and the line-break watcher in setupListeners.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);


        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The keyboard counts as visible when it hides more than 15% of the root view
                        Rect r = new Rect();
                        rootLayout.getWindowVisibleDisplayFrame(r);
                        // r.bottom is where the visible window ends. For example, a 2000 px root
                        // whose visible frame ends at 1200 gives 800, which is above the 300 px
                        // threshold, so the keyboard counts as visible.
                        int heightDiff = rootLayout.getRootView().getHeight() - r.bottom;

                        if (heightDiff > rootLayout.getRootView().getHeight() * 0.15) {
                             keyboardVisible = true;
                        } else {
                            keyboardVisible = false;
                        }
                    }
                });

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchInput, 0);

        // Images and colors are looked up by name, so this must come after initViews has filled
        // the view fields.
        applyTheme();


        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking a field that already has focus does not fire the focus listener, so the
                // click opens the history too. showHistory does nothing if a dropdown is already
                // open.
                showHistory();
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showHistory();
                } else {

                    hideHistory();
                }
            }
        });

        searchList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the results list closes the dropdown. Returning false leaves the touch
                // to the RecyclerView for scrolling and item clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideHistory();
                }

                return false;
            }
        });
    }

    /**
     * Builds the dropdown only when none is open and at least one recent search exists. Its size
     * follows the measured search box, so if this is called before layout the sizes are 0 and
     * applyBubbleBackground skips the background.
     */
    private void showHistory() {
        ArrayList<String> recent = PrefStore.getInstance(getApplicationContext()).getStringList("recentValue");
        if(historyScroll == null && recent != null && recent.size() > 0) {
            historyScroll = new ScrollView(getApplicationContext());
            historyScroll.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
            // The dropdown is as wide as the search box and four box heights tall, e.g. 600x400
            // for a 600x100 box, and it is shifted right by a fifth of the screen width.
            RelativeLayout.LayoutParams lpHistory = new RelativeLayout.LayoutParams(searchBackground.getWidth(), 4* searchBackground.getHeight());

            lpHistory.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpHistory.leftMargin = (int) (0.2 * UIApplication.screenWidth);

            historyScroll.setLayoutParams(lpHistory);
            // A top padding of half a box height keeps the rows below the bubble's pointer. For a
            // 100 px box the bubble is 400 px tall, its pointer takes the top 20 px, and the
            // padding is 50 px.
            historyScroll.setPadding((int) (0.1 * searchBackground.getWidth()), (int)(0.5 * searchBackground.getHeight()), 0,0);

            int color = getThemeColor("search_history_bg", getApplicationContext());
            applyBubbleBackground(color, historyScroll, searchBackground.getWidth(), 4 * searchBackground.getHeight());
            historyLayout = new LinearLayout(getApplicationContext());
            historyLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            historyLayout.setLayoutParams(lp);
            historyScroll.addView(historyLayout);
            populateHistory(recent, historyLayout);
            searchContainer.addView(historyScroll);

        }
    }

    /**
     * Shared by every history row. It copies the row's text into the field and moves the cursor to
     * the end. setText fires the TextWatcher, which narrows the list to entries containing that
     * text but does not submit a search.
     */
    View.OnClickListener suggestionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String s = ((TextView)v).getText().toString();
            searchInput.setText(s);
            searchInput.setSelection(searchInput.getText().length());
        }
    };

    /**
     * Replaces the rows in container with one single-line row per entry. Each row is 3/5 of the
     * box height, e.g. 60 px for a 100 px box. A null container does nothing; history must not be
     * null.
     */
    private void populateHistory(ArrayList<String> history, LinearLayout container) {
        if(container != null) {
            container.removeAllViews();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,  3 * searchBackground.getHeight() / 5);


            // Newest entries first
            for (int i = 0; i < history.size(); i++) {
                AutofitTextView tvSuggestion = new AutofitTextView(getApplicationContext());
                // submitSearch appends, so history is stored oldest first and reversed here. For
                // example, [a, b, c] is shown as c, b, a.
                tvSuggestion.setText(history.get(history.size() - 1 - i));
                tvSuggestion.setLayoutParams(lp);
                tvSuggestion.setTextColor(getThemeColor("search_history_text", getApplicationContext()));
                tvSuggestion.setMaxLines(1);
                tvSuggestion.setOnClickListener(suggestionClickListener);
                container.addView(tvSuggestion);
            }
        }
    }

    /**
     * Clears historyScroll so the next showHistory builds a fresh dropdown from the current
     * history.
     */
    private void hideHistory() {
        if(historyScroll != null) {
            searchContainer.removeView(historyScroll);
            historyScroll.removeAllViews();
            historyScroll = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the dropdown before the normal back handling finishes the activity.
        hideHistory();
        super.onBackPressed();
    }

    /**
     * Draws a speech-bubble shape of w x h in the given color and sets it as the view's
     * background. The body fills everything below the top 5%, and a triangle in that strip points
     * up from the middle. A null view or a non-positive size returns early, which also keeps
     * Bitmap.createBitmap from being asked for an empty bitmap.
     */
    public void applyBubbleBackground(int color, View view, int w, int h) {
        if(view == null || w <= 0 || h <= 0) return;
        Bitmap bg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

        // For h = 400, dH is 20, so the pointer spans y 0 to 20 and the body spans y 20 to 400.
        float dH = (float)(0.05 * h);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(color);

        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The corner radius is a tenth of the width, e.g. 60 px for w = 600. Before Lollipop the
        // body is a plain rectangle, because the float-bounds drawRoundRect needs API 21.
        Canvas canvas = new Canvas(bg);

        // Draw the bubble body
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            canvas.drawRoundRect(0, dH, canvas.getWidth(), canvas.getHeight(), canvas.getWidth()/10, canvas.getWidth()/10, backgroundPaint);
        else
            canvas.drawRect(0, dH, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

        // Draw small pointing bubble
        Path triangle = new Path();
        triangle.setFillType(Path.FillType.EVEN_ODD);
        // The base runs from 40% to 60% of the width at y = dH, with the apex at the center top.
        // For w = 600 the base spans 240 to 360 and the apex is at 300.
        triangle.moveTo((float)(0.4*w), dH);
        triangle.lineTo((float)(0.5*w), 0);
        triangle.lineTo((float)(0.6*w), dH);
        triangle.lineTo((float)(0.4*w), dH);
        triangle.close();
        canvas.drawPath(triangle, backgroundPaint);


        // Apply the bubble as background of the view
        view.setBackgroundDrawable(new BitmapDrawable(bg));
    }

    /**
     * Every image and color is resolved by name through getDrawableId and getThemeColor, so a
     * theme is switched by what those names resolve to. The done button starts with the close
     * icon.
     */
    public void applyTheme() {
        rootLayout.setBackgroundResource(getDrawableId("bg", this));

        tutorialImage.setImageResource(getDrawableId("search_bg", this));

        selectAllButton.setImageResource(getDrawableId("select_all", this));
        deselectAllButton.setImageResource(getDrawableId("deselect_all", this));
        doneButton.setImageResource(getDrawableId("close_btn", this));

        searchBackground.setImageResource(getDrawableId("search_box", this));
        searchInput.setTypeface(MainActivity.primaryTypeface);
        searchInput.setTextColor(getThemeColor("search_text2", getApplicationContext()));
        searchInput.setHintTextColor(getThemeColor("search_text1", getApplicationContext()));

        // The loading spinner uses the same color as the hint text.
        progressIndicator.setIndicatorColor(getThemeColor("search_text1", getApplicationContext()));

    }

    /**
     * The done button shows close while nothing is selected and done once songs are picked. Only
     * the icon changes; the click handler stays the same.
     */
    public void setCloseIcon() {
        doneButton.setImageResource(getDrawableId("close_btn", this));
    }

    public void setDoneIcon() {
        doneButton.setImageResource(getDrawableId("done_btn", this));
    }

    private void setupListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each selected song becomes a VideoStream appended to PlaylistManager's current
                // playlist. With no adapter or no selection, the button just closes.
                if (adapter != null && adapter.selectedSongs != null){

                    for(Song song : adapter.selectedSongs) {

                        // Song fields map onto the stream crosswise: path becomes the thumbnail
                        // URL, album the name, artist the channel id and title the video id. Title
                        // is also the field onResults compares to drop duplicates.
                        VideoStream item = new VideoStream();
                        item.thumbUrl = song.path;
                        item.name = song.album;
                        item.channelId = song.artist;
                        item.videoId = song.title;
                        item.duration = song.duration;


                        // Checked inside the loop, so an empty selection never creates a playlist.
                        if (PlaylistManager.getInstance().currentPlayList == null){
                            PlaylistManager.getInstance().currentPlayList = new Playlist();
                        }

                        PlaylistManager.getInstance().currentPlayList.entries.add(item);
                    }
                }

                // RESULT_OK is set even when nothing was added, so every close through this button
                // reports OK.
                setResult(RESULT_OK);
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                finish();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-read on each keystroke so the list includes searches saved by submitSearch.
                ArrayList<String> history = PrefStore.getInstance(getApplicationContext()).getStringList("recentValue");

                String input = searchInput.getText().toString();

                // Non-empty input keeps the entries that contain it, case-sensitively: "rock"
                // keeps "rock ballads" but not "Rock". Empty input restores the full list. With no
                // stored history the rows are left as they are.
                if(!input.equals("")) {
                    if(history != null && history.size() > 0) {
                        ArrayList<String> hi = new ArrayList<String>();
                        for(String item : history) {
                            if(item.contains(input))
                                hi.add(item);
                        }
                        // If no dropdown was ever built, historyLayout is null and populateHistory
                        // does nothing.
                        populateHistory(hi, historyLayout);
                    }
                }
                else
                    if(history != null && history.size() > 0) {
                        populateHistory(history, historyLayout);
                    }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Every Enter key-down is consumed, even on an empty field, so Enter never reaches
                // the text. Only non-empty text is submitted.
                boolean consumed = false;
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        i == KeyEvent.KEYCODE_ENTER) {
                    consumed = true;
                        if (!searchInput.getText().toString().equals("")) {
                            submitSearch();

                        }

                }

                return consumed;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A typed or pasted line break submits the text before it, unless that text is empty
                if (editable.toString().contains("\n")) {
                    // The limit of -1 keeps the first piece even when the text starts with a line
                    // break. "jazz\nx" leaves "jazz", while "\njazz" leaves an empty field and no
                    // search. setText runs this watcher again, but the new text has no line break,
                    // so it stops there.
                    searchInput.setText(editable.toString().split("\n", -1)[0]);
                    if (!searchInput.getText().toString().equals(""))
                        submitSearch();
                }
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter != null) {
                    // The done icon appears only if at least one song ended up selected, which is
                    // not the case for an empty result list.
                    adapter.selectAll();
                    if(adapter.selectedSongs != null && adapter.selectedSongs.size() > 0)
                        setDoneIcon();
                }
            }
        });

        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter != null) {
                    adapter.deselectAll();
                    // Nothing stays selected, so the icon always reverts to close.
                    setCloseIcon();
                }
            }
        });
    }

    /**
     * Moves the query to the end of the stored history, trims it to ten entries and saves it. Then
     * it starts a search whose answer arrives in onResults or onError, either of which hides the
     * spinner shown here.
     */
    private void submitSearch() {
        ArrayList<String> recentList = PrefStore.getInstance(getApplicationContext()).getStringList("recentValue");
        if(recentList == null)
            recentList = new ArrayList<>();

        hideHistory();

        String input = searchInput.getText().toString();
        // Removing any existing copy first keeps entries unique, so repeating a search makes it
        // newest: [a, b, c] searched with b becomes [a, c, b].
        if(recentList.contains(input))
            recentList.remove(input);

        // Keep at most the 10 latest searches
        recentList.add(input);
        // Each call adds one entry, so at most one is over the cap. Dropping index 0, the oldest,
        // is enough.
        if(recentList.size() > 10)
            recentList.remove(0);

        PrefStore.getInstance(getApplicationContext()).putStringList("recentValue", recentList);
        YouTubeSearcher searcher = new YouTubeSearcher();
        searcher.setListener(this);
        searcher.search(searchInput.getText().toString());
        progressIndicator.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the spinner, puts previously selected songs first in the new results, then swaps in a
     * new adapter.
     */
    @Override
    public void onResults(ArrayList<Song> songArrayList) {
        progressIndicator.setVisibility(View.GONE);
        searchList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Keep previously selected songs at the top of the new results
        if(adapter != null && adapter.selectedSongs != null) {
            // For example, selected [A] and results [X, A', Y], where A' has A's title, become [A,
            // X, Y]. The inner loop stops at i because positions before i already hold selected
            // songs inserted in earlier rounds.
            for (int i = 0; i < adapter.selectedSongs.size(); i++) {
                // A new hit for a video already selected is dropped, so it is listed only once.
                for (int j = songArrayList.size() - 1; j >= i; j--) {
                    if (songArrayList.get(j).title.equals(adapter.selectedSongs.get(i).title))
                        songArrayList.remove(j);
                }
                songArrayList.add(i, adapter.selectedSongs.get(i));
            }
        }

        // The old selectedSongs list is handed over as is, so the selection carries across
        // searches. The first search uses a new empty list.
        adapter = new SongSearchAdapter(this, songArrayList, adapter != null? adapter.selectedSongs : new ArrayList<Song>(), nativeAds);


        // Once hidden, the tutorial image stays hidden, because later empty results never show it
        // again.
        if(songArrayList != null && songArrayList.size() > 0){
            tutorialImage.setVisibility(View.GONE);
        }

        searchList.setAdapter(adapter);
    }

    @Override
    public void onError(String message) {
        // Only stops the spinner; the current list and adapter stay as they were.
        progressIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onCmsLoaded(String _type) {
        // Reacts only to the type named by R.string.cms_native. The ads are always kept in
        // nativeAds for the next adapter, but they reach the current adapter only if the list is
        // non-empty and an adapter exists.
        if(_type.equalsIgnoreCase(getString(R.string.cms_native))) {
            nativeAds = CmsManager.getNativeAds(this, _type);
            if(nativeAds == null || nativeAds.size() <= 0 || adapter == null)
                return;
            adapter.adItems = nativeAds;
            adapter.refreshItems();
            adapter.notifyDataSetChanged();
        }
    }
}
