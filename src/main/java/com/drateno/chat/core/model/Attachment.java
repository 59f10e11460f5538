/*
 * Describes one attached file, pairing its local path with its server url, and can be passed
 * between Android components as a Parcelable. Each instance made with the public constructor gets
 * a process-unique id from nextId. An instance rebuilt from a Parcel keeps the id it was written
 * with, so the same attachment keeps one id across screens. The other fields start as null or 0
 * and are filled through setters.
 */
package com.drateno.chat.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file sent with a message: its local copy on the phone and its download address on the server.
 */
public class Attachment implements Parcelable {

    /**
     * Last id handed out; shared by all instances and touched only inside the synchronized nextId.
     */
    private static long lastId;

    private long attachmentId;
    private String fileName;
    private String localPath;
    private String fileSize;
    private int contactId;
    private String sourceType;
    private String extension;
    private String fileType;
    private String url;

    public Attachment() {
        attachmentId = nextId();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change in one must be
     * mirrored in the other, or every later value shifts.
     */
    protected Attachment(Parcel in) {
        attachmentId = in.readLong();
        fileName = in.readString();
        localPath = in.readString();
        fileSize = in.readString();
        contactId = in.readInt();
        sourceType = in.readString();
        extension = in.readString();
        fileType = in.readString();
        url = in.readString();
    }

    /**
     * Returns ids that strictly increase within the process, the larger of the previous id plus
     * one and the current nanoTime. Example: with lastId 500 and a nanoTime reading of 480, the
     * result is 501, so two attachments made in the same nanosecond still get different ids.
     */
    private static synchronized long nextId() {
        lastId = Math.max(lastId + 1, System.nanoTime());
        return lastId;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPhoneFilePath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(attachmentId);
        dest.writeString(fileName);
        dest.writeString(localPath);
        dest.writeString(fileSize);
        dest.writeInt(contactId);
        dest.writeString(sourceType);
        dest.writeString(extension);
        dest.writeString(fileType);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
