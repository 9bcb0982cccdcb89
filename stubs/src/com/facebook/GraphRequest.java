// Stand-in for the Facebook SDK: a Graph API request. The "me" request answers {"id": <user id
// of the access token>} on the main looper, or an error when there is no access token.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException("No access token")));
                } else {
                    callback.onCompleted(new JSONObject(Collections.singletonMap("id", accessToken.getUserId())),
                            new GraphResponse(null));
                }
            }
        });
    }
}
