package com.syneto.helpermodule.network.common;

/**
 * Content of a LiveData value that is to be handled once (a navigation, a notice): the first
 * observer that asks for it gets it, later ones get null.
 */
public class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Null content looks the same as handled content, and the first call consumes the content
     * either way.
     */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) return null;
        hasBeenHandled = true;
        return content;
    }
}
