/*
 * Separate down and up methods for each key, so a target can act on the press or on the release.
 */
package com.milarix.uiengine.events;

/**
 * Receives the back and menu keys that the stage's KeyEventDispatcher hands on.
 */
public interface EventTarget {
    void onKeyBackDown();

    void onKeyBackUp();

    void onKeyMenuDown();

    void onKeyMenuUp();
}
