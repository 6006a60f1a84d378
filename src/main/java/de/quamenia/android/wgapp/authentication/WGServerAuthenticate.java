/*
 * Signs in by posting user and password as a UTF-8 form to Values.URL_LOGIN, with the API key in
 * the Authorization header. A 200 answer must be JSON holding authToken and sessionKey. The two
 * are returned joined into one string by Tools.getCombinedKey, which the account manager stores as
 * the token. The authType argument is not used.
 */
package de.quamenia.android.wgapp.authentication;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.classes.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in at the server with a blocking request; call it off the main thread.
 */
public class WGServerAuthenticate implements ServerAuthenticate {

    @Override
    public String userSignIn(final String user, final String pass, String authType) throws Exception {
        final HttpClient client = new DefaultHttpClient();
        // Ten-second connect and read timeouts make a stalled server fail with an exception
        // instead of blocking the caller indefinitely.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 10000);

        final HttpPost post = new HttpPost(Values.URL_LOGIN);
        post.addHeader("Authorization", Values.API_KEY);
        post.addHeader("Accept", "application/json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user", user));
        params.add(new BasicNameValuePair("password", pass));
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

        final HttpResponse response = client.execute(post);
        final int status = response.getStatusLine().getStatusCode();

        // 401 means wrong user or password; any other failure is refused as well.
        if (status != 200) {
            // Thrown to the caller; WGAuthenticator turns it into an error bundle.
            throw new Exception("Sign-in refused, status " + status);
        }

        // getString throws if either key is missing, so a partial answer also fails the sign-in.
        JSONObject jo = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        // E.g. "abc" and "s1" become "abc|s1", which the Tools getters split at the first "|".
        return Tools.getCombinedKey(jo.getString("authToken"), jo.getString("sessionKey"));
    }
}
