/*
 * Sets up process-wide state once, when the app starts. onCreate measures the screen into static
 * fields that layouts such as the search history dropdown read, registers ad test devices, starts
 * CmsManager from string resources and configures the shared ImageLoader. It then fills
 * PlaylistManager from settings and the bundled radios.xml. The native ad row interval is read
 * last, from PlaylistManager values, with 4 as the default.
 */
package com.zallalin.aplication.template;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.util.CmsUtils;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.parser.CountryParser;
import com.zallalin.aplication.template.parser.SettingsParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class UIApplication extends Application{

    /**
     * Display density, multiplied by 1.5 above a 6 inch diagonal and by 2 above 9 inches.
     */
    public static float density;

    /**
     * Pixel sizes of the default display, filled by computeScreenMetrics during onCreate; they are
     * 0 until then.
     */
    public static float screenWidth;

    public static float screenHeight;

    /**
     * The diagonal in inches returned by computeScreenMetrics.
     */
    public static double screenInches;

    /**
     * The diagonal in inches from the resources' display metrics; this one decides the density
     * scaling.
     */
    public static double diagonalInches;


    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first so the static size fields are set before any activity lays out views.
        screenInches = computeScreenMetrics(getApplicationContext());

        // Registers device ids that are to receive test ads.
        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
        AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
        AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");
        AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
        AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");
        AdSettings.addTestDevice("fbbc6bef1e400b99fdaf3d1c206f7dae");

        // Shows a long warning toast when fbStartInterEmbed is "0" and CmsUtils reports that
        // warnings are not suppressed. Start-up continues either way.
        if(getString(R.string.fbStartInterEmbed).equalsIgnoreCase("0") && (!CmsUtils.isWarningSuppressed(this)))
            Toast.makeText(this, Html.fromHtml("<big><b>CMS START INTERSTITIAL WARNING!</b></big><br /><br /> Niste uneli broj za fbStartInterEmbed koji se nalazi u strings.xml ili dontranslate.xml !!!"), Toast.LENGTH_LONG).show();

        // The resource flags are compared case-insensitively, and any value other than "YES"
        // counts as false.
        CmsManager.init(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"),
                getString(R.string.fbStartInterEmbed),
                getString(R.string.appLovinStartInterEmbed),
                getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

        initImageLoader();

        this.loadRadioData();
        // Integer.valueOf throws NumberFormatException if the stored value is not a number, which
        // would stop onCreate.
        PlaylistManager.nativeAdInterval = Integer.valueOf(PlaylistManager.getInstance().getValueOrDefault("nativesRows", "4"));
    }

    protected void loadRadioData() {
        // Parses only when PlaylistManager holds no values. A failed parse is only logged, and
        // playlists are still restored and saved.
        if(!PlaylistManager.getInstance().hasValues()) {
            SettingsParser settingsParser = new SettingsParser(this.getApplicationContext());

            try {
                settingsParser.loadSettings();
            } catch (Exception e) {
                e.printStackTrace();
            }

            CountryParser countryParser = new CountryParser(this);

            try {
                countryParser.parseAsset(this, "radios.xml");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Stored playlists are restored on top of the parsed data and written straight back.
            PlaylistManager.getInstance().restorePlayLists(getApplicationContext());
            PlaylistManager.getInstance().savePlayLists(getApplicationContext());
        }
    }

    private void initImageLoader() {

        // Cached in memory, scaled to the exact target size and decoded as RGB_565, which takes 2
        // bytes per pixel instead of 4.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                                        .defaultDisplayImageOptions(defaultOptions)
                                        .memoryCache(new WeakMemoryCache())
                                        .build();

        // Must happen before any ImageLoader display call; it is done once here, at process start.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns the diagonal in inches from the WindowManager metrics. As side effects it fills
     * diagonalInches from the resources' metrics, along with density, screenWidth and
     * screenHeight.
     */
    public static double computeScreenMetrics(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int pixelWidth = dm.widthPixels;
        int pixelHeight = dm.heightPixels;
        int pixelDensityDpi = dm.densityDpi;
        // For 1080x1920 px at 480 dpi, 2.25² + 4² = 21.06, and its square root of about 4.59 is
        // returned.
        double densityX = Math.pow(pixelWidth / (double) pixelDensityDpi, 2);
        double densityY = Math.pow(pixelHeight / (double) pixelDensityDpi, 2);



        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        diagonalInches = Math.sqrt(
                metrics.widthPixels * metrics.widthPixels
                        + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
        // A 10.1 inch screen at density 1.5 gets 3.0, a 7 inch one gets 2.25, and anything up to 6
        // inches keeps its value.
        density = metrics.density;

        // Scale up the density on larger screens
        if(diagonalInches > 9)
            density *= 2.f;

        else if(diagonalInches > 6)
            density *= 1.5;

        Display d = wm.getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();

        return Math.sqrt(densityX + densityY);
    }

    @Override
    protected void attachBaseContext(
            Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the extra dex files are loaded before
        // onCreate needs any class from them.
        MultiDex.install(this);
    }
}
