/*
 * Maps each server request kind to the path segment of its URL. getRequestURLPart checks the
 * constants in turn and returns the matching segment; every constant has a branch, so the empty
 * default is returned only for null.
 */
package at.infocom.infotemp.enums;

public enum RequestType {
    LOGIN,
    REPORT,
    PROJECTS,
    CALENDAR_MONTH,
    CALENDAR_DAY,
    CREATE_PROJECT,
    TIMER_START_STOP_WATCH,
    TIMER_PAUSE_STOP_WATCH,
    TIMER_CLEAR_STOP_WATCH,
    TIMER_GET_STOP_WATCH;

    /**
     * A constant added to the enum without a branch here would also map to the empty string.
     */
    public static String getRequestURLPart(RequestType requestType){
        String result = "";
        if(requestType == LOGIN){
            result = "login";
        }else if(requestType == REPORT){
            result = "storereports";
        }else if(requestType == PROJECTS){
            result = "projects";
        }else if(requestType == CALENDAR_MONTH){
            result = "calendarmonth";
        }else if(requestType == CALENDAR_DAY){
            result = "calendarday";
        }else if(requestType == CREATE_PROJECT){
            result = "projectcreate";
        }else if(requestType == TIMER_START_STOP_WATCH){
            result = "startstopwatch";
        }else if(requestType == TIMER_PAUSE_STOP_WATCH){
            result = "pausestopwatch";
        }else if(requestType == TIMER_CLEAR_STOP_WATCH){
            result = "clearstopwatch";
        }else if(requestType == TIMER_GET_STOP_WATCH){
            result = "getstopwatch";
        }

        return result;
    }

}
