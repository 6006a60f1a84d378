/*
 * Checks that the favourites in FavItems and the pending add and delete sets of MerkzettelSync
 * stay in step with the user's list held by StandInServer. Tests change that list as another
 * device would through serverChange, and read it directly through server(). signIn stores an
 * account and waits until Store holds a session key. Since requests finish on other threads, each
 * result is polled with waitFor or waitForServer. Per the tests' own comments, holding the monitor
 * of StandInServer.forTests() keeps its answers back so a test can act while a request is in
 * flight.
 */
package de.quamenia.android.wgapp;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.common.io.ByteStreams;

import de.quamenia.android.wgapp.authentication.AccountGeneral;
import de.quamenia.android.wgapp.authentication.WGAuthenticator;
import de.quamenia.android.wgapp.classes.AuthTools;
import de.quamenia.android.wgapp.classes.DatabaseHelper;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.MerkzettelSync;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.MerkzettelSyncItem;
import de.quamenia.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The Merkzettel follows the stand-in server for a signed-in user. */
public class MerkzettelSyncTest extends AppTest {

    /**
     * USER and PASS serve both the app's account and serverChange's own sign-in, so both sides
     * work on one user's list; TYPE is the token type stored and read back.
     */
    private static final String USER = "ben", PASS = "passwort", TYPE = AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS;

    /** As the system's AccountManager does: without a stored token it asks the account's authenticator. */
    @Implements(AccountManager.class)
    public static class AuthenticatorReachingShadow extends ShadowAccountManager {
        @Implementation
        protected String blockingGetAuthToken(Account account, String type, boolean notify) {
            // The shadow's own store is asked first, so a token set by signIn comes back
            // unchanged; only a missing token reaches WGAuthenticator.
            String token = super.blockingGetAuthToken(account, type, notify);
            if (token == null) {
                try {
                    // No response or options object exists here, so both are passed as null; any
                    // exception becomes an IllegalStateException, failing the calling test.
                    token = new WGAuthenticator(RuntimeEnvironment.getApplication())
                            .getAuthToken(null, account, type, null).getString(AccountManager.KEY_AUTHTOKEN);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // Storing the fetched token means later calls get it without the authenticator,
                // and expiredSessionSignsInAgain can read it with peekAuthToken.
                setAuthToken(account, type, token);
            }
            return token;
        }
    }

    /** The stand-in keeps the user's list from test to test; each test starts with it empty. */
    @Before
    public void emptyServerList() throws Exception {
        // One DELETE with comma-joined ids clears the whole list, e.g. [g-1001, g-1003] gives
        // id=g-1001,g-1003; with an empty list no request is made.
        if (!server().isEmpty()) {
            serverChange("DELETE", String.join(",", server()));
        }
    }

    /** The listing as the server's Berlin search delivers it. */
    private static Item item(String guid) throws Exception {
        // The search page asks for up to 100 Berlin listings and goes through the app's own
        // parser, so the Item matches what the app shows; an unknown guid throws with that guid.
        byte[] page = ByteStreams.toByteArray(new URL(Values.URL_SEARCH + "?region=berlin&ps=100").openStream());
        for (Item i : Tools.resultFromResponse(page).getItems()) {
            if (i.getGuid().equals(guid)) {
                return i;
            }
        }
        throw new IllegalArgumentException(guid);
    }

    private static List<String> server() {
        // Reads the list straight from the server object rather than over HTTP, so it reflects
        // each answered request at once.
        return StandInServer.forTests().merkzettelOf(USER);
    }

    /** Changes the user's list at the server as another device would. */
    private static void serverChange(String method, String ids) throws Exception {
        // Each change signs in anew and sends only the session key taken from the combined token,
        // so it does not touch the app's own session.
        String key = Tools.getIWSessionKeyFromCombined(AccountGeneral.sServerAuthenticate.userSignIn(USER, PASS, TYPE));
        HttpURLConnection c = (HttpURLConnection) new URL(Values.URL_MERKZETTEL + key + "/merkerlist?id=" + ids).openConnection();
        c.setRequestMethod(method);
        // Any answer but 200 fails at once, so a broken setup is not mistaken for a sync fault.
        assertEquals(200, c.getResponseCode());
    }

    /** The account as LoginActivity leaves it, with the given stored token, and its token fetched. */
    private static void signIn(String token) throws Exception {
        Account account = new Account(USER, AccountGeneral.ACCOUNT_TYPE);
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        am.addAccountExplicitly(account, PASS, null);
        am.setAuthToken(account, TYPE, token);
        Store.account = account;
        // The token fetch completes asynchronously; waiting for a non-empty Store.iWsessionKey
        // ensures later sync calls have a session.
        AuthTools.getAuthToken(RuntimeEnvironment.getApplication());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Store.iWsessionKey.isEmpty();
            }
        });
    }

    private static void signIn() throws Exception {
        signIn(AccountGeneral.sServerAuthenticate.userSignIn(USER, PASS, TYPE));
    }

    private static void waitForServer(final String guid, final boolean listed) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Comparing contains() with listed lets one helper wait both for a guid to appear
                // and for it to go.
                return server().contains(guid) == listed;
            }
        });
    }

    /** Lets a request with a failing answer end, leaving its queue. */
    private static void failAdd(String guid) throws Exception {
        // The old URL is kept and restored in finally, so even a failing lookup or wait leaves
        // later requests on the working path.
        String url = Values.URL_MERKZETTEL;
        Values.URL_MERKZETTEL = Values.SERVER + "offline/";
        try {
            FavItems.addFav(item(guid));
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // The wait ends once addIsRunning reads false, meaning the failed add has
                    // finished and left its queue.
                    return !(Boolean) sync("addIsRunning").get(null);
                }
            });
        } finally {
            Values.URL_MERKZETTEL = url;
        }
        assertFalse(server().contains(guid));
    }

    @Test
    public void favouritesFollowTheServer() throws Exception {
        // Before sign-in the server holds only g-1003 and the phone g-1001 and g-1002; the first
        // sync must merge them into all three on both sides.
        serverChange("PUT", "g-1003");
        FavItems.addFav(item("g-1001"));
        FavItems.addFav(item("g-1002"));
        signIn();
        MerkzettelSync.sync();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first-sync flag alone is not enough: the server-only g-1003 must also have
                // arrived locally.
                return Store.syncStatus.isFirstMerkzettelSyncDone() && FavItems.contains("g-1003");
            }
        });
        assertTrue(server().containsAll(java.util.Arrays.asList("g-1001", "g-1002", "g-1003")));

        // After the first sync a removal is sent by itself, with no explicit sync call.
        FavItems.removeFav("g-1002");
        waitForServer("g-1002", false);

        serverChange("DELETE", "g-1001");
        // lastZettelSync is set to 0 before the second sync, which must pull the server-side
        // delete of g-1001.
        sync("lastZettelSync").set(null, 0d);
        MerkzettelSync.sync();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !FavItems.contains("g-1001");
            }
        });
        assertTrue(FavItems.contains("g-1003"));
        // g-1002 was removed locally and g-1001 at the server, so g-1003 is the only favourite
        // left.
        assertEquals(1, FavItems.size());
    }

    @Test
    public void addsQueueWhileARequestRunsAndFailureKeepsThem() throws Exception {
        signIn();
        FavItems.addFav(item("g-1004"));
        FavItems.addFav(item("g-1005"));
        // Had the second add been sent at once, it would have ended too; the first one's answer
        // waits on the main looper.
        long end = System.currentTimeMillis() + 10000;
        // Polls the counting thread pool until no request runs, failing after 10 s; at that moment
        // only the first add has been answered.
        while (((CountingPool) Tools.getClient().getThreadPool()).running.get() > 0) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertTrue(server().contains("g-1004"));
        assertFalse(server().contains("g-1005"));
        // The queued second add goes out only after the first one's answer.
        waitForServer("g-1005", true);

        // failAdd leaves g-1006 in getToAdd, and the next sync sends it.
        failAdd("g-1006");
        assertTrue(MerkzettelSync.getToAdd().contains("g-1006"));
        MerkzettelSync.sync();
        waitForServer("g-1006", true);
    }

    @Test
    public void aFavouriteTakenBackIsDeletedOnlyAfterItsAdd() throws Exception {
        // Before sign-in, adding then removing g-1008 drops its pending add and keeps only a
        // delete.
        FavItems.addFav(item("g-1008"));
        FavItems.removeFav("g-1008");
        assertTrue(MerkzettelSync.getToAdd().isEmpty());
        assertEquals(Collections.singleton("g-1008"), MerkzettelSync.getToDelete());
        signIn();
        awaitQuiet();

        Item item = item("g-1009");
        // The stand-in answers the add only after the favourite is taken back: the delete waits.
        synchronized (StandInServer.forTests()) {
            FavItems.addFav(item);
            FavItems.removeFav("g-1009");
            // Exactly one request is running: the add of g-1009; the delete waits behind it.
            assertEquals(1, ((CountingPool) Tools.getClient().getThreadPool()).running.get());
        }
        awaitQuiet();
        // Once answers flow, the add and then the delete are sent, so all is synced and g-1009 is
        // absent.
        assertTrue(MerkzettelSync.isSynced());
        assertFalse(server().contains("g-1009"));
    }

    @Test
    public void pendingItemsAreSentAgainAfterRestart() throws Exception {
        signIn();
        // The wait checks the database holds exactly one pending entry: an add (isDelete false) of
        // g-1007.
        failAdd("g-1007");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<MerkzettelSyncItem> saved = new DatabaseHelper(RuntimeEnvironment.getApplication()).getMerkzettelSyncItems();
                return saved.size() == 1 && saved.get(0).getGuid().equals("g-1007") && !saved.get(0).isDelete();
            }
        });

        // restart reloads the pending entry from the database, puts it back in getToAdd, and it is
        // then sent.
        restart();
        assertTrue(MerkzettelSync.getToAdd().contains("g-1007"));
        waitForServer("g-1007", true);
    }

    @Test
    @Config(shadows = AuthenticatorReachingShadow.class)
    public void expiredSessionSignsInAgain() throws Exception {
        signIn("t-old|s-expired");
        MerkzettelSync.sync();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Store.syncStatus.isFirstMerkzettelSyncDone();
            }
        });
        // A new session key, and an account token equal to the combined new token and session,
        // show the app signed in again through AuthenticatorReachingShadow and stored the result.
        assertNotEquals("s-expired", Store.iWsessionKey);
        assertEquals(Tools.getCombinedKey(Store.iWAuthToken, Store.iWsessionKey),
                AccountManager.get(RuntimeEnvironment.getApplication()).peekAuthToken(Store.account, TYPE));
    }
}
