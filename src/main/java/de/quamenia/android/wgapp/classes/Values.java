package de.quamenia.android.wgapp.classes;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.quamenia.android.wgapp.R;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Server addresses and shared constants. All addresses derive from SERVER, which is read from the
 * system property "wgapp.server" when this class is loaded and must end with "/".
 */
public class Values {

    public static String SERVER = System.getProperty("wgapp.server", "http://localhost:8089/");

    /** Search pages: URL_SEARCH + "?" + parameters, answered with a Result as JSON. */
    public static String URL_SEARCH = SERVER + "search";
    /** Hit count only: URL_COUNT + "?" + parameters, answered with a bare integer. */
    public static String URL_COUNT = SERVER + "count";
    /** Regions named exactly like the query: URL_REGION + name. */
    public static String URL_REGION = SERVER + "region?q=";
    /** Region suggestions: URL_AUTOCOMPLETE + input, with API_KEY as Authorization header. */
    public static String URL_AUTOCOMPLETE = SERVER + "autocomplete?q=";
    /** URL_EXPOSE + onlineId */
    public static String URL_EXPOSE = SERVER + "expose/";
    /** POST to URL_CONTACT + onlineId */
    public static String URL_CONTACT = SERVER + "contact/";
    /** URL_IMPRINT + adrGuid */
    public static String URL_IMPRINT = SERVER + "imprint/";
    /** URL_MERKZETTEL + sessionKey + "/merkerlist..." */
    public static String URL_MERKZETTEL = SERVER + "merkzettel/";
    /** POST user and password */
    public static String URL_LOGIN = SERVER + "login";

    public static String API_KEY = "wgapp-android-key";

    public static DisplayImageOptions uiloptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageOnFail(R.drawable.no_image)
            .build();

    /** Handed to ExceptionHandler.saveException; the defaults apply. */
    public static CrashManagerListener crashManagerListener = new CrashManagerListener() {
    };

    /** Whole Germany in view. */
    public static CameraPosition INITIAL_CAMERA_DE = new CameraPosition(new LatLng(51.1657, 10.4515), 5.5f, 0f, 0f);
}
