package com.bralerix.plugin.request.model;

/**
 * The theme server's answer: an error code, a message and the data.
 */
public class ResultData<T> {
    public int errorCode;
    public String errorMsg;
    /**
     * Null when the server sends no data; StorePresenter checks for this before reading the list.
     */
    public T data;
}
