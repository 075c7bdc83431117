/*
 * Post variant for a photo wall that carries only an ID, type, photo URL and the two timestamps,
 * plus a position and a download-state byte for the caller to track.
 */
package com.velvaza.dibits2.client.entity.post;

import java.sql.Timestamp;

public class PostForHotPhotoWall extends Post {

    private int pos;
    private byte downloadState;

    public static final byte DOWNLOAD_IDLE = 0;
    public static final byte DOWNLOAD_STRARTING = 1;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public byte getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(byte downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * Parameters take updated before published, but they are passed to the parent in
     * published-then-updated order; every other parent field is given null.
     */
    public PostForHotPhotoWall(String photoURL, Integer dibitsID, Timestamp updated, Timestamp published, Short type) {
        super(dibitsID, type, null, photoURL, null, null, null, null, null, null, published, updated);
    }

}
