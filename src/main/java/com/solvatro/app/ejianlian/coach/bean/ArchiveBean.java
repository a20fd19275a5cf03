/*
 * Holds one scored archive item (a score, a title, comment text, a created flag and two drawable
 * int values) and passes it between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must use the same field order, and that order is not the declaration order: score,
 * normalDrawable, selectDrawable, title, commentContent, then the flag as one byte.
 */
package com.solvatro.app.ejianlian.coach.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ArchiveBean implements Parcelable {
    private int score;
    private int normalDrawable;
    private String title;
    private String commentContent;
    private boolean isCreated;
    private int selectDrawable;

    public ArchiveBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods, or every later field is read from the wrong bytes.
     */
    public ArchiveBean(Parcel in) {
        score = in.readInt();
        normalDrawable = in.readInt();
        selectDrawable = in.readInt();
        title = in.readString();
        commentContent = in.readString();
        // The boolean travels as a single byte, and any nonzero byte reads back as true.
        isCreated = in.readByte() != 0;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getNormalDrawable() {
        return normalDrawable;
    }

    public void setNormalDrawable(int normalDrawable) {
        this.normalDrawable = normalDrawable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public boolean isCreated() {
        return isCreated;
    }

    public void setCreated(boolean created) {
        isCreated = created;
    }

    public int getSelectDrawable() {
        return selectDrawable;
    }

    public void setSelectDrawable(int selectDrawable) {
        this.selectDrawable = selectDrawable;
    }

    /**
     * The Android framework uses this to rebuild instances and arrays from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<ArchiveBean> CREATOR = new Creator<ArchiveBean>() {
        @Override
        public ArchiveBean createFromParcel(Parcel in) {
            return new ArchiveBean(in);
        }

        @Override
        public ArchiveBean[] newArray(int size) {
            return new ArchiveBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(score);
        dest.writeInt(normalDrawable);
        dest.writeInt(selectDrawable);
        dest.writeString(title);
        dest.writeString(commentContent);
        dest.writeByte((byte) (isCreated ? 1 : 0));
    }
}
