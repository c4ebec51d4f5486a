package com.welvavan.sdk.framework.base.http.io;

import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;

/** Callback types of an HTTP request. Exactly one of them is called per request. */
public final class Response {

    private Response() {
    }

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
