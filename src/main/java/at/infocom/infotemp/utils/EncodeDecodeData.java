package at.infocom.infotemp.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The transport encoding of requests and replies: Base64 (standard alphabet, no line breaks) of
 * the text's UTF-8 bytes. DecodeData(EncodeData(text)) gives the text back.
 */
public class EncodeDecodeData {

    private final JSONObject data = new JSONObject();

    /**
     * Adds one pair to the object that EncodeData() encodes.
     */
    public void addData(String key, String value) throws JSONException {
        data.put(key, value);
    }

    /**
     * Encodes the text of the pairs collected by addData.
     */
    public String EncodeData() throws UnsupportedEncodingException {
        return EncodeData(data.toString());
    }

    public String EncodeData(String json) throws UnsupportedEncodingException {
        return Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException for text that is not Base64.
     */
    public String DecodeData(String encoded) throws UnsupportedEncodingException {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
    }
}
