/*
 * Describes one offer shown to users: it is mapped from the database by public field names,
 * parcelled between Android components, and reduced to a small map for writing. New instances
 * start with an empty info and isAvailable set to true, and stored values replace these when the
 * mapper fills them.
 */
package com.telrevo.earn.money.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class OffersDataModel implements Parcelable {

    public boolean active;
    public String name;
    public String description, banner;
    public String url, cta;
    public long credits, campaignId;
    public String info = "",
    currency, icon, tab,isSdk;
    public boolean isAvailable=true;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.credits);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeString(this.icon);
        dest.writeString(this.banner);
        dest.writeString(this.url);
        dest.writeString(this.currency);
        dest.writeString(this.description);
        dest.writeString(this.info);
        dest.writeString(this.isSdk);
        dest.writeString(this.tab);
        dest.writeString(this.cta);
        dest.writeByte(this.isAvailable ? (byte) 1 : (byte) 0);
        dest.writeLong(this.campaignId);
    }

    public OffersDataModel() {
    }

    protected OffersDataModel(Parcel in) {
        this.name = in.readString();
        this.credits = in.readLong();
        // Any non-zero byte reads as true, so the 1 written for true restores it.
        this.active = in.readByte() != 0;
        this.icon = in.readString();
        this.banner = in.readString();
        this.url = in.readString();
        this.currency = in.readString();
        this.description = in.readString();
        this.info = in.readString();
        this.isSdk=in.readString();
        this.tab=in.readString();
        this.cta=in.readString();
        this.isAvailable=in.readByte() != 0;
        this.campaignId=in.readLong();
    }

    public static final Creator<OffersDataModel> CREATOR = new Creator<OffersDataModel>() {
        @Override
        public OffersDataModel createFromParcel(Parcel in) {
            return new OffersDataModel(in);
        }

        @Override
        public OffersDataModel[] newArray(int size) {
            return new OffersDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Puts name under cid and cname, with an empty icon.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("cid", name);
        result.put("cname", name);
        result.put("icon", "");

        return result;
    }
}
