package com.evlevan.common.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track as the player, the queue and the library screens see it: the row of the Media table
 * (or of a queue / playlist row joined with it) plus the queue position it was last read at.
 *
 * sourceType: 0 = device media store, 1 = recording, 2 = online catalogue, 3 and 4 = streaming
 * service, 5 = downloaded file.
 */
public class MediaInfo implements Parcelable {

    /**
     * _id of the row in the Media table (for a playlist entry: its media_id). A collection's
     * details read a negative Id as an album or artist still to resolve, so it starts at 0.
     */
    public long Id;
    /** audio_id: the id of the track at its source (the media store id for local tracks). */
    public long audioId = -1;
    public String mvUniqueId;
    public String title;
    public String album;
    public long albumId = -1;
    public String artist;
    public long artistId = -1;
    public String artistPortraitPath;
    public String artworkPath;
    public String genre;
    public long genreId = -1;
    public String description;
    public String filePath;
    public String remoteImportPath;
    public String songRemoteId;
    public String folderName;
    public int folderNum;
    public String Key;
    public double durationMs;
    public long Bpm;
    public boolean Favorite;
    public boolean downloaded;
    public int sourceType;
    public int transitionId = -1;
    /** Position in the queue at which this media was last read, -1 when not read from the queue. */
    public int tmpQueueIndex = -1;

    public MediaInfo() {
    }

    /**
     * @return true when the track plays from a file on the device (media store, recording or
     * download), false when it streams.
     */
    public boolean isLocal() {
        return sourceType == 0 || sourceType == 1 || sourceType == 5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof MediaInfo))
            return false;
        MediaInfo other = (MediaInfo) o;
        return Id == other.Id && sourceType == other.sourceType && TextUtils.equals(filePath, other.filePath);
    }

    @Override
    public int hashCode() {
        return (int) (Id ^ (Id >>> 32)) * 31 + sourceType;
    }

    @Override
    public String toString() {
        return "MediaInfo{Id=" + Id + ", audioId=" + audioId + ", title=" + title + ", artist=" + artist
                + ", album=" + album + ", sourceType=" + sourceType + ", filePath=" + filePath
                + ", durationMs=" + durationMs + ", tmpQueueIndex=" + tmpQueueIndex + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match MediaInfo(Parcel).
        dest.writeLong(Id);
        dest.writeLong(audioId);
        dest.writeString(mvUniqueId);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeString(artist);
        dest.writeLong(artistId);
        dest.writeString(artistPortraitPath);
        dest.writeString(artworkPath);
        dest.writeString(genre);
        dest.writeLong(genreId);
        dest.writeString(description);
        dest.writeString(filePath);
        dest.writeString(remoteImportPath);
        dest.writeString(songRemoteId);
        dest.writeString(folderName);
        dest.writeInt(folderNum);
        dest.writeString(Key);
        dest.writeDouble(durationMs);
        dest.writeLong(Bpm);
        dest.writeInt(Favorite ? 1 : 0);
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeInt(sourceType);
        dest.writeInt(transitionId);
        dest.writeInt(tmpQueueIndex);
    }

    protected MediaInfo(Parcel in) {
        Id = in.readLong();
        audioId = in.readLong();
        mvUniqueId = in.readString();
        title = in.readString();
        album = in.readString();
        albumId = in.readLong();
        artist = in.readString();
        artistId = in.readLong();
        artistPortraitPath = in.readString();
        artworkPath = in.readString();
        genre = in.readString();
        genreId = in.readLong();
        description = in.readString();
        filePath = in.readString();
        remoteImportPath = in.readString();
        songRemoteId = in.readString();
        folderName = in.readString();
        folderNum = in.readInt();
        Key = in.readString();
        durationMs = in.readDouble();
        Bpm = in.readLong();
        Favorite = in.readInt() != 0;
        downloaded = in.readInt() != 0;
        sourceType = in.readInt();
        transitionId = in.readInt();
        tmpQueueIndex = in.readInt();
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            return new MediaInfo(source);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
