/*
 * Full client-side view of one post: ids, type code, text, photo and its size, counters,
 * publisher, linked thing and event, visibility flags, location, tags, re-post previews, coupon
 * link and buy links. The nested Type class maps between short type codes and their lowercase
 * names and sorts a code into a family by its thousands digit. The instance methods use those
 * checks to decide which fields may be read: photo size, thumbnail URL and event throw
 * DibitsExceptionC when the type's family does not carry them, so callers should check isPhotoPost
 * or isStatePost first.
 */
package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.IUnique;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DateUtils;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Details of a post.
 */

public class Post implements IUnique {

    protected Integer dibitsID;
    protected Integer oriID;
    /**
     * Drives the family checks; the type-dependent methods unbox it, so a post built with a null
     * type throws NullPointerException from them.
     */
    protected Short type;
    protected String content;
    protected String photoURL;
    protected Integer photoWidth;
    protected Integer photoHeight;
    /**
     * Counts are boxed and returned as they are, so unlike NewsFriendsPost they can come back
     * null, for example after the two-argument constructor.
     */
    protected Integer replyCount;
    protected Integer coolCount;
    protected Boolean isUserCool;
    /**
     * This post relevant to a exist Thing, get overview here.
     */
    protected TinyThing thing;
    protected TinyUser publisher;
    protected Boolean visible;
    protected Boolean textLinkCanClick;
    protected TinyEvent event;
    protected Timestamp published;
    protected Timestamp updated;
    protected String location;
    protected Boolean isReWanted;
    protected Integer reHaveCount;
    protected Integer reWantCount;
    protected Integer reLikeCount;
    protected Integer reHateCount;
    protected ArrayList<PostReply> rePostUserOverview;
    protected ArrayList<Tag> tags;

    protected String couponsLink;

    protected ArrayList<BuyLink> buyLinks;

    public void setDibitsID(Integer dibitsID) {
        this.dibitsID = dibitsID;
    }

    public Integer getDibitsID() {
        return dibitsID;
    }


    public void setOriID(Integer oriID) {
        this.oriID = oriID;
    }

    public Integer getOriID() {
        return oriID;
    }

    public String getContent() {
        return content;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public Integer getCoolCount() {
        return coolCount;
    }

    public Integer getReHaveCount() {
        return reHaveCount;
    }

    public Integer getReWantCount() {
        return reWantCount;
    }

    public Integer getReLikeCount() {
        return reLikeCount;
    }

    public Integer getReHateCount() {
        return reHateCount;
    }

    public Boolean getIsUserCool() {
        return isUserCool;
    }

    public TinyThing getThing() {
        return thing;
    }

    public TinyUser getPublisher() {
        return publisher;
    }

    public Timestamp getPublished() {
        return published;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public void setThing(TinyThing thing) {
        this.thing = thing;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public ArrayList<PostReply> getRePostUserOverview() {
        return rePostUserOverview;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    @Override
    public Integer getID() {
        return dibitsID;
    }

    /**
     * The thousands digit picks the family, so integer division by 1000 is enough to classify a
     * code.
     */
    public static final class Type {


        /**
         * 1xxx : state post, have & want
         */
        public static final short HAVE = 1100;
        public static final short WANT = 1200;

        /**
         * 2xxx : feeling post, like & hate
         */
        public static final short LIKE = 2100;
        public static final short HATE = 2200;

        /**
         * 3xxx & 4xxx : forward post, rehave & rewant, relike & rehate
         */
        public static final short FORWARD_HAVE = 3100;
        public static final short FORWARD_WANT = 3200;
        public static final short FORWARD_LIKE = 4100;
        public static final short FORWARD_HATE = 4200;


        private static final String STR_HAVE = "have";
        private static final String STR_WANT = "want";
        private static final String STR_LIKE = "like";
        private static final String STR_HATE = "hate";
        private static final String STR_REHAVE = "rehave";
        private static final String STR_REWANT = "rewant";
        private static final String STR_RELIKE = "relike";
        private static final String STR_REHATE = "rehate";

        /**
         * Maps each of the eight codes to its lowercase name, e.g. 3200 gives "rewant"; any other
         * code, even one in a known family such as 1150, throws DibitsExceptionC with
         * CLIENT_UNPROCESSABLE_ENTITY.
         */
        public static String getTypeString(short typeCode) throws DibitsExceptionC {
            String typeString;
            switch (typeCode) {
                case HAVE:
                    typeString = STR_HAVE;
                    break;
                case WANT:
                    typeString = STR_WANT;
                    break;
                case LIKE:
                    typeString = STR_LIKE;
                    break;
                case HATE:
                    typeString = STR_HATE;
                    break;
                case FORWARD_HAVE:
                    typeString = STR_REHAVE;
                    break;
                case FORWARD_WANT:
                    typeString = STR_REWANT;
                    break;
                case FORWARD_LIKE:
                    typeString = STR_RELIKE;
                    break;
                case FORWARD_HATE:
                    typeString = STR_REHATE;
                    break;
                default:
                    throw new DibitsExceptionC(DEC.Commons.CLIENT_UNPROCESSABLE_ENTITY, "Not support post type of :" + typeCode);
            }
            return typeString;
        }

        /**
         * Inverse of getTypeString; calling equals on the constant means a null name reaches the
         * else branch and throws DibitsExceptionC rather than NullPointerException. Matching is
         * exact and case-sensitive, so "Have" is rejected.
         */
        public static short getTypeCode(String typeString) throws DibitsExceptionC {
            short typeCode;
            if (STR_HAVE.equals(typeString)) {
                typeCode = HAVE;
            } else if (STR_WANT.equals(typeString)) {
                typeCode = WANT;
            } else if (STR_LIKE.equals(typeString)) {
                typeCode = LIKE;
            } else if (STR_HATE.equals(typeString)) {
                typeCode = HATE;
            } else if (STR_REHAVE.equals(typeString)) {
                typeCode = FORWARD_HAVE;
            } else if (STR_REWANT.equals(typeString)) {
                typeCode = FORWARD_WANT;
            } else if (STR_RELIKE.equals(typeString)) {
                typeCode = FORWARD_LIKE;
            } else if (STR_REHATE.equals(typeString)) {
                typeCode = FORWARD_HATE;
            } else {
                throw new DibitsExceptionC(DEC.Commons.CLIENT_UNPROCESSABLE_ENTITY, "Not support post type of :" + typeString);
            }
            return typeCode;
        }

        public static boolean isStatePost(Short type) {
            // Integer division keeps only the thousands digit: 1200 / 1000 = 1 gives true, 1999 /
            // 1000 = 1 also gives true, 2100 / 1000 = 2 gives false. A null argument throws
            // NullPointerException on unboxing.
            return (type / 1000 == 1);
        }

        public static boolean isFeelingPost(Short type) {
            // Same digit test for 2: 2200 / 1000 = 2 gives true.
            return (type / 1000 == 2);
        }

        /**
         * @param type short
         * @return boolean , true if this post is forward post , else false.
         */
        public static boolean isForwardType(short type) {
            // 3100 / 1000 = 3 and 4200 / 1000 = 4 both pass, so all four forward codes count.
            return (type / 1000 == 3 || type / 1000 == 4);
        }
    }


    /**
     * Minimal constructor; every other field, counts included, stays null.
     */
    public Post(Integer dibitsID, Short type) {
        this.dibitsID = dibitsID;
        this.type = type;
    }

    /**
     * Fills the core fields only; oriID, photo size, visibility flags, location, re-counts,
     * re-post previews, tags, coupon and buy links stay null.
     */
    public Post(Integer dibitsID,
                Short type,
                String content,
                String photoURL,
                Integer replyCount,
                Integer coolCount,
                Boolean isUserCool,
                TinyThing thing,
                TinyUser publisher,
                TinyEvent event,
                Timestamp published,
                Timestamp updated) {
        this.dibitsID = dibitsID;
        this.type = type;
        this.content = content;
        this.photoURL = photoURL;
        this.replyCount = replyCount;
        this.coolCount = coolCount;
        this.isUserCool = isUserCool;
        this.thing = thing;
        this.publisher = publisher;
        this.event = event;
        this.published = published;
        this.updated = updated;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    /**
     * Thumbnail URL, made by swapping the size name in the photo URL.
     *
     * @throws DibitsExceptionC if this is not a photo post.
     */
    public String getPhotoURLTn1() throws DibitsExceptionC {
        // Feeling posts (2xxx) throw CLIENT_METHOD_NOT_ALLOWED before photoURL is touched.
        if (!this.isPhotoPost()) {
            throw new DibitsExceptionC(DEC.Commons.CLIENT_METHOD_NOT_ALLOWED, "No photo available for 'Feeling Post'!");
        }
        String tn1URL;
        // indexOf must be above 0, so a "!" at the very start, or none at all, takes the else
        // branch. String.replace swaps every occurrence: "a/middle.jpg" becomes "a/tn1.jpg", while
        // "a!newsfeed" becomes "a!middle". A null photoURL throws NullPointerException here.
        if (photoURL.indexOf("!") > 0) {
            tn1URL = photoURL.replace("newsfeed", "middle");
        } else {
            tn1URL = photoURL.replace("middle", "tn1");
        }
        return tn1URL;
    }

    public Integer getPhotoWidth() throws DibitsExceptionC {
        // Forward types pass this check as well as state types, since isPhotoPost accepts 1xxx,
        // 3xxx and 4xxx codes.
        if (!this.isPhotoPost()) {
            throw new DibitsExceptionC(DEC.Commons.CLIENT_METHOD_NOT_ALLOWED, "No photo available for 'Feeling Post'!");
        }
        return photoWidth;
    }

    public Integer getPhotoHeight() throws DibitsExceptionC {
        // Same guard as getPhotoWidth; the stored height may still be null.
        if (!this.isPhotoPost()) {
            throw new DibitsExceptionC(DEC.Commons.CLIENT_METHOD_NOT_ALLOWED, "No photo available for 'Feeling Post'!");
        }
        return photoHeight;
    }

    public Short getType() {
        return type;
    }

    public TinyEvent getEvent() throws DibitsExceptionC {
        // Only state posts (1xxx) pass; forward posts (3xxx, 4xxx) throw here too, even though
        // they pass the photo checks.
        if (!Type.isStatePost(type)) {
            throw new DibitsExceptionC(DEC.Commons.CLIENT_METHOD_NOT_ALLOWED, "No event available for 'Feeling Post'!");
        }
        return event;
    }

    /**
     * Return true for have & want type.
     * False for like & hate type.
     */
    public boolean isStatePost() {
        return Type.isStatePost(type);
    }

    public boolean isPhotoPost() {
        // True for 1xxx, 3xxx and 4xxx codes; false for 2xxx and for codes outside those families,
        // e.g. 500 / 1000 = 0.
        return Type.isStatePost(type) || Type.isForwardType(type);
    }

    public String getPublishedStr() {
        // Formatting is left to DateUtils.transTimeStamp.
        return DateUtils.transTimeStamp(published);
    }

    @Override
    public String toString() {
        try {
            // Starts at the runtime class, so a subclass prints its own fields first, then Post's.
            // Any reflection failure is printed and null is returned.
            StringBuilder sb = new StringBuilder();
            appendFieldString(this.getClass(), sb);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Add fields and fields of superClass, or super superClass...
     */
    private void appendFieldString(Class classInstance, StringBuilder sb) throws
            Exception {
        // getDeclaredFields leaves out inherited fields, which is why the method recurses through
        // getSuperclass.
        Field[] fields = classInstance.getDeclaredFields();
        Class superClass = classInstance.getSuperclass();
        for (int i = 0; i < fields.length; i++) {
            // Needed because the runtime class may be a subclass whose private fields Post could
            // not otherwise read.
            fields[i].setAccessible(true);
            String fieldName = fields[i].getName();
            Object value = fields[i].get(this);
            sb.append(fieldName + " = " + value);
            sb.append("\n");
        }
        // Recursion stops at the first ancestor that declares no fields; for a plain Post that is
        // Object, so the walk ends after Post's own fields.
        if (superClass.getDeclaredFields().length != 0) {
            appendFieldString(superClass, sb);
        }
    }

    /**
     * reHateCount has no matching setter here, and neither constructor sets it, so on a plain Post
     * it reads back null.
     */
    public void setReHaveCount(Integer reHaveCount) {
        this.reHaveCount = reHaveCount;
    }

    public void setReWantCount(Integer reWantCount) {
        this.reWantCount = reWantCount;
    }

    public void setReLikeCount(Integer reLikeCount) {
        this.reLikeCount = reLikeCount;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    /**
     * Boxed flags with getters only; neither constructor sets them, so on a plain Post they read
     * null.
     */
    public Boolean getVisible() {
        return visible;
    }

    public Boolean getTextLinkCanClick() {
        return textLinkCanClick;
    }

    public Boolean getIsReWanted() {
        return isReWanted;
    }

    public void setIsReWanted(Boolean isReWanted) {
        this.isReWanted = isReWanted;
    }

    /**
     * Like buyLinks, set by neither constructor, so null on a plain Post.
     */
    public String getCouponsLink() {
        return couponsLink;
    }

    public ArrayList<BuyLink> getBuyLinks() {
        return buyLinks;
    }
}
