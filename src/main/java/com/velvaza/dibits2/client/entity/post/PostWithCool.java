/*
 * Post extended with the list of Cool records attached to it; the constructor stores the list
 * reference it is given, and no setter exists to replace it.
 */
package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.post.cool.Cool;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.sql.Timestamp;
import java.util.ArrayList;

public class PostWithCool extends Post {

    private ArrayList<Cool> coolUsers;

    public ArrayList<Cool> getCoolUsers() {
        return coolUsers;
    }

    public PostWithCool(Integer dibitsID, Short type, String content, String photoURL, Integer replyCount, Integer coolCount, Boolean isUserCool, TinyThing thing, TinyUser publisher, TinyEvent event, Timestamp published, Timestamp updated, ArrayList<Cool> coolUsers) {
        super(dibitsID, type, content, photoURL, replyCount, coolCount, isUserCool, thing, publisher ,event, published, updated);
        this.coolUsers = coolUsers;
    }

    /**
     * Builds a new plain Post from the inherited fields, without the coolUsers list, for code that
     * needs only the base type.
     */
    public Post getPost() {
        return new Post(dibitsID, type, content, photoURL, replyCount, coolCount, isUserCool, thing, publisher, event, published, updated);
    }
}
