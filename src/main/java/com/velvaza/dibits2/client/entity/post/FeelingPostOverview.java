/*
 * Pairs a feeling value with a photo URL and reports the feeling as its id. Its setters and photo
 * getter are protected, so only this package and subclasses can fill or read them.
 */
package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.IUnique;

/**
 * Represent post overview of feeling post.
 */

public class FeelingPostOverview implements IUnique {
    private Integer feeling;
    private String photoURL;

    @Override
    public Integer getID() {
        return feeling;
    }


    protected void setFeeling(Integer feeling) {
        this.feeling = feeling;
    }

    protected String getPhotoURL() {
        return photoURL;
    }

    protected void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }
}
