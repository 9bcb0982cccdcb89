/*
 * Parses a decoded server body into the result object for one RequestType. Exactly one of user,
 * storeReportResponse, projectList, calendarMonthList or calendarDayList is filled, according to
 * the type, and the others stay null; CREATE_PROJECT and any other type fill none of them.
 * hasError gives the failure rule for each type, and getErrorCode reads the "error" value. The
 * constructor throws JSONException if the body is not a JSON object.
 */
package at.infocom.infotemp.beans;

import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.JSONHelper;
import at.infocom.infotemp.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfotempResponse {

    public static final String ERROR = "error";

    private final String TAG = InfotempResponse.class.getSimpleName();
    private JSONObject serverResponseJSON;

    private RequestType requestType;

    // response objects
    private User user;

    private List<Project> projectList;
    private List<CalendarMonth> calendarMonthList;
    private List<Record> calendarDayList;
    private StoreReportResponse storeReportResponse;

    public InfotempResponse(String serverResponse, RequestType requestType) throws JSONException {

        serverResponseJSON = new JSONObject(serverResponse);

        Log.d(TAG, " Creating Infotemp response");
        Log.d(TAG, " Response: " + serverResponse);

        // requestType must be set before the branches below run, because parseProjects calls
        // hasError, which depends on it.
        this.requestType = requestType;

        if (requestType == RequestType.LOGIN) {
            user = new User(serverResponseJSON);
        } else if (requestType == RequestType.REPORT) {
            storeReportResponse = new StoreReportResponse(serverResponseJSON);
        } else if (requestType == RequestType.PROJECTS) {
            projectList = parseProjects(serverResponseJSON);
        } else if (requestType == RequestType.CALENDAR_MONTH) {
            calendarMonthList = parseCalendarMonth(serverResponseJSON);
        } else if (requestType == RequestType.CALENDAR_DAY) {
            calendarDayList = parseCalendarDay(serverResponseJSON);
        }
    }

    //creating projectList
    private List<Project> parseProjects(JSONObject jsonObject) {
        // When the body holds an error, an empty list is returned. Otherwise each top-level key
        // becomes a Project id with its object as data; a key whose value is not an object gives
        // null, and the log line then throws.
        List<Project> localProjectList = new ArrayList<>();

        if (!hasError()) {
            JSONObject data = jsonObject;


            Iterator<String> iter = data.keys();

            while (iter.hasNext()) {

                String key = iter.next();

                JSONObject dataJSON = data.optJSONObject(key);

                Log.d(TAG, key);
                Log.d(TAG, dataJSON.toString());

                Project project = new Project(dataJSON, key);
                localProjectList.add(project);
            }
        }
        return localProjectList;
    }

    //creating calendarMonthList
    private List<CalendarMonth> parseCalendarMonth(JSONObject jsonObject) {
        // Keys are date strings, and no error check is made here. The list is sorted by parsed
        // date, earliest first, because key order in a JSONObject is not fixed.
        List<CalendarMonth> localCalendarMonthList = new ArrayList<>();

        JSONObject data = jsonObject;

        Iterator<String> iter = data.keys();

        while (iter.hasNext()) {

            String dateKey = iter.next();

            JSONObject dataJSON = data.optJSONObject(dateKey);

            Log.d(TAG, dateKey);
            Log.d(TAG, dataJSON.toString());

            CalendarMonth calendarMonth = new CalendarMonth(dataJSON, dateKey);
            localCalendarMonthList.add(calendarMonth);
        }

        Collections.sort(localCalendarMonthList, new Comparator<CalendarMonth>() {
            @Override
            public int compare(CalendarMonth lhs, CalendarMonth rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });

        return localCalendarMonthList;
    }

    //creating calendarDayList
    private List<Record> parseCalendarDay(JSONObject jsonObject) {
        // Each key becomes the dbId of a Record built from the day shape. An entry whose value is
        // not an object makes the log line throw a NullPointerException, which is caught, so that
        // entry is skipped and the rest are still read.
        List<Record> localRecordList = new ArrayList<>();

        Log.d(TAG, "" + jsonObject);

        JSONObject data = jsonObject;

        Iterator<String> iter = data.keys();

        while (iter.hasNext()) {

            String dateKey = iter.next();
            try {
                JSONObject dataJSON = data.optJSONObject(dateKey);

                Log.d(TAG, dateKey);
                Log.d(TAG, dataJSON.toString());

                Log.d(TAG, "Test" + data.toString());

                Record record = new Record(dateKey, dataJSON);
                localRecordList.add(record);
            } catch (NullPointerException e) {
                Log.d(TAG, "NullPointer exception");
            }
        }

        return localRecordList;
    }

    public List<Project> getProjectList() {
        return projectList;
    }

    public StoreReportResponse getStoreReportResponse() {
        return storeReportResponse;
    }

    public List<CalendarMonth> getCalendarMonthList() {
        return calendarMonthList;
    }

    public List<Record> getCalendarDayList() {
        return calendarDayList;
    }

    public User getUser() {
        return user;
    }

    /**
     * LOGIN, PROJECTS, CALENDAR_DAY and CREATE_PROJECT fail when an "error" key is present. REPORT
     * also fails if the store response is not successful. CALENDAR_MONTH never fails, and every
     * other type always fails.
     */
    public boolean hasError() {
        boolean hasError = false;

        if (requestType == RequestType.LOGIN || requestType == RequestType.PROJECTS ||
                requestType == RequestType.CALENDAR_DAY || requestType == RequestType.CREATE_PROJECT) {
            hasError = serverResponseJSON.has(ERROR);
        } else if (requestType == RequestType.REPORT) {
            hasError = serverResponseJSON.has(ERROR) || !storeReportResponse.isSuccessful();
        } else if (requestType == RequestType.CALENDAR_MONTH) {
            hasError = false;
        } else {
            // any other request type is treated as failed
            hasError = true;
        }

        return hasError;
    }

    /**
     * Reads the "error" value through JSONHelper.
     */
    public String getErrorCode() {
        return JSONHelper.getString(ERROR, serverResponseJSON);
    }
}
