/*
 * Holds the list of newsfeed posts for a home page exactly as passed in.
 */
package com.velvaza.dibits2.client.entity.post;

import java.util.ArrayList;

public class PostsHomePage {
    private ArrayList<NewsfeedPost> postList;

    public PostsHomePage(ArrayList<NewsfeedPost> postList) {
        this.postList = postList;
    }
}
