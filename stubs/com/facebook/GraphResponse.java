// Stand-in for Facebook login and Graph (a sign-in service, not rebuilt here): the answer of a request.
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
