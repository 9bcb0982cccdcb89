/*
 * Carries a pause's two times as text between components through Parcelable. The fields may stay
 * null.
 */
package at.infocom.infotemp.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pause as a pair of "HH:mm" times. A new pause has neither time (null) until one is picked.
 */
public class PauseMetadata implements Parcelable {

    private String from;
    private String to;

    public PauseMetadata() {

    }

    public PauseMetadata(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match PauseMetadata(Parcel), from first and then to. A null time is
        // written and read back as null.
        dest.writeString(this.from);
        dest.writeString(this.to);
    }

    protected PauseMetadata(Parcel in) {
        this.from = in.readString();
        this.to = in.readString();
    }

    public static final Creator<PauseMetadata> CREATOR = new Creator<PauseMetadata>() {
        @Override
        public PauseMetadata createFromParcel(Parcel source) {
            return new PauseMetadata(source);
        }

        @Override
        public PauseMetadata[] newArray(int size) {
            return new PauseMetadata[size];
        }
    };
}
