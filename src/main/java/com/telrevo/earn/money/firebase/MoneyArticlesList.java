/*
 * One article entry with an image, title, url and index, mapped from the database and passable
 * through Android parcels.
 */
package com.telrevo.earn.money.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class MoneyArticlesList implements Parcelable {
    public String image, title, url;
    public int index;

    /**
     * No-argument constructor needed by the Firebase mapper.
     */
    public MoneyArticlesList() {
    }

    /**
     * Writes image, title, url, index in that order; the Parcel constructor reads in exactly this
     * order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(index);
    }

    protected MoneyArticlesList(Parcel in) {
        image = in.readString();
        title = in.readString();
        url = in.readString();
        index = in.readInt();
    }

    /**
     * Used by Android to rebuild instances from a Parcel; excluded from database mapping.
     */
    @Exclude
    public static final Creator<MoneyArticlesList> CREATOR = new Creator<MoneyArticlesList>() {
        @Override
        public MoneyArticlesList createFromParcel(Parcel in) {
            return new MoneyArticlesList(in);
        }

        @Override
        public MoneyArticlesList[] newArray(int size) {
            return new MoneyArticlesList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
