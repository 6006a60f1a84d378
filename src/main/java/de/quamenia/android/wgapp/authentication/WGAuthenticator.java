/*
 * Serves the system account manager for this app's accounts. Adding an account returns an intent
 * for LoginActivity rather than creating the account here. Token requests use the cached token and
 * fall back to a blocking sign-in through AccountGeneral.sServerAuthenticate with the account's
 * stored password. Any sign-in failure is turned into an error bundle, not thrown.
 */
package de.quamenia.android.wgapp.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import de.quamenia.android.wgapp.ui.LoginActivity;

/**
 * Authenticator of AccountGeneral.ACCOUNT_TYPE: new accounts are made by the LoginActivity,
 * tokens are the stored one or come from a new sign-in with the stored password.
 */
public class WGAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used to build the login intent and to get the AccountManager.
     */
    private final Context ctx;

    public WGAuthenticator(Context ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        final Intent intent = new Intent(ctx, LoginActivity.class);
        // The response travels with the intent so LoginActivity can report the new account back to
        // whoever asked.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        // A KEY_INTENT result tells AccountManager to start this activity for the user.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * Runs on a binder thread, so signing in again may block.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        final AccountManager am = AccountManager.get(ctx);
        // Empty after MerkzettelSync invalidated it.
        String authToken = am.peekAuthToken(account, authTokenType);

        // Both null and empty count as no token and lead to a fresh sign-in.
        if (TextUtils.isEmpty(authToken)) {
            try {
                // The new token is returned but not cached here with setAuthToken.
                authToken = AccountGeneral.sServerAuthenticate.userSignIn(account.name, am.getPassword(account), authTokenType);
            } catch (Exception e) {
                // Every exception, whether network, refused login or bad JSON, is reported as bad
                // authentication with its message.
                final Bundle error = new Bundle();
                error.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
                error.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());
                return error;
            }
        }

        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The same label is given for every token type.
        return AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        final Bundle result = new Bundle();
        // Every feature query answers false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
