/*
 * An empty abstract class, so only subclasses of it can be created.
 */
package de.quamenia.android.wgapp.events;

public abstract class MarkerSelectedEvent {
}
