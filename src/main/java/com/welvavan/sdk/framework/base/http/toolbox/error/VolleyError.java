package com.welvavan.sdk.framework.base.http.toolbox.error;

/** A failed HTTP request: an I/O error, a timeout or a non-2xx status. */
public class VolleyError extends Exception {

    /** HTTP status, or -1 when no response was received. */
    public final int statusCode;

    public VolleyError(String message, Throwable cause, int statusCode) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "VolleyError{status=" + statusCode + ", msg=" + getMessage()
            + (getCause() != null ? ", cause=" + getCause() : "") + "}";
    }
}
