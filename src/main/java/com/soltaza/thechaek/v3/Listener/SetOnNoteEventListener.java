package com.soltaza.thechaek.v3.Listener;

/**
 * Custom event type.
 */
public interface SetOnNoteEventListener {

}
