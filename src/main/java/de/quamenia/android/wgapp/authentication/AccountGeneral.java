package de.quamenia.android.wgapp.authentication;

/**
 * This class contains variables that are used through out the application
 */
public class AccountGeneral {
    /**
     * Account type id
     */
    public static final String ACCOUNT_TYPE = "de.quamenia.android.wgapp";

    /**
     * Account name
     */
    public static final String ACCOUNT_NAME = "quamenia.de";

    /**
     * Auth token type
     */
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "quamenia.de Login";

    /**
     * Auth token label
     */
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "quamenia.de Login";

    /**
     * The server authentication implementation used for signing in
     */
    public static final ServerAuthenticate sServerAuthenticate = new WGServerAuthenticate();
}
