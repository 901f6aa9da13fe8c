/*
 * Runs one end-to-end start. A local YouTube API stub serves stubs/youtube/videos.tsv,
 * PlaylistManager is checked for its loaded config and pointed at the stub, and the launcher
 * activity is resolved from the manifest and driven through setup. After the main looper's clock
 * is advanced past the loading overlay, the whole decor view is drawn into a bitmap and written as
 * a PNG. The stub server is stopped in finally, even when an assertion fails.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.Country;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import youtube.stub.YouTubeApiServer;

/**
 * Starts the app as a phone would and saves a picture of the main screen; the README's start
 * command runs this test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestSupport {

    @Test
    public void appStartsIntoTheMainScreen() throws Exception {
        YouTubeApiServer server = YouTubeApiServer.start(new File("stubs/youtube/videos.tsv"));
        try {
            PlaylistManager manager = PlaylistManager.getInstance();
            // Reading config before launch confirms the manager has loaded its values: nativesRows
            // is 4 and the radio catalog starts with a Country.
            assertEquals("4", manager.getValue("nativesRows"));
            assertTrue(manager.radioCatalog.get(0) instanceof Country);
            // Set before the activity is built, so any requests made during start go to the stub.
            manager.putValue("youtubeApiRoot", server.rootUrl());

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
            // Resolving the launcher entry, not naming the class, checks the manifest: get(0)
            // throws if no launcher is declared, and asSubclass throws if it is not a
            // MainActivity.
            ResolveInfo launcher = app().getPackageManager().queryIntentActivities(launch, 0).get(0);
            Class<?> activityClass = Class.forName(launcher.activityInfo.name);
            MainActivity main = (MainActivity) Robolectric.buildActivity(activityClass.asSubclass(MainActivity.class)).setup().get();
            assertEquals(main, manager.mainActivity);
            // The loading overlay fills for five seconds, then fades.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertEquals(View.GONE, main.findViewById(R.id.loadingOverlay).getVisibility());

            View screen = main.getWindow().getDecorView();
            // The size comes from the laid-out decor view, and ARGB_8888 keeps full colour; PNG
            // ignores the quality value of 100, and FileOutputStream throws if the target
            // directory does not exist.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
