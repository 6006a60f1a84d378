package de.quamenia.android.wgapp.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.authentication.AccountGeneral;
import de.quamenia.android.wgapp.classes.AuthTools;
import de.quamenia.android.wgapp.classes.Log;

import roboguice.inject.InjectView;

/**
 * Sign-in form. A successful sign-in adds the account with its password and combined token.
 * When the account authenticator started this screen, the result is handed back to it.
 */
public class LoginActivity extends BaseActivity {

    @InjectView(R.id.user) EditText userEdit;
    @InjectView(R.id.password) EditText passwordEdit;
    @InjectView(R.id.loginButton) Button loginButton;
    @InjectView(R.id.loginProgress) ProgressBar progressBar;

    private AccountAuthenticatorResponse authenticatorResponse;
    private Bundle resultBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getActionBar().setTitle("Anmelden");

        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            authenticatorResponse.onRequestContinued();
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(userEdit.getText().toString().trim(), passwordEdit.getText().toString());
            }
        });
    }

    private void signIn(final String user, final String password) {
        loginButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return AccountGeneral.sServerAuthenticate.userSignIn(user, password,
                            AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS);
                } catch (Exception e) {
                    Log.e("LOG", "Sign-in failed: " + e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String combinedToken) {
                loginButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                if (combinedToken == null) {
                    Toast.makeText(LoginActivity.this, "Anmeldung fehlgeschlagen. Bitte prüfe Benutzername und Passwort.",
                            Toast.LENGTH_LONG).show();
                } else {
                    finishLogin(user, password, combinedToken);
                }
            }
        }.execute();
    }

    private void finishLogin(String user, String password, String combinedToken) {
        Account account = new Account(user, AccountGeneral.ACCOUNT_TYPE);
        AccountManager am = AccountManager.get(this);
        // An account that exists already (signing in again) keeps its entry and gets the new password.
        if (!am.addAccountExplicitly(account, password, null)) {
            am.setPassword(account, password);
        }
        am.setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, combinedToken);

        Store.account = account;
        AuthTools.getAuthToken(getApplicationContext());

        resultBundle = new Bundle();
        resultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, user);
        resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountGeneral.ACCOUNT_TYPE);
        resultBundle.putString(AccountManager.KEY_AUTHTOKEN, combinedToken);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The authenticator's caller always gets an answer: the result, or cancelled.
     */
    @Override
    public void finish() {
        if (authenticatorResponse != null) {
            if (resultBundle != null) {
                authenticatorResponse.onResult(resultBundle);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            authenticatorResponse = null;
        }
        super.finish();
    }
}
