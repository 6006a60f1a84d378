/*
 * Fetches the account's auth token through Android's AccountManager, splits the combined token
 * into a session key and an auth token, and stores both in Store. On success it posts a
 * GotAuthedEvent on the default EventBus and then runs each listener registered through
 * addOnSuccessListener. Listeners are one-shot: the list is emptied after every successful fetch,
 * so a caller must register again to hear about the next one.
 */
package de.quamenia.android.wgapp.classes;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.authentication.AccountGeneral;
import de.quamenia.android.wgapp.events.GotAuthedEvent;

import java.util.ArrayList;

public class AuthTools {


    /**
     * Shared by all callers; a listener stays here until a fetch succeeds, so a failed fetch
     * leaves it waiting for a later one.
     */
    private static ArrayList<OnSuccessListener> onSuccessListeners = new ArrayList<OnSuccessListener>();

    public interface OnSuccessListener {
        public void onSuccess();
    }
    public static void clearKeys(){
        Store.iWsessionKey = "";
        Store.iWAuthToken  = "";
    }

    public static void addOnSuccessListener(OnSuccessListener listener){
        onSuccessListeners.add(listener);
    }
    /**
     * Clearing after the loop makes each registered listener run at most once.
     */
    private static void fireListeners(){
        for (OnSuccessListener l : onSuccessListeners){
            l.onSuccess();
        }
        onSuccessListeners.clear();
    }
    public static void getAuthToken(Context ctx) {
        Log.d("KLO","getAuthToken");
        AccountManager manager = AccountManager.get(ctx);
        // On any exception the error is only logged: Store keeps its previous keys, no event is
        // posted and the listeners stay registered.
        AccountManagerCallback<Bundle> myCallback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Log.d("AUT", "x1");
                    Bundle bnd = future.getResult();
                    final String androidAuthToken = (String) bnd.get(AccountManager.KEY_AUTHTOKEN);
                    Log.d("AUT", "x2");
                    final String sessionKey = Tools.getIWSessionKeyFromCombined(androidAuthToken);
                    Log.d("AUT", "x3");
                    final String authToken = Tools.getIWAuthTokenFromCombined(androidAuthToken);
                    Log.d("AUT", "x4");
                    Log.d("AUT","Authtoken received");
                    Log.d("AUT","sessionKEy received");
                    Store.iWsessionKey = sessionKey;
                    Store.iWAuthToken = authToken;
                    EventBus.getDefault().post(new GotAuthedEvent());
                    fireListeners();
                }catch(Exception e){
                    Log.d("AUT","Error: "+e.toString());
                }
            }
        };
        // Passing false asks AccountManager not to show a failure notification; new Handler()
        // binds the callback to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        manager.getAuthToken(Store.account ,AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, null, false,
                myCallback, new Handler());
    }

}
