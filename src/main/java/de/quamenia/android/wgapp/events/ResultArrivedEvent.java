package de.quamenia.android.wgapp.events;

/**
 * Posted when a search page has arrived, or with fail set when the first page could not be
 * loaded.
 */
public class ResultArrivedEvent {

    private boolean fail;

    public boolean isFail() {
        return fail;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }
}
