package com.litesuits.common.net;

/**
 * Result of one HTTP request, delivered on the main thread. resultBody is the raw response text
 * and key the request URL (the callbacks decrypt with it). The tag forms are used when the request
 * was sent with a tag.
 */
public interface RequestCallback {

    void onSuccess(String resultBody, String key);

    void onSuccess(String resultBody, String key, Object tag);

    /**
     * errorCode is minus the HTTP status, or -110 when no response came; errorMessage is readable
     * text, never null.
     */
    void onFailure(int errorCode, String errorMessage);

    void onFailure(int errorCode, String errorMessage, Object tag);
}
