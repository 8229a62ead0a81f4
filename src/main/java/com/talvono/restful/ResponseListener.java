/*
 * Callback pair through which a request delivers either a typed response or a RestfulError.
 */
package com.talvono.restful;

import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;

public interface ResponseListener<T> {
    void onResponse(Response<T> response);

    void onError(RestfulError error);
}
