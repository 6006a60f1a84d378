package de.quamenia.android.wgapp.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the binder of the account authenticator (registered in the manifest).
 */
public class WGAuthenticatorService extends Service {

    private WGAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new WGAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
