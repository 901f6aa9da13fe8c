/*
 * Shows a full-screen loading layer with a progress bar that fills over five seconds and then
 * fades the layer away. The constructor binds the bar and background image from the given layout,
 * picks a background, and starts a countdown timer whose ticks advance the bar. When the timer
 * finishes, or when a caller invokes dismiss earlier, the bar animates to full, the layout fades
 * to transparent, and hideLayout hides it and frees the background bitmap. The constructor does
 * this on its own, so callers only create the overlay and, if they want it gone sooner, call
 * dismiss.
 */
package com.zallalin.aplication.template.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.BestMusicPlayer.FunStudioPhotoApps.R;

public class LoadingOverlay {
    public ProgressBar progressBar;
    public ImageView backgroundImage;
    CountDownTimer timer;
    Context context;
    RelativeLayout layout;
    Bitmap bitmap;
    /**
     * Elapsed milliseconds added up from timer ticks; the bar's maximum is durationMs, so this
     * value maps one-to-one onto the bar.
     */
    int progress = 0;

    int durationMs = 5000;
    int tickMs = 20;
    /**
     * Set by dismiss so that the timer's onFinish does not start the finishing animation a second
     * time.
     */
    boolean dismissed=false;

    /**
     * Static, so every instance shares these; updateScreenSize overwrites them and loadBackground
     * reads them right after refreshing.
     */
    public static float screenWidth;
    public static float screenHeight;



    public LoadingOverlay(RelativeLayout layout) {
        bindViews(layout);


        // Each drawable is looked up by name, so a missing one gives id 0; loading_splash wins
        // over android_v, and with neither a plain background color is set.
        if(backgroundImage != null) {
            if (context != null && context.getResources().getIdentifier("loading_splash", "drawable", context.getPackageName()) != 0) {
                loadBackground("loading_splash");
            } else if (context != null && context.getResources().getIdentifier("android_v", "drawable", context.getPackageName()) != 0) {
                loadBackground("android_v");
            }else {
                backgroundImage.setBackgroundColor(Color.parseColor("#BE000000"));
            }
        }

        startTimer();
    }

    /**
     * Called only after context was checked non-null, because both the decode and the name lookup
     * go through its resources.
     */
    private void loadBackground(String drawableName) {
        bitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
        if(bitmap != null) {

            updateScreenSize(context);
            float widthRatio = screenWidth / bitmap.getWidth();
            float heightRatio = screenHeight / bitmap.getHeight();

            // The larger ratio makes the image cover the whole screen, cropping rather than
            // letterboxing; for a 1080x1920 screen and a 540x800 image the ratios are 2.0 and 2.4,
            // so the image becomes 1296x1920.
            float imageRatio = Math.max(widthRatio, heightRatio);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * imageRatio), (int)(bitmap.getHeight() * imageRatio), true);

            backgroundImage.setImageBitmap(bitmap);
        }else {
            backgroundImage.setBackgroundColor(Color.parseColor("#BE000000"));
        }
    }

    private void bindViews(RelativeLayout layout) {
        this.layout = layout;

        // With a null layout every view and the context stay null, and the later null checks turn
        // the overlay into a no-op.
        if(layout != null) {
            progressBar = (ProgressBar)layout.findViewById(R.id.loadingProgressBar);
            backgroundImage = (ImageView)layout.findViewById(R.id.loadingBackGroundPreview);

            context = layout.getContext();
        }
    }

    private void startTimer() {
        if(progressBar != null && layout != null) {
            progressBar.setMax(durationMs);
            // Setting any click listener makes the layout clickable, so taps are consumed here
            // instead of reaching views underneath; hideLayout removes it again.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // 5000 ms at a 20 ms interval gives about 250 ticks, each adding 20 to progress.
            timer = new CountDownTimer(durationMs, tickMs) {

                public void onTick(long millisUntilFinished) {
                    progress += tickMs;

                    // Keeps the bar from being set beyond its maximum if the tick count overshoots
                    // the duration.
                    if(progress  <= durationMs && progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                }

                public void onFinish() {
                    if(!dismissed) {
                        dismiss();
                    }
                }
            }.start();
        }
    }

    /**
     * May be called before the timer ends; it cancels the timer and runs the same finish sequence
     * the timer would.
     */
    public void dismiss() {
        dismissed=true;

        if(timer != null) {
            timer.cancel();
        }

        if(progressBar != null) {
            // Animates from wherever the bar stands to full over 300 ms, and only when that ends
            // does the fade begin.
            ValueAnimator animator = ValueAnimator.ofInt(progressBar.getProgress(), progressBar.getMax());
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOut();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animProgress = (Integer)animation.getAnimatedValue();
                    progressBar.setProgress(animProgress);
                }
            });
            animator.start();
        }else {
            fadeOut();
        }
    }

    private void fadeOut() {
        if(layout != null) {
            layout.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideLayout();
                        }

                        // A cancelled fade also hides the layout, so it is never left partly
                        // transparent and still visible.
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            hideLayout();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }

    }

    private void hideLayout() {
        layout.setOnClickListener(null);
        layout.setVisibility(View.GONE);

        // The bitmap is recycled only here, after the layout is gone, so it is not freed while
        // still on screen.
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }


    /**
     * Writes the default display's size in pixels into the shared static fields.
     */
    public void updateScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

    }
}
