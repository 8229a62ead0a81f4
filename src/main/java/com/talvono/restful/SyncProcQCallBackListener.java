package com.talvono.restful;

import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;

/**
 * Receives the listener that produced each outcome, so that a collector can tell which task
 * finished.
 */
public interface SyncProcQCallBackListener<T> {

    /** Callback on success of HTTP response.*/
    public void onResponse(final ResponseListener<T> source, Response<T> response);

    /** Callback on error of HTTP response.*/
    public void onError(final ResponseListener<T> source, RestfulError error);
}
