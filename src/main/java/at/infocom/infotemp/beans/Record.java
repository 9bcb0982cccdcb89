/*
 * Holds one work or absence entry, with every value stored as a string, and passes it between
 * screens as a Parcelable. The (JSONObject, dbId) constructor reads the full stored shape with
 * optString and keeps the raw JSON text in requestString. The (dbId, JSONObject) constructor reads
 * the calendar-day shape and fills fewer fields. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order.
 */
package at.infocom.infotemp.beans;

import android.os.Parcel;
import android.os.Parcelable;

import at.infocom.infotemp.enums.RecordType;
import at.infocom.infotemp.utils.JSONHelper;

import org.json.JSONObject;

public class Record implements Parcelable {

    /**
     * DATA is the intent extra key for a parcelled Record, and REQUEST_CODE is the request code
     * the adapter uses for startActivityForResult.
     */
    public static final String DATA = "data";
    public static final int REQUEST_CODE = 1;

    private String dbId;
    private String userId;

    private String fromDate;
    private String toDate;
    private String fromTime;
    private String toTime;
    private String pause;

    private String comment;

    private String projectId;
    private String projectName;
    private String projectLatitude;
    private String projectLongitude;
    private String projectRadius;


    private RecordType type;

    private String requestString;
    private String pauseMetadata;
    private String approved;
    private String latitude;
    private String longitude;

    /**
     * Leaves every field null.
     */
    public Record() {

    }

    /**
     * Keys must match the stored JSON exactly, including "longtitude", "submited_latitude" and
     * "submited_longtitude". A missing key becomes "".
     */
    public Record(JSONObject jsonObject, String dbId) {

        this.requestString = jsonObject.toString();
        this.dbId = dbId;
        this.userId = jsonObject.optString("user_id");
        this.fromDate = jsonObject.optString("date_start");
        this.fromTime = jsonObject.optString("time_start");
        this.toDate = jsonObject.optString("date_end");
        this.toTime = jsonObject.optString("time_end");
        this.projectId = jsonObject.optString("project_id");
        this.projectName = jsonObject.optString("project_name");
        this.projectLatitude = jsonObject.optString("latitude");
        this.projectLongitude = jsonObject.optString("longtitude");
        this.projectRadius = jsonObject.optString("radius");
        this.comment = jsonObject.optString("comment");
        this.approved = jsonObject.optString("approved");
        // The type is taken from the "prefix" value through RecordType.getRecordType.
        this.type = RecordType.getRecordType(jsonObject.optString("prefix"));
        this.pauseMetadata = jsonObject.optString("pause_metadata");
        this.pause = jsonObject.optString("pause");
        this.latitude = jsonObject.optString("submited_latitude");
        this.longitude = jsonObject.optString("submited_longtitude");

    }

    /**
     * Only "date" is read, and it goes into fromDate. toDate, userId, requestString and the
     * project latitude, longitude and radius stay null.
     */
    public Record(String dbId, JSONObject dataJSON) {
        this.dbId = dbId;
        this.fromDate = JSONHelper.getStringIgnoreNull("date", dataJSON);
        this.fromTime = JSONHelper.getStringIgnoreNull("time_start", dataJSON);
        this.toTime = JSONHelper.getStringIgnoreNull("time_end", dataJSON);
        this.pause = JSONHelper.getStringIgnoreNull("pause", dataJSON);
        this.projectName = JSONHelper.getStringIgnoreNull("project", dataJSON);
        this.projectId = JSONHelper.getStringIgnoreNull("project_id", dataJSON);
        this.comment = JSONHelper.getStringIgnoreNull("comment", dataJSON);
        this.type = RecordType.getRecordType(JSONHelper.getStringIgnoreNull("prefix", dataJSON));
        this.pauseMetadata = JSONHelper.getStringIgnoreNull("pause_metadata", dataJSON);
        this.approved = JSONHelper.getString("approved", dataJSON);
        this.latitude = JSONHelper.getString("submited_latitude", dataJSON);
        this.longitude = JSONHelper.getString("submited_longtitude", dataJSON);
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getPause() {
        return pause;
    }

    public void setPause(String pause) {
        this.pause = pause;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public RecordType getType() {
        return type;
    }

    public void setType(RecordType type) {
        this.type = type;
    }

    public String getRequestString() {
        return requestString;
    }

    public void setRequestString(String requestString) {
        this.requestString = requestString;
    }

    public String getPauseMetadata() {
        return pauseMetadata;
    }

    public void setPauseMetadata(String pauseMetadata) {
        this.pauseMetadata = pauseMetadata;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getProjectLatitude() {
        return projectLatitude;
    }

    public void setProjectLatitude(String projectLatitude) {
        this.projectLatitude = projectLatitude;
    }

    public String getProjectLongitude() {
        return projectLongitude;
    }

    public void setProjectLongitude(String projectLongitude) {
        this.projectLongitude = projectLongitude;
    }

    public String getProjectRadius() {
        return projectRadius;
    }

    public void setProjectRadius(String projectRadius) {
        this.projectRadius = projectRadius;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 13 strings, then the type as an int, then 5 more strings. Record(Parcel) must read
     * them back in exactly this order, or the fields shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dbId);
        dest.writeString(this.userId);
        dest.writeString(this.fromDate);
        dest.writeString(this.toDate);
        dest.writeString(this.fromTime);
        dest.writeString(this.toTime);
        dest.writeString(this.pause);
        dest.writeString(this.comment);
        dest.writeString(this.projectId);
        dest.writeString(this.projectName);
        dest.writeString(this.projectLatitude);
        dest.writeString(this.projectLongitude);
        dest.writeString(this.projectRadius);
        // The type is stored as its ordinal, and -1 stands for null. For example, a type with
        // ordinal 2 is read back as RecordType.values()[2], so the result depends on the order in
        // which RecordType declares its constants.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.requestString);
        dest.writeString(this.pauseMetadata);
        dest.writeString(this.approved);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them.
     */
    protected Record(Parcel in) {
        this.dbId = in.readString();
        this.userId = in.readString();
        this.fromDate = in.readString();
        this.toDate = in.readString();
        this.fromTime = in.readString();
        this.toTime = in.readString();
        this.pause = in.readString();
        this.comment = in.readString();
        this.projectId = in.readString();
        this.projectName = in.readString();
        this.projectLatitude = in.readString();
        this.projectLongitude = in.readString();
        this.projectRadius = in.readString();
        int tmpType = in.readInt();
        // -1 is read back as null; any other value indexes RecordType.values().
        this.type = tmpType == -1 ? null : RecordType.values()[tmpType];
        this.requestString = in.readString();
        this.pauseMetadata = in.readString();
        this.approved = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
    }

    /**
     * The CREATOR field is what Android uses to rebuild a Record, for example from Record.DATA in
     * an intent.
     */
    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel source) {
            return new Record(source);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
