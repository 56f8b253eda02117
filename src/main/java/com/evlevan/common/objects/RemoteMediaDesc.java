/*
 * Holds an unchangeable description of one catalogue item and carries it between components as a
 * Parcelable. The shorter constructors both pass through to the eight-argument one, and that one
 * is the only place the property map is set, so the map is never null afterwards. writeToParcel
 * and readFromParcel must keep the same order of values: four strings, the two flags as ints, the
 * property count followed by key/value pairs, and then the type int. Adding a field means changing
 * both methods in step, or every value read after it shifts.
 */
package com.evlevan.common.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes an item of a remote (online / streaming) catalogue: a track, or a folder of tracks or
 * folders (album, playlist, chart...), with its free-form properties (title, artist, duration...).
 */
public class RemoteMediaDesc implements Parcelable {

    private final String name;
    private final String downloadID;
    private final String trackUniqueID;
    private final String fullpath;
    private final boolean mightContainSubItems;
    private final boolean mightContainSubFolders;
    private final Map<String, String> properties;
    private final int deezerType;

    public RemoteMediaDesc(String name, String downloadID, String trackUniqueID, String fullpath,
                           boolean mightContainSubItems, boolean mightContainSubFolders,
                           Map<String, String> properties, int deezerType) {
        this.name = name;
        this.downloadID = downloadID;
        this.trackUniqueID = trackUniqueID;
        this.fullpath = fullpath;
        this.mightContainSubItems = mightContainSubItems;
        this.mightContainSubFolders = mightContainSubFolders;
        // A null map becomes an empty HashMap, so getProperty and writeToParcel can use it without
        // a check. A non-null map is stored as given, not copied, so later changes the caller
        // makes to it show through this object.
        this.properties = properties != null ? properties : new HashMap<String, String>();
        this.deezerType = deezerType;
    }

    public RemoteMediaDesc(String name, String downloadID, String trackUniqueID, String fullpath,
                           boolean mightContainSubItems, boolean mightContainSubFolders,
                           Map<String, String> properties) {
        // Items built this way get type 0.
        this(name, downloadID, trackUniqueID, fullpath, mightContainSubItems, mightContainSubFolders, properties, 0);
    }

    /**
     * An item known only by its name and id (an album, artist or playlist of the service).
     */
    public RemoteMediaDesc(String name, String trackUniqueID, Map<String, String> properties) {
        // Such an item has no download id and no path, and reports that it contains neither
        // sub-items nor sub-folders.
        this(name, null, trackUniqueID, null, false, false, properties, 0);
    }

    public String getName() {
        return name;
    }

    public String getDownloadID() {
        return downloadID;
    }

    public String getTrackUniqueID() {
        return trackUniqueID;
    }

    public String getFullpath() {
        return fullpath;
    }

    public boolean mightContainSubItems() {
        return mightContainSubItems;
    }

    public boolean mightContainSubFolders() {
        return mightContainSubFolders;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public int getDeezerType() {
        return deezerType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(downloadID);
        dest.writeString(trackUniqueID);
        dest.writeString(fullpath);
        dest.writeInt(mightContainSubItems ? 1 : 0);
        dest.writeInt(mightContainSubFolders ? 1 : 0);
        // The count goes before the pairs so that readFromParcel knows how many reads to make; two
        // properties write 2, then key1, value1, key2, value2.
        dest.writeInt(properties.size());
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        // Written after the pairs, so it must be the last value read back.
        dest.writeInt(deezerType);
    }

    private static RemoteMediaDesc readFromParcel(Parcel in) {
        String name = in.readString();
        String downloadID = in.readString();
        String trackUniqueID = in.readString();
        String fullpath = in.readString();
        boolean subItems = in.readInt() != 0;
        boolean subFolders = in.readInt() != 0;
        int size = in.readInt();
        Map<String, String> properties = new HashMap<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before its value,
            // matching the write order.
            properties.put(in.readString(), in.readString());
        }
        // The final readInt is evaluated after the loop has used up every pair, so it picks up the
        // type that writeToParcel wrote last.
        return new RemoteMediaDesc(name, downloadID, trackUniqueID, fullpath, subItems, subFolders, properties, in.readInt());
    }

    public static final Parcelable.Creator<RemoteMediaDesc> CREATOR = new Parcelable.Creator<RemoteMediaDesc>() {
        @Override
        public RemoteMediaDesc createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public RemoteMediaDesc[] newArray(int size) {
            return new RemoteMediaDesc[size];
        }
    };
}
