// Stand-in for YouTube's player view (a renderer of YouTube's remote video service, not rebuilt):
// it loads a video id and keeps play / pause / position, the position advancing with
// SystemClock.uptimeMillis() while playing. It draws the video id and a play or pause sign.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Extends View rather than ViewGroup as YouTube's real YouTubePlayerView does, and has no
 * initialize(); the playback calls sit on the view itself here instead of on a YouTubePlayer
 * handed to a listener.
 */
public class YouTubePlayerView extends View {

    private static final int BACKGROUND_COLOR = 0xFF202020;
    private static final int FOREGROUND_COLOR = 0xFFEEEEEE;

    private final Paint backgroundPaint = new Paint();
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private String videoId;
    private long durationMillis;
    private long positionMillis;
    private boolean playing;
    /** Uptime when the position was last brought up to date while playing. */
    private long lastUptime;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(BACKGROUND_COLOR);
        foregroundPaint.setColor(FOREGROUND_COLOR);
        foregroundPaint.setStyle(Paint.Style.FILL);
        foregroundPaint.setTextAlign(Paint.Align.CENTER);
        foregroundPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    /** Loads the video, at position 0 and not playing; a duration of 0 or less means unknown. */
    public void loadVideo(String videoId, long durationMillis) {
        this.videoId = videoId;
        this.durationMillis = Math.max(0, durationMillis);
        positionMillis = 0;
        // Loading leaves the video paused here, whereas YouTubePlayer.loadVideo in YouTube's
        // player API starts playing at once and only cueVideo loads without playing.
        playing = false;
        invalidate();
    }

    public String getVideoId() {
        return videoId;
    }

    public void play() {
        update();
        if (videoId == null || playing) {
            return;
        }
        if (durationMillis > 0 && positionMillis >= durationMillis) {
            return;
        }
        playing = true;
        lastUptime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        update();
        if (playing) {
            playing = false;
            invalidate();
        }
    }

    public boolean isPlaying() {
        update();
        return playing;
    }

    /** Moves to the position, kept within [0, duration] when the duration is known. */
    public void seekTo(int millis) {
        update();
        long position = Math.max(0, millis);
        if (durationMillis > 0) {
            position = Math.min(position, durationMillis);
        }
        positionMillis = position;
        lastUptime = SystemClock.uptimeMillis();
        update();
    }

    public int getCurrentTimeMillis() {
        update();
        return (int) positionMillis;
    }

    public int getDurationMillis() {
        return (int) durationMillis;
    }

    /** Stops and forgets the video. */
    public void release() {
        playing = false;
        videoId = null;
        durationMillis = 0;
        positionMillis = 0;
        invalidate();
    }

    /** Advances the position by the time played since the last update, stopping at the end. */
    private void update() {
        if (!playing) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        positionMillis += now - lastUptime;
        lastUptime = now;
        if (durationMillis > 0 && positionMillis >= durationMillis) {
            positionMillis = durationMillis;
            playing = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        float centerX = width / 2f;
        float centerY = height / 2f;
        float size = Math.min(width, height) / 4f;
        if (isPlaying()) {
            // Pause sign: two bars.
            float barWidth = size / 3f;
            canvas.drawRect(centerX - size / 2f, centerY - size / 2f,
                    centerX - size / 2f + barWidth, centerY + size / 2f, foregroundPaint);
            canvas.drawRect(centerX + size / 2f - barWidth, centerY - size / 2f,
                    centerX + size / 2f, centerY + size / 2f, foregroundPaint);
        } else {
            // Play sign: a triangle pointing right.
            path.reset();
            path.moveTo(centerX - size / 2f, centerY - size / 2f);
            path.lineTo(centerX + size / 2f, centerY);
            path.lineTo(centerX - size / 2f, centerY + size / 2f);
            path.close();
            canvas.drawPath(path, foregroundPaint);
        }

        if (videoId != null) {
            canvas.drawText(videoId, centerX, centerY + size / 2f + foregroundPaint.getTextSize() * 1.5f,
                    foregroundPaint);
        }
    }
}
