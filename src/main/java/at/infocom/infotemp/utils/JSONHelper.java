/*
 * Reads string values from org.json objects and arrays, and builds and parses pause metadata kept
 * as a JSON array of two-element [from, to] arrays. createPauseMetadata feeds a PauseMetadata list
 * through addPauseMetadata one pair at a time. Each call parses the text built so far, appends one
 * pair and serializes it again, and getPauseMetadataList reverses this. Failures come back as
 * empty strings, null or a shorter list rather than as exceptions.
 */
package at.infocom.infotemp.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.infocom.infotemp.beans.PauseMetadata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
    private static final String TAG = "JSONHelper";

    /**
     * Returns "" both when the key is absent and when getString throws, so a caller cannot tell a
     * missing key from an empty value.
     */
    public static String getString(@NonNull String key, @NonNull JSONObject object) {
        if (object.has(key)) {
            try {
                return object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getStringIgnoreNull(@NonNull String key, @NonNull JSONObject object) {
        // optString yields "" for a missing key, and a value whose string form is "null" is also
        // mapped to "".
        return "null".equals(object.optString(key)) ? "" : object.optString(key);
    }

    public static String arrayToString(JSONArray array) {
        // Items are joined with ", ", e.g. ["a","b","c"] gives "a, b, c"; a null or empty array
        // gives "".
        String data = "";
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                data += array.optString(i);
                if (i+1 < array.length()) {
                    data += ", ";
                }
            }
        }
        return data;
    }

    /**
     * A null argument starts a new array; text that does not parse as a JSON array makes the
     * method return null instead of appending.
     */
    public static String addPauseMetadata(@Nullable String pauseMetadata, @NonNull String from, @NonNull String to) {
        JSONArray pauseMetadataArray;
        if (pauseMetadata == null) {
            pauseMetadataArray = new JSONArray();

            JSONArray pauseArray = new JSONArray();
            pauseArray.put(from);
            pauseArray.put(to);

            pauseMetadataArray.put(pauseArray);
        }else {
            try {
                pauseMetadataArray = new JSONArray(pauseMetadata);

                JSONArray pauseArray = new JSONArray();
                pauseArray.put(from);
                pauseArray.put(to);

                pauseMetadataArray.put(pauseArray);
            } catch (JSONException e) {
                Log.d(TAG, e);
                return null;
            }
        }

        return pauseMetadataArray.toString();
    }

    public static String createPauseMetadata(List<PauseMetadata> pausemetadataList) {
        String json = null;

        // Each step reparses the previous result, and an empty list leaves json null. Example:
        // pairs (a,b) then (c,d) give [["a","b"],["c","d"]].
        for (int i = 0; i < pausemetadataList.size(); i++) {
            json = addPauseMetadata(json, pausemetadataList.get(i).getFrom(), pausemetadataList.get(i).getTo());
        }

        return json;
    }

    public static ArrayList<PauseMetadata> getPauseMetadataList(@NonNull String pauseMetadata) {
        ArrayList<PauseMetadata> pauseMetadataList = new ArrayList<>();

        try {
            JSONArray pauseMetadataArray = new JSONArray(pauseMetadata);

            // A JSONException, such as an element that is not an array or has fewer than two
            // entries, ends the loop, and the pairs read before it are still returned.
            for (int i = 0; i < pauseMetadataArray.length(); i++) {
                JSONArray pauseArray = pauseMetadataArray.getJSONArray(i);
                pauseMetadataList.add(new PauseMetadata(pauseArray.get(0).toString(), pauseArray.get(1).toString()));
            }
        } catch (JSONException e) {
            Log.d(TAG, e);
        }

        Log.d(TAG, "pauseMetadata list: "+pauseMetadataList.size());

        return pauseMetadataList;
    }
}
