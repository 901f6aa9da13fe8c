/*
 * Shows the skins from SkinAdapter in a vertical RecyclerView under a themed background, title
 * font and back icon; the back icon just finishes the activity. Views are bound first, the adapter
 * is attached next, and only then is the theme applied, since applyTheme reads the bound view
 * fields.
 */
package com.zallalin.aplication.template;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.adapter.SkinAdapter;

import me.grantland.widget.AutofitTextView;

public class SkinsActivity extends BaseActivity {

    private RelativeLayout root;
    private RelativeLayout adView;
    private LinearLayout container;
    private ImageView back;
    private AutofitTextView skinShopTitle;
    private RecyclerView skinList;

    SkinAdapter adapter;

    private void findViews() {
        root = (RelativeLayout) findViewById(R.id.root);
        adView = (RelativeLayout) findViewById(R.id.adView);
        container = (LinearLayout) findViewById(R.id.container);
        back = (ImageView) findViewById(R.id.back);
        skinShopTitle = (AutofitTextView) findViewById(R.id.skinShop);
        skinList = (RecyclerView) findViewById(R.id.skinlist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skins);
        findViews();

        skinList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter is given only this activity; no list is passed in from here.
        adapter = new SkinAdapter(this);
        skinList.setAdapter(adapter);

        applyTheme();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result.
                finish();
            }
        });
    }

    @Override
    protected void applyTheme() {
        // Each drawable is resolved by name through the inherited getDrawableId, as on the other
        // themed screens.
        root.setBackgroundResource(getDrawableId("bg", this));
        skinShopTitle.setTypeface(MainActivity.primaryTypeface);
        back.setImageResource(getDrawableId("back_btn", this));
    }
}
