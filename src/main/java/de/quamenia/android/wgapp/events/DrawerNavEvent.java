package de.quamenia.android.wgapp.events;

/**
 * Asks the current activity to open the screen of the given activity class, as a drawer tap does.
 */
public class DrawerNavEvent {

    private Class<?> activityClass;

    public DrawerNavEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }
}
