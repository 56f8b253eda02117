/*
 * Bundles the parts of a content-provider query (content URI, projection columns, selection string
 * with its arguments, and sort order) into one Parcelable value so it can cross a Parcel.
 * writeToParcel writes the fields, and CREATOR rebuilds them through the Parcel constructor, which
 * reads them back in the same order. After construction, only the first selection argument can be
 * changed.
 */
package com.cyrero.music5.objects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Local sql query object.
 */
public class LocalQueryMediaInfo implements Parcelable {
    private Uri contentMediaUri;
    private String[] columnNames;
    private String selectionAndFilterStr;
    private String[] selectionAndFilterArgs;
    private String sortOrder;

    /**
     * Stores both arrays by reference without copying them, so a change made through
     * UpdateSelectionAndFilterArgsById is also seen by whoever passed the array in, and the
     * reverse holds too.
     */
    public LocalQueryMediaInfo(Uri contentMediaUri, String[] columnNames, String selectionAndFilterStr, String[] selectionAndFilterArgs,
                               String sortOrder) {
        this.contentMediaUri = contentMediaUri;
        this.columnNames = columnNames;
        this.selectionAndFilterStr = selectionAndFilterStr;
        this.selectionAndFilterArgs = selectionAndFilterArgs;
        this.sortOrder = sortOrder;
    }

    public Uri getContentMediaUri() {
        return contentMediaUri;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public String getSelectionAndFilterStr() {
        return selectionAndFilterStr;
    }

    public String[] getSelectionAndFilterArgs() {
        return selectionAndFilterArgs;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * Overwrites only element 0 of the selection arguments, for example the value bound to a
     * selection such as "_id = ?". The array must be non-null and non-empty, or an exception is
     * thrown.
     */
    public void UpdateSelectionAndFilterArgsById(String newValue) {
        selectionAndFilterArgs[0] = newValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The URI must be non-null because toString is called on it. The write order here must
        // match the read order in the Parcel constructor.
        dest.writeString(contentMediaUri.toString());
        dest.writeStringArray(columnNames);
        dest.writeString(selectionAndFilterStr);
        dest.writeStringArray(selectionAndFilterArgs);
        dest.writeString(sortOrder);
    }

    public static final Parcelable.Creator<LocalQueryMediaInfo> CREATOR = new Parcelable.Creator<LocalQueryMediaInfo>()
    {
        @Override
        public LocalQueryMediaInfo createFromParcel(Parcel source) {
            return new LocalQueryMediaInfo(source);
        }

        @Override
        public LocalQueryMediaInfo[] newArray(int size) {
            return new LocalQueryMediaInfo[size];
        }
    };

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. If the orders differed,
     * values would be assigned to the wrong fields.
     */
    public LocalQueryMediaInfo(Parcel in) {
        contentMediaUri = Uri.parse(in.readString());
        columnNames = in.createStringArray();
        selectionAndFilterStr = in.readString();
        selectionAndFilterArgs = in.createStringArray();
        sortOrder = in.readString();
    }

    @Override
    public String toString() {
        return "LocalQueryMediaInfo{" +
                "contentMediaUri=" + contentMediaUri +
                ", columnNames=" + Arrays.toString(columnNames) +
                ", selectionAndFilterStr='" + selectionAndFilterStr + '\'' +
                ", selectionAndFilterArgs=" + Arrays.toString(selectionAndFilterArgs) +
                ", sortOrder='" + sortOrder + '\'' +
                '}';
    }
}
