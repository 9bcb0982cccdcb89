package at.infocom.infotemp.beans;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The user from the login reply. Missing keys become "", and a JSON null becomes the text "null"
 * (optString), which the profile screen and the crash reporter test for.
 */
public class User {

    private String id;
    private String firstName;
    private String email;
    private String phone;
    private String clientName;
    private JSONObject flags;
    private JSONObject administrator;

    /**
     * Reads "id", "first_name", "email", "phone_number", "client_name" and the "flags" and
     * "administrator" objects (null when absent, e.g. in an error reply).
     */
    public User(JSONObject jsonObject) {
        this.id = jsonObject.optString("id");
        this.firstName = jsonObject.optString("first_name");
        this.email = jsonObject.optString("email");
        this.phone = jsonObject.optString("phone_number");
        this.clientName = jsonObject.optString("client_name");
        this.flags = jsonObject.optJSONObject("flags");
        this.administrator = jsonObject.optJSONObject("administrator");
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Writes the keys SessionManager and the profile screen read: "id", "email", "phone_number",
     * "first_name", "client_name" as text, "flags" and "administrator" as JSON object text ("" when
     * absent), then commits the editor.
     */
    public static void setUserInSharedPreferences(User user, SharedPreferences.Editor editor) {
        editor.putString("id", user.id);
        editor.putString("email", user.email);
        editor.putString("phone_number", user.phone);
        editor.putString("first_name", user.firstName);
        editor.putString("client_name", user.clientName);
        editor.putString("flags", user.flags != null ? user.flags.toString() : "");
        editor.putString("administrator", user.administrator != null ? user.administrator.toString() : "");
        editor.commit();
    }
}
