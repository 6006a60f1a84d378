/*
 * Exercises sign-in: the menu item opens LoginActivity for a result, correct credentials add one
 * account whose auth token combines the token and session key, and a restart picks that account up
 * again. The login helper builds the screen from a given intent, fills in user and password and
 * clicks, leaving the caller to wait for the reply. Other tests cover a refused password,
 * splitting a combined key, and WGAuthenticator handing out a cached token, signing in again once
 * it is invalidated, and reporting bad authentication when the stored password is wrong.
 */
package de.quamenia.android.wgapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import de.quamenia.android.wgapp.authentication.AccountGeneral;
import de.quamenia.android.wgapp.authentication.WGAuthenticator;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.ui.LoginActivity;
import de.quamenia.android.wgapp.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in from the search menu, and the account used at the next start. */
public class SignInTest extends AppTest {

    /**
     * The token type under which the combined key is stored and requested throughout.
     */
    private static final String TYPE = AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS;

    private AccountManager am() {
        return AccountManager.get(RuntimeEnvironment.getApplication());
    }

    private LoginActivity login(Intent intent, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void signInFromMenuAddsAccountUsedAtNextStart() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(search);
        assertTrue(shadow.getOptionsMenu().findItem(R.id.action_login).isVisible());
        shadow.clickMenuItem(R.id.action_login);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        final LoginActivity login = login(started.intent, "anna", "geheim");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the screen to finish and the session key to be set, so the later
                // checks see both the account and the keys.
                return login.isFinishing() && !Store.iWsessionKey.isEmpty();
            }
        });
        Account[] accounts = am().getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("anna", accounts[0].name);
        assertEquals(accounts[0], Store.account);
        final String token = am().peekAuthToken(accounts[0], TYPE);
        // The stored token is exactly Tools.getCombinedKey of the two keys now in Store.
        assertEquals(Tools.getCombinedKey(Store.iWAuthToken, Store.iWsessionKey), token);
        assertEquals(LoginActivity.RESULT_OK, shadowOf(login).getResultCode());

        // Robolectric does not deliver the login result by itself; receiveResult hands RESULT_OK
        // to the search screen, and idling its looper lets the menu be rebuilt with the login item
        // hidden.
        shadow.receiveResult(started.intent, LoginActivity.RESULT_OK, null);
        shadowOf(search.getMainLooper()).idle();
        assertFalse(shadow.getOptionsMenu().findItem(R.id.action_login).isVisible());

        // Next start: the process starts without keys, GlobalApp finds the account.
        restart();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return token.equals(Tools.getCombinedKey(Store.iWAuthToken, Store.iWsessionKey));
            }
        });
        assertEquals("anna", Store.account.name);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final LoginActivity login = login(new Intent(), "anna", "falsch");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // A wrong password shows a toast starting with the failure text, keeps the login screen
        // open and adds no account.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Anmeldung fehlgeschlagen"));
        assertFalse(login.isFinishing());
        assertEquals(0, am().getAccountsByType(AccountGeneral.ACCOUNT_TYPE).length);
        assertNull(Store.account);
    }

    @Test
    public void combinedKeySplitsIntoItsParts() {
        // Splitting must give back exactly the two parts that were joined.
        String combined = Tools.getCombinedKey("t-1a", "s-2b");
        assertEquals("t-1a", Tools.getIWAuthTokenFromCombined(combined));
        assertEquals("s-2b", Tools.getIWSessionKeyFromCombined(combined));
    }

    @Test
    public void authenticatorHandsOutStoredTokenOrSignsInAgain() throws Exception {
        WGAuthenticator auth = new WGAuthenticator(RuntimeEnvironment.getApplication());
        Account account = new Account("anna", AccountGeneral.ACCOUNT_TYPE);
        am().addAccountExplicitly(account, "geheim", null);
        am().setAuthToken(account, TYPE, "t-x|s-y");
        // With a token cached for the account, getAuthToken returns it unchanged.
        assertEquals("t-x|s-y", auth.getAuthToken(null, account, TYPE, null).getString(AccountManager.KEY_AUTHTOKEN));

        am().invalidateAuthToken(AccountGeneral.ACCOUNT_TYPE, "t-x|s-y");
        // After invalidation the authenticator signs in again with the stored password; only the
        // "t-" and "s-" prefixes of the new keys are checked.
        String fresh = auth.getAuthToken(null, account, TYPE, null).getString(AccountManager.KEY_AUTHTOKEN);
        assertTrue(Tools.getIWAuthTokenFromCombined(fresh).startsWith("t-"));
        assertTrue(Tools.getIWSessionKeyFromCombined(fresh).startsWith("s-"));

        am().setPassword(account, "falsch");
        am().invalidateAuthToken(AccountGeneral.ACCOUNT_TYPE, fresh);
        // With a wrong stored password and no cached token the bundle carries
        // ERROR_CODE_BAD_AUTHENTICATION and no token.
        Bundle refused = auth.getAuthToken(null, account, TYPE, null);
        assertEquals(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, refused.getInt(AccountManager.KEY_ERROR_CODE));
        assertNull(refused.getString(AccountManager.KEY_AUTHTOKEN));

        // addAccount answers with an intent for LoginActivity under KEY_INTENT instead of adding
        // an account itself.
        Intent add = auth.addAccount(null, AccountGeneral.ACCOUNT_TYPE, TYPE, null, null).getParcelable(AccountManager.KEY_INTENT);
        assertNotNull(add);
        assertEquals(LoginActivity.class.getName(), add.getComponent().getClassName());
    }
}
