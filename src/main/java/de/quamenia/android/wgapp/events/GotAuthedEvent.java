/*
 * An empty class with no members, so only its type carries meaning.
 */
package de.quamenia.android.wgapp.events;

public class GotAuthedEvent {
}
