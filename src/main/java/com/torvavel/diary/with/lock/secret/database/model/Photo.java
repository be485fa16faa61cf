/*
 * Holds one photo row and links it to its diary through diaryId. It can be passed between Android
 * components as a Parcel or through Java serialization.
 */
package com.torvavel.diary.with.lock.secret.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Photo implements Parcelable, Serializable {
    public static final String TBL_PHOTO = "tbl_Photo";
    public static final String PHOTO_ID = "id";
    /**
     * The column is named id_photo but stores the owning diary's id, which matches diaryId.
     */
    public static final String PHOTO_DIARY_ID = "id_photo";
    public static final String PHOTO_URL = "url";

    public long photoId;
    public long diaryId;
    public String url;

    public Photo(){}
    public Photo(long photoId, long diaryId, String url){
        this.photoId = photoId;
        this.diaryId = diaryId;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written in the order photoId, diaryId, url. The Parcel constructor must read
        // them back in this same order, or the values shift into the wrong fields.
        parcel.writeLong(photoId);
        parcel.writeLong(diaryId);
        parcel.writeString(url);
    }

    protected Photo(Parcel in) {
        photoId = in.readLong();
        diaryId = in.readLong();
        url = in.readString();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
