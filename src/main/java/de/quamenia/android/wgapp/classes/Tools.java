package de.quamenia.android.wgapp.classes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Patterns;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.model.Expose;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.model.Result;
import de.quamenia.android.wgapp.model.Search;
import de.quamenia.android.wgapp.ui.ExposeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

/**
 * Request building and response parsing for the server, plus small helpers for the screens.
 */
public class Tools {

    /**
     * Joins auth token and session key in one account token; neither may contain it.
     */
    private static final String KEY_SEPARATOR = "|";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static AsyncHttpClient getClient() {
        return client;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Search or count URL. Ranges use 0 for "no limit"; sortby is already encoded. Page and page
     * size (-1 = Settings.PAGE_SIZE) are only sent for result pages, not for a count.
     */
    public static String makeSearchUrl(Search search, int page, int pageSize, boolean countOnly) {
        String url = (countOnly ? Values.URL_COUNT : Values.URL_SEARCH)
                + "?region=" + encode(search.getRegion().getId())
                + "&minprice=" + search.getMinPrice()
                + "&maxprice=" + search.getMaxPrice()
                + "&minsize=" + search.getMinRoomsize()
                + "&maxsize=" + search.getMaxRoomsize()
                + "&sortby=" + search.getSortby();
        if (!countOnly) {
            url += "&cp=" + page + "&ps=" + (pageSize == -1 ? Settings.PAGE_SIZE : pageSize);
        }
        return url;
    }

    public static Result resultFromResponse(byte[] response) {
        return new Gson().fromJson(new String(response, UTF8), Result.class);
    }

    public static String makeRegionSearchUrl(String name) {
        return Values.URL_REGION + encode(name.trim());
    }

    public static ArrayList<Region> regionsFromResponse(byte[] response) {
        return new Gson().fromJson(new String(response, UTF8), new TypeToken<ArrayList<Region>>() {}.getType());
    }

    public static Expose exposeFromResult(byte[] response) {
        return new Gson().fromJson(new String(response, UTF8), Expose.class);
    }

    public static String makeContactUrl(String onlineId) {
        return Values.URL_CONTACT + onlineId;
    }

    /**
     * The list rows are larger than the map's info window, so they take the medium size instead
     * of the thumbnail.
     */
    public static String convertPictureUrl(String url) {
        return url.replace("/thumb/", "/medium/");
    }

    /**
     * Background picture for a top city (or the easter egg), null for any other city.
     */
    public static Drawable getDrawableForCity(String city, Context ctx) {
        if (city.equals("schatzi")) {
            return ctx.getResources().getDrawable(R.drawable.city_schatzi);
        }
        for (TopCities.TopCity tc : TopCities.getCities()) {
            if (tc.getPicture() != 0 && tc.getName().equalsIgnoreCase(city.trim())) {
                return ctx.getResources().getDrawable(tc.getPicture());
            }
        }
        return null;
    }

    public static Date getDate() {
        return new Date();
    }

    public static boolean validateMail(String mail) {
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    /**
     * Plain text of an HTML snippet: tags dropped, entities decoded, line breaks kept.
     */
    public static String filterHtml(String html) {
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * Scrolls the list to the row when it is not fully in view and redraws the rows, so a
     * selection set on the adapter shows.
     */
    public static void adjustListPosition(int position, ListView listView, BaseAdapter adapter) {
        if (position <= listView.getFirstVisiblePosition() || position >= listView.getLastVisiblePosition()) {
            listView.setSelection(position);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Region of the current search as title and, once known, the hit count as subtitle.
     */
    public static void setActionBarTitleForResult(Activity activity, ExposeActivity.exposeMode mode) {
        ActionBar actionBar = activity.getActionBar();
        actionBar.setTitle(Store.currentSearch.getRegion().getName());
        Integer total = Store.currentResult.getTotalCount();
        if (total != null) {
            actionBar.setSubtitle(total == 1 ? "1 WG" : total + " WGs");
        }
    }

    public static String getCombinedKey(String authToken, String sessionKey) {
        return authToken + KEY_SEPARATOR + sessionKey;
    }

    public static String getIWAuthTokenFromCombined(String combined) {
        return combined.substring(0, combined.indexOf(KEY_SEPARATOR));
    }

    public static String getIWSessionKeyFromCombined(String combined) {
        return combined.substring(combined.indexOf(KEY_SEPARATOR) + KEY_SEPARATOR.length());
    }
}
