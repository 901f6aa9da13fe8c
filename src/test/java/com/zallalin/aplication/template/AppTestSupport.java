/*
 * Base class for every app test. It runs under Robolectric and offers shortcuts to the
 * application, PlaylistManager and a sample PhoneFile, plus helpers that drain the main looper.
 * After each test, resetProcessState destroys the service, nulls the singleton fields by
 * reflection and restores the statics of PlaylistManager, MusicService and MainActivity, so the
 * next getInstance builds fresh objects. deliverServiceIntents lazily creates one MusicService
 * controller per test and feeds it each recorded start intent in order.
 */
package com.zallalin.aplication.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;
import com.zallalin.aplication.template.model.media.PhoneFile;
import com.zallalin.aplication.template.musicPlayer.MusicService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared by the app's tests. Robolectric keeps class statics between tests, so the app's
 * singletons and static state are put back as a new process would have them after each test.
 * Robolectric records the services the app starts; deliverServiceIntents hands them to one
 * MusicService, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * Created on the first delivered intent and then kept, so repeated starts reach the same
     * service as on a device; JUnit builds a new test object for each method, so this starts out
     * null in every test.
     */
    private ServiceController<MusicService> musicService;
    /**
     * Increases with each delivered intent, so every startCommand gets a distinct id as on
     * Android.
     */
    private int startId;

    @After
    public void resetProcessState() throws Exception {
        if (musicService != null) {
            // Destroying first runs MusicService.onDestroy, which releases its MediaPlayer before
            // the statics below are reset.
            musicService.destroy();
        }
        // With instance null, the next getInstance builds a new object, dropping any state a test
        // left behind.
        setStatic(PlaylistManager.class, "instance", null);
        setStatic(PrefStore.class, "instance", null);
        PlaylistManager.songTitleColor = 0;
        PlaylistManager.trackDurationColor = 0;
        PlaylistManager.currentSkin = 1;
        PlaylistManager.currentTrackIndex = 0;
        PlaylistManager.showRemainingTime = false;
        PlaylistManager.isFiltering = false;
        PlaylistManager.nativeAdInterval = 4;
        PlaylistManager.nativeAdCounter = 0;
        MusicService.playState = MusicService.STATE_STOPPED;
        MainActivity.videoPlayerShown = false;
    }

    /**
     * getDeclaredField sees only fields declared on type itself and throws NoSuchFieldException if
     * the name is absent; setAccessible lets it write private fields.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static PlaylistManager pm() {
        return PlaylistManager.getInstance();
    }

    /** A phone file named name, at /sdcard/Music/<name>.mp3. */
    protected static PhoneFile song(String name) {
        PhoneFile f = new PhoneFile();
        f.name = name;
        f.path = "/sdcard/Music/" + name + ".mp3";
        return f;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work done on background threads. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline of ten seconds, because background threads run in real time; each
        // pass sleeps 10 ms, runs the main-looper tasks they posted, then checks again.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** Hands every service intent the app started since the last call to the one MusicService. */
    protected void deliverServiceIntents() {
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so a later call delivers
        // only newer ones.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (musicService == null) {
                musicService = Robolectric.buildService(MusicService.class).create();
            }
            musicService.withIntent(intent).startCommand(0, ++startId);
            // Idling after each command runs the work it posted to the main looper before the next
            // intent is handled.
            idle();
        }
    }
}
