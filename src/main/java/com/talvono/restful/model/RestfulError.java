/*
 * Describes a failed request with a message, the raw body text, a status code and the response
 * headers. fromVolleyError builds one from a Volley error and fills in only what that error
 * carries.
 */
package com.talvono.restful.model;

import com.android.volley.VolleyError;

import java.util.Map;

public class RestfulError {

    private static String TAG = RestfulError.class.getSimpleName();

    public String message;
    public String data;
    public int resultCode;
    public Map<String, String> headers;

    public RestfulError(String message, String data) {
        this.message = message;
        this.data = data;
    }

    public final String getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setResultCode(int resultCode) {this.resultCode = resultCode; }

    public final int getResultCode() {
        return resultCode;
    }

    public static RestfulError fromVolleyError(VolleyError error) {
        RestfulError restfulError = new RestfulError(null, null);
        // When a network response is present, the body bytes are decoded with the platform default
        // charset, and the status code and headers are copied. If any step throws, the message is
        // replaced by the exception's message and any fields already set stay as they are.
        if (error != null && error.networkResponse != null) {
            try {
                String data = new String(error.networkResponse.data);
                restfulError.setMessage(error.getMessage());
                restfulError.setData(data);
                restfulError.headers = error.networkResponse.headers;
                restfulError.setResultCode(error.networkResponse.statusCode);
                return restfulError;
            } catch (Exception e) {
                e.printStackTrace();
                restfulError.setMessage(e.getMessage());
                return restfulError;
            }
        } else if (error != null) {
            try {
                restfulError.setMessage(error.getMessage());
                // No network response available
                restfulError.setResultCode(-1);
                return restfulError;
            } catch (Exception e) {
                e.printStackTrace();
                restfulError.setMessage(e.getMessage());
                return restfulError;
            }
        } else
            return restfulError;
    }
}
