// Stand-in for the Facebook SDK: an error of the login or of a Graph request.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
