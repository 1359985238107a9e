/*
 * Holds an e-mail contact's id, name and address as public fields, and flattens them into a Parcel
 * and back through writeToParcel, the Parcel constructor and CREATOR.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * E-mail contact read by Gson and passed to the edit screen as a Parcelable.
 */
public class EmailContacts implements Parcelable {

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("address")
    @Expose
    public String address;

    /**
     * The read order must match writeToParcel: id, name, then address.
     */
    protected EmailContacts(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.address = in.readString();
    }

    public EmailContacts() {
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. A null name or address is
     * written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild contacts from an Intent or a Bundle;
     * newArray lets typed arrays of contacts be unparcelled.
     */
    public static final Parcelable.Creator<EmailContacts> CREATOR = new Parcelable.Creator<EmailContacts>() {
        @Override
        public EmailContacts createFromParcel(Parcel source) {
            return new EmailContacts(source);
        }

        @Override
        public EmailContacts[] newArray(int size) {
            return new EmailContacts[size];
        }
    };
}
