// Stand-in for the Facebook SDK: the reply to a Graph request; its error is null on success.
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    public GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
