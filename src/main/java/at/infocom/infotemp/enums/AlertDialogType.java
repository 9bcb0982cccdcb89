/*
 * Two constants, SUCCESS and FAIL, that classify an alert dialog.
 */
package at.infocom.infotemp.enums;

public enum AlertDialogType {
    SUCCESS,
    FAIL
}
