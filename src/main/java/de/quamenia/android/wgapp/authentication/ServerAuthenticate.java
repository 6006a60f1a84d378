package de.quamenia.android.wgapp.authentication;

/**
 * This is the interface to the server authentication code
 */
public interface ServerAuthenticate {
    /**
     * Signs in with the given credentials and returns a String; callers must handle the thrown
     * Exception.
     */
    public String userSignIn(
            final String user,
            final String pass,
            String authType) throws Exception ;
}
