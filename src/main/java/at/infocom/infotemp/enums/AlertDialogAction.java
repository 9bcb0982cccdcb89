/*
 * Names three follow-ups: start the login activity, nothing, or finish the current one.
 */
package at.infocom.infotemp.enums;

public enum  AlertDialogAction {
    START_LOGIN_ACTIVITY,
    NOTHING,
    FINISH_CURRENT_ACTIVITY
}
