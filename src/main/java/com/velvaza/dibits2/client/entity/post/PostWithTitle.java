/*
 * Post variant with an optional choice title, built from full post data, from ID and type, or from
 * ID and title with no type.
 */
package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.sql.Timestamp;

public class PostWithTitle extends Post {

    private String choiceTitle;

    public PostWithTitle(Integer dibitsID, Short type, String content, String photoURL,
                         Integer replyCount, Integer coolCount, Boolean isCoold, TinyThing
                                 thing, TinyUser publisher, TinyEvent event, Timestamp published,
                         Timestamp updated) {
        super(dibitsID, type, content, photoURL, replyCount, coolCount, isCoold,thing, publisher, event, published, updated);
    }

    public PostWithTitle(Integer dibitsID, Short type) {
        super(dibitsID, type);
    }

    /**
     * Calls the parent with a null type; a literal null second argument would match both this and
     * the Short overload and does not compile without a cast.
     */
    public PostWithTitle(Integer dibitsID, String title) {
        super(dibitsID, null);
        this.choiceTitle = title;
    }

    public String getChoiceTitle() {
        return choiceTitle;
    }

    public void setChoiceTitle(String choiceTitle) {
        this.choiceTitle = choiceTitle;
    }

}
