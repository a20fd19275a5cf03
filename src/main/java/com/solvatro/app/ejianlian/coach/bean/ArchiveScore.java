/*
 * Carries one archive test result across a Parcel. The private constructor and writeToParcel read
 * and write id, score and text in the same order. CREATOR rebuilds single instances and arrays
 * through that constructor.
 */
package com.solvatro.app.ejianlian.coach.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One test's result in a history archive: the test id (1 to 7), its score and the comment.
 */
public class ArchiveScore implements Parcelable {
    private int id;
    private int score;
    private String text;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping two reads would
     * put the score into id.
     */
    protected ArchiveScore(Parcel in) {
        id = in.readInt();
        score = in.readInt();
        text = in.readString();
    }

    public int getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public String getText() {
        return text;
    }

    public static final Creator<ArchiveScore> CREATOR = new Creator<ArchiveScore>() {
        @Override
        public ArchiveScore createFromParcel(Parcel in) {
            return new ArchiveScore(in);
        }

        @Override
        public ArchiveScore[] newArray(int size) {
            return new ArchiveScore[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(score);
        dest.writeString(text);
    }
}
