package de.quamenia.android.wgapp;

import android.accounts.Account;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.classes.Cache;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.SyncStatus;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.events.ResultArrivedEvent;
import de.quamenia.android.wgapp.model.Contact;
import de.quamenia.android.wgapp.model.Result;
import de.quamenia.android.wgapp.model.Search;

import net.hockeyapp.android.ExceptionHandler;

import org.apache.http.Header;

/**
 * Kind of Singleton object for storing current searches and results.
 * It's also the object, which executes the search requests.
 * Just access it with
 * Activity A:
 * Store.currentResult /Store.currentSearch
 * Register for some events, which you want. E. g. ReceiveObjectsEvent
 * <p/>
 * Activity B:
 * Get the data from the store at first place,
 * display it in your UI and listen to events,
 * which change the data and refresh your UI!
 */
public class Store {


    /**
     * All state is static and shared by every screen of the app.
     */
    public static Account account = null;

    public static String iWsessionKey = "";
    public static String iWAuthToken  = "";
    public static boolean tablet = false;
    public static SyncStatus syncStatus = new SyncStatus();
    public static int failedTrysToLogin = 0;
    public static Contact savedContact;
    public static Search currentSearch = new Search();
    public static Result currentResult = new Result();
    /**
     * True while a request is outstanding. search() ignores every call while it is set.
     */
    static boolean loading;
    static RequestHandle rh;

    /**
     * Cancels running search requests.
     * Do this, when you don't need the delivered items anymore!
     */
    public static void cancelLoading() {

        // Cleared before cancelling, so a new search can start before the cancelled request
        // reaches onFinish.
        loading = false;

        if (rh != null) {
            rh.cancel(true);
        }

    }

    /**
     * Starts to search for some Data.
     * If getAll is set, the first page is requested with a page size of 300,
     * otherwise the next page with the default page size.
     */
    public static void search(final boolean getAll) {

        Log.d("ZPL", "getAll: "+getAll);

        // Checks run in this order. Note that getAll is also ignored when the current page already
        // equals the last page.
        if (loading) {

            Log.d("CAC", "Still loading");
            //Still loading. Let it run and wait a bit for more scrolling :-)

        } else if (Store.currentResult.getCurrentPage() == Store.currentResult.getLastPage()) {

            Log.d("CAC", "No need to load more");
            //No need to load more :-)

        } else if (currentSearch == null) {

            // A missing search or region is recorded as a crash report and no request is sent.
            Exception e = new Exception("Store.currentSearch == null");
            ExceptionHandler.saveException(e, Values.crashManagerListener);

        } else if (currentSearch.getRegion() == null) {

            Exception e = new Exception("Store.currentSearch.getRegion() == null");
            ExceptionHandler.saveException(e, Values.crashManagerListener);

        } else {
            // Set before the cache lookup. A cache hit clears it below, and the network path
            // clears it in onFinish.
            loading = true;
            final int currentPage;

            if (getAll) {
                //we need the first page!
                currentPage = 1;
            } else {
                //we talk about real next pages
                currentPage = Store.currentResult.getCurrentPage() + 1;
            }

            int pageSize;

            if( getAll) {
                // 300 items on page 1 for getAll. -1 is passed for the default page size.
                pageSize = 300;
            } else {
                pageSize = -1;
            }

            // The URL is also the cache key, so the same search, page and size is served from the
            // cache.
            final String url = Tools.makeSearchUrl(currentSearch, currentPage, pageSize, false);

            Log.d("BMW", "Search url: " + url);

            Result cacheResult = (Result) Cache.getFromCache(url);

            if (cacheResult != null) {

                // A cache hit is handled synchronously, before search() returns.
                handleResult(cacheResult, getAll);

                Log.d("CAC", "Returned from cahce, url: " + url);

                loading = false;
            } else {
                rh = Tools.getClient().get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        Log.d("ZZZ", "Success");

                        Result newResult = Tools.resultFromResponse(response);

                        // Cached before handling, so a repeated request for this URL skips the
                        // network.
                        Cache.addToCache(url, newResult);

                        handleResult(newResult, getAll);

                        Log.d("CAC", "Got from network, url: " + url);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                        Log.d("ZZZ", "Failed " + statusCode);


                        // A failure event is posted only when no page has been loaded yet. A
                        // failing follow-up page leaves the list as it was.
                        if (Store.currentResult.getCurrentPage() == 0) {
                            ResultArrivedEvent e = new ResultArrivedEvent();
                            e.setFail(true);
                            EventBus.getDefault().post(e);
                        }

                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                    }

                    @Override
                    public void onFinish() {
                        Log.d("ZZZ", "Finished");
                        // Runs after both success and failure, so loading is always reset on the
                        // network path.
                        loading = false;
                    }
                });
            }

        }


    }


    /**
     * Appends a follow up page to the current result or replaces it with the new one
     * and posts a ResultArrivedEvent.
     *
     * @param newResult
     * @param getAll
     */
    public static void handleResult(Result newResult, boolean getAll) {

        //check, if we will write into the "is a follow up request"  or if we create a brand new one!
        if (!(Store.currentResult.getCurrentPage() == 0) && !getAll) {

            Log.d("ZZZ", "is a follow up, adding");

            // Follow-up pages append items and advance the page. Total count and last page stay
            // those of the first result.
            Store.currentResult.getItems().addAll(newResult.getItems());
            Store.currentResult.setCurrentPage(newResult.getCurrentPage());

        } else {
            Log.d("ZZZ", "is a new Result, assign");
            // Page 1, or a getAll request, replaces the whole result.
            Store.currentResult = newResult;
        }

        // Posted for both cache and network results.
        EventBus.getDefault().post(new ResultArrivedEvent());
    }


}
