/*
 * Stand-in for the Facebook SDK's GraphResponse: what a Graph path answered, or its error.
 */
package com.facebook;

public final class GraphResponse {

    private final String path;
    private final Object data;
    private final FacebookRequestError error;

    GraphResponse(String path, Object data, FacebookRequestError error) {
        this.path = path;
        this.data = data;
        this.error = error;
    }

    /** The path's answer, or null with an error. */
    Object getData() {
        return data;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse path: " + path + ", error: " + error + ", data: " + data + "}";
    }
}
