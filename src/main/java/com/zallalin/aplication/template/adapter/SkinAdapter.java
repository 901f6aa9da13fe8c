/*
 * Shows one preview per skin that PlaylistManager.loadDrawableIds counts under the skin_preview_
 * prefix, and maps adapter position p to skin number p + 1. Each bind tags the row with its skin
 * number and marks the current skin's row. The shared click listener reads that tag back.
 */
package com.zallalin.aplication.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;

import java.util.ArrayList;

/**
 * Grid of skin previews. Picking one saves it as the current skin and closes the host activity
 * with RESULT_OK.
 */
public class SkinAdapter extends RecyclerView.Adapter {
    /**
     * Number of skin previews found, returned as the item count.
     */
    int skinCount;
    View.OnClickListener skinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the skin number as an Integer. It is stored both in
            // PlaylistManager.currentSkin and in the skinsValue preference. Context must be an
            // Activity.
            int tag = (int) v.getTag();
            PlaylistManager.currentSkin = tag;
            PrefStore.getInstance(context).putInt("skinsValue", tag);
            ((Activity)context).setResult(Activity.RESULT_OK);
            ((Activity)context).finish();

        }
    };
    private final Context context;

    public class SkinViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout rootLayout;
        private ImageView previewView;
        private ImageView selectView;


        private void bindViews(View view) {
            rootLayout = (ConstraintLayout) view.findViewById(R.id.root);
            previewView = (ImageView) view.findViewById(R.id.skinPreview);
            selectView = (ImageView) view.findViewById(R.id.select);
        }

        public SkinViewHolder(View view) {
            super(view);
            bindViews(view);
        }

        /**
         * The current skin's row shows selected_btn, and every other row shows select_btn. For
         * skin 3 the preview is the skin_preview_3 drawable.
         */
        public void bindSkin(int skin) {
            rootLayout.setTag(skin);
            rootLayout.setOnClickListener(skinClickListener);
            if (skin == PlaylistManager.currentSkin)
                selectView.setImageResource(context.getResources().getIdentifier("selected_btn", "drawable",context.getPackageName()));
            else
                selectView.setImageResource(context.getResources().getIdentifier("select_btn", "drawable",context.getPackageName()));

            previewView.setImageResource(context.getResources().getIdentifier("skin_preview_" + skin, "drawable",context.getPackageName()));
        }
    }

    public SkinAdapter(Context context) {
        this.context = context;
        ArrayList<Integer> skinIds = new ArrayList<>();
        // Only the returned count is kept. Rows are then bound as skins 1 through skinCount.
        skinCount = PlaylistManager.getInstance().loadDrawableIds("skin_preview_", context, skinIds);
    }

    public SkinViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_skin, parent, false);

        return new SkinViewHolder(view);
    }

    // Skin numbering starts at 1
    public void bindHolder(SkinViewHolder holder, int position) {
        // For example, position 0 binds skin 1 and position 4 binds skin 5.
        holder.bindSkin(position + 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SkinViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return skinCount;
    }
}
