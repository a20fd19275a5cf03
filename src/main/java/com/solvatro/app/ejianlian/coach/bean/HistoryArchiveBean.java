/*
 * Carries one history record (two ids, a date string, a point total and a list of ArchiveScore
 * entries) and parcels it. The list is written as a Parcelable array and read back as a fixed-size
 * list. Reading and writing share one field order: id, uid, date, totalPoints, scores.
 */
package com.solvatro.app.ejianlian.coach.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class HistoryArchiveBean implements Parcelable {
    private long id;
    private long uid;
    private String date;
    private long totalPoints;
    List<ArchiveScore> scores;

    protected HistoryArchiveBean(Parcel in) {
        id = in.readLong();
        uid = in.readLong();
        date = in.readString();
        totalPoints = in.readLong();
        // Passes ArchiveScore's class loader so the framework can instantiate the array elements.
        Parcelable[] parcelables = in.readParcelableArray(ArchiveScore.class.getClassLoader());
        // Copies the generic Parcelable[] into an ArchiveScore[] and wraps it with Arrays.asList.
        // The resulting list has a fixed size, so add or remove throws
        // UnsupportedOperationException; use setScores to replace it.
        scores = Arrays.asList(Arrays.asList(parcelables).toArray(new ArchiveScore[parcelables.length]));
    }

    public List<ArchiveScore> getScores() {
        return scores;
    }

    public void setScores(List<ArchiveScore> scores) {
        this.scores = scores;
    }

    public static final Creator<HistoryArchiveBean> CREATOR = new Creator<HistoryArchiveBean>() {
        @Override
        public HistoryArchiveBean createFromParcel(Parcel in) {
            return new HistoryArchiveBean(in);
        }

        @Override
        public HistoryArchiveBean[] newArray(int size) {
            return new HistoryArchiveBean[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTotalPoints(long totalPoints) {
        this.totalPoints = totalPoints;
    }

    public long getTotalPoints() {
        return totalPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(uid);
        dest.writeString(date);
        dest.writeLong(totalPoints);
        // scores must be non-null here, because toArray on a null list throws
        // NullPointerException.
        dest.writeParcelableArray(scores.toArray(new ArchiveScore[scores.size()]), flags);
    }
}
