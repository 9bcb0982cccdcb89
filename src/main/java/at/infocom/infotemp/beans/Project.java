package at.infocom.infotemp.beans;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import at.infocom.infotemp.Constants;
import at.infocom.infotemp.R;
import at.infocom.infotemp.utils.JSONHelper;

import org.json.JSONObject;

/**
 * One project as the server lists it. Every value stays a string; coordinates are degrees and the
 * radius is metres. It is passed between screens as a Parcelable ("project", "projectData").
 */
public class Project implements Parcelable {

    private String id;
    private String name;
    private String description;
    private String address;
    private String postalCode;
    private String city;
    private String country;
    private String latitude;
    private String longitude;
    private String radius;
    private String onlyLocation;

    /**
     * An empty project; every value is null until set.
     */
    public Project() {

    }

    /**
     * Builds a project from one entry of the projects reply, whose key is the project id. Missing
     * keys and JSON nulls become "".
     */
    public Project(JSONObject jsonObject, String id) {
        this.id = id;
        this.name = JSONHelper.getStringIgnoreNull(Constants.PROJECT_NAME, jsonObject);
        this.description = JSONHelper.getStringIgnoreNull(Constants.PROJECT_DESCRIPTION, jsonObject);
        this.address = JSONHelper.getStringIgnoreNull(Constants.PROJECT_ADDRESS, jsonObject);
        this.postalCode = JSONHelper.getStringIgnoreNull(Constants.PROJECT_POSTAL_CODE, jsonObject);
        this.city = JSONHelper.getStringIgnoreNull(Constants.PROJECT_CITY, jsonObject);
        this.country = JSONHelper.getStringIgnoreNull(Constants.PROJECT_COUNTRY, jsonObject);
        this.latitude = JSONHelper.getStringIgnoreNull(Constants.PROJECT_LATITUDE, jsonObject);
        this.longitude = JSONHelper.getStringIgnoreNull(Constants.PROJECT_LONGITUDE, jsonObject);
        this.radius = JSONHelper.getStringIgnoreNull(Constants.PROJECT_RADIUS, jsonObject);
        this.onlyLocation = JSONHelper.getStringIgnoreNull(Constants.PROJECT_ONLY_LOCATION, jsonObject);
    }

    /**
     * The project offered when the user may report without a project of his own: id "0", named
     * by R.string.default_project, without a location.
     */
    public static Project getDefaultProjectInstance(Context context) {
        Project project = new Project();
        project.id = "0";
        project.name = context.getString(R.string.default_project);
        project.onlyLocation = "0";
        return project;
    }

    /**
     * True when the project has a radius and the location lies within it (distance in metres
     * not above the radius). A project without a radius contains no location.
     */
    public boolean isInRadius(Location location) {
        if (!hasRadius()) {
            return false;
        }
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                Double.parseDouble(latitude), Double.parseDouble(longitude), distance);
        return distance[0] <= Double.parseDouble(radius);
    }

    /**
     * True when reports for this project may only be made inside its radius (only_location "1").
     */
    public boolean onlyLocation() {
        return "1".equals(onlyLocation);
    }

    /**
     * True when the project has a location and a radius above 0 metres.
     */
    public boolean hasRadius() {
        if (!hasLocation() || radius == null) {
            return false;
        }
        try {
            return Double.parseDouble(radius) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when latitude and longitude both hold numbers.
     */
    public boolean hasLocation() {
        if (latitude == null || longitude == null) {
            return false;
        }
        try {
            Double.parseDouble(latitude);
            Double.parseDouble(longitude);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getId() {
        return id;
    }

    /**
     * The id must be a whole number; anything else (null and "" included) throws
     * NumberFormatException and leaves the id unchanged.
     */
    public void setId(String id) {
        Integer.parseInt(id);
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getOnlyLocation() {
        return onlyLocation;
    }

    public void setOnlyLocation(String onlyLocation) {
        this.onlyLocation = onlyLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Project(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.address);
        dest.writeString(this.postalCode);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.radius);
        dest.writeString(this.onlyLocation);
    }

    protected Project(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.address = in.readString();
        this.postalCode = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.radius = in.readString();
        this.onlyLocation = in.readString();
    }

    public static final Creator<Project> CREATOR = new Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel source) {
            return new Project(source);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };
}
