package at.infocom.infotemp.utils;

import android.content.Context;

import at.infocom.infotemp.Constants;
import at.infocom.infotemp.R;
import at.infocom.infotemp.enums.RequestType;

/**
 * Turns a server error code into a message for the user.
 */
public class ErrorHelper {

    private final Context context;

    public ErrorHelper(Context context) {
        this.context = context;
    }

    /**
     * LOGIN codes: 1 no user with these credentials, 2 user deactivated, 3 the company's account
     * locked, 4 and 5 no user for this Google or Facebook account (LoginFragment's mapping of 1).
     * CREATE_PROJECT codes: 1 not allowed, 2 name missing, 3 name taken. Any other code or request
     * type gives a generic message naming the code.
     */
    public String getErrorMessage(RequestType requestType, String code) {
        int messageId = 0;
        if (requestType == RequestType.LOGIN) {
            if ("1".equals(code)) {
                messageId = R.string.error_login_no_user;
            } else if ("2".equals(code)) {
                messageId = R.string.error_login_user_deactivated;
            } else if ("3".equals(code)) {
                messageId = R.string.error_login_client_locked;
            } else if ("4".equals(code)) {
                messageId = R.string.error_login_no_google_user;
            } else if ("5".equals(code)) {
                messageId = R.string.error_login_no_facebook_user;
            }
        } else if (requestType == RequestType.CREATE_PROJECT) {
            if ("1".equals(code)) {
                messageId = R.string.error_create_project_not_allowed;
            } else if ("2".equals(code)) {
                messageId = R.string.error_create_project_name_missing;
            } else if ("3".equals(code)) {
                messageId = R.string.error_create_project_name_exists;
            }
        }
        if (messageId == 0) {
            return context.getString(R.string.error_unknown).replace(Constants.PLACEHOLDER, String.valueOf(code));
        }
        return context.getString(messageId);
    }
}
