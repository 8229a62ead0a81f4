/*
 * Carries an HTTP-style result code with a typed body, plus an optional raw body string and an
 * optional numeric etag. Every field can be changed through its setter.
 */
package com.talvono.restful.model;

public class Response<T> {
    /**
     * Status value 204, the HTTP No Content code.
     */
    public static int NoMoreData = 204;
    int mResultCode;
    T mBody;
    String mBodyStr;
    Long mEtag = null;

    /**
     * Leaves the etag and body string null.
     */
    public Response(int resultCode, T body) {
        mResultCode = resultCode;
        mBody = body;
    }
    public Response(int resultCode, T body, Long etag)
    {
        mResultCode = resultCode;
        mBody = body;
        mEtag = etag;
    }

    public final int getResultCode() {
        return mResultCode;
    }

    public final T getBody() {
        return mBody;
    }

    public final String getBodyStr() {
        return mBodyStr;
    }

    public final Long getEtag() {
        return mEtag;
    }

    public final void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public final void setBody(T body) {
        mBody = body;
    }

    public final void setBodyStr(String body) {
        mBodyStr = body;
    }

    public final void setEtag(Long etag) {
        mEtag = etag;
    }
}
