/*
 * Holds a push Communicate's title and text and carries them through a Parcel. writeToParcel
 * writes the title, then the text, and CREATOR reads them back in that same order, so the writes
 * and the reads must stay in step.
 */
package com.ralrelix.internal.communication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Communicate received by push, shown to the user as a notification.
 */
public class InternalCommunication implements Parcelable {
    private final String title;
    private final String text;

    public InternalCommunication(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(text);
    }

    public static final Creator<InternalCommunication> CREATOR = new Creator<InternalCommunication>() {
        @Override
        public InternalCommunication createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString gives the title and
            // the second the text.
            return new InternalCommunication(in.readString(), in.readString());
        }

        @Override
        public InternalCommunication[] newArray(int size) {
            return new InternalCommunication[size];
        }
    };
}
