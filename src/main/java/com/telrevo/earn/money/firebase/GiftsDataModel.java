/*
 * Describes one redeemable gift, filled from the database and passed between Android components as
 * a Parcelable.
 */
package com.telrevo.earn.money.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class GiftsDataModel implements Parcelable {
    public String name, icon;
    public long credits;
    public double amount;
    public boolean isCashOffer;

    /**
     * Public no-argument constructor that the Firebase mapper needs to create instances before it
     * fills the fields.
     */
    public GiftsDataModel() {
    }

    /**
     * Builds a small map for writing: name goes under both cid and cname, and icon is always the
     * empty string.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("cid", name);
        result.put("cname", name);
        result.put("icon", "");

        return result;
    }

    public boolean isCashOffer() {
        return isCashOffer;
    }

    @Exclude
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(amount);
        dest.writeString(icon);
        dest.writeLong(credits);
    }

    protected GiftsDataModel(Parcel in) {
        name = in.readString();
        this.amount = in.readDouble();
        icon = in.readString();
        credits = in.readLong();
    }

    @Exclude
    public static final Creator<GiftsDataModel> CREATOR = new Creator<GiftsDataModel>() {
        @Override
        public GiftsDataModel createFromParcel(Parcel in) {
            return new GiftsDataModel(in);
        }

        @Override
        public GiftsDataModel[] newArray(int size) {
            return new GiftsDataModel[size];
        }
    };

    @Exclude
    @Override
    public int describeContents() {
        return 0;
    }
}
