/*
 * Four timer states: NOT_USED, RUNNING, PAUSED and STOPED.
 */
package at.infocom.infotemp.enums;

public enum TimerStatus {
    NOT_USED,
    RUNNING,
    PAUSED,
    STOPED
}
