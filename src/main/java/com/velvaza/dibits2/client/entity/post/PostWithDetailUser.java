/*
 * Detailed post model whose publisher is a full User, combining content, photo size, counters,
 * tags, buy and coupon links, location and a reposter list with display-only fields for height,
 * type label and type colour. It is not a Post subclass; its type checks delegate to the static
 * helpers on Post.Type. The constructor fills only the ID and type, so every other field starts as
 * null, or at 0, empty string and 0 for the three display fields, and is filled afterwards through
 * setters in any order.
 */
package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.entity.user.User;
import com.velvaza.dibits2.client.util.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PostWithDetailUser {

    protected List<Tag> tags;
    protected Timestamp published;
    protected Timestamp updated;
    protected ArrayList<BuyLink> buyLinks;
    protected String couponsLink;
    protected Boolean isReWanted;
    protected Integer dibitsID;
    protected String photoURL;
    protected Short type;
    protected Integer replyCount;
    protected Integer coolCount;
    protected Boolean visible;
    protected Integer reHaveCount;
    protected Integer reWantCount;
    protected Integer reLikeCount;
    protected Integer reHateCount;
    protected Boolean isUserCool;
    protected User publisher;
    protected TinyEvent event;
    protected TinyThing thing;
    protected String content;
    protected String location;
    protected Boolean textLinkCanClick;

    /**
     * Only identity and type are set here; counters, publisher, timestamps and all lists remain
     * null until their setters are called, so readers must allow for null from each boxed getter.
     */
    public PostWithDetailUser(Integer dibitsID, Short type) {
        this.dibitsID = dibitsID;
        this.type = type;
    }

    public Boolean getIsReWanted() {
        return isReWanted;
    }

    public void setIsReWanted(Boolean isReWanted) {
        this.isReWanted = isReWanted;
    }

    public String getCouponsLink() {
        return couponsLink;
    }

    public void setCouponsLink(String couponsLink) {
        this.couponsLink = couponsLink;
    }

    public ArrayList<BuyLink> getBuyLinks() {
        return buyLinks;
    }

    public void setBuyLinks(ArrayList<BuyLink> buyLinks) {
        this.buyLinks = buyLinks;
    }

    /**
     * Photo dimensions; both stay null until set, so callers that derive a display size from them
     * need to check them first.
     */
    protected Integer photoWidth;
    protected Integer photoHeight;
    /**
     * Display-only height starting at 0; nothing in this class computes it, so it keeps 0 until
     * setHeightForShow stores a value.
     */
    protected int heightForShow = 0;

    /**
     * Label and colour for the post type used in display; they start as an empty string and 0 and
     * are never derived from type here, so changing type with setType leaves them as they were.
     */
    private String typeString = "";
    private int typeCorlor = 0;

    public int getHeightForShow() {
        return heightForShow;
    }

    public void setHeightForShow(int heightForShow) {
        this.heightForShow = heightForShow;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public int getTypeCorlor() {
        return typeCorlor;
    }

    public void setTypeCorlor(int typeCorlor) {
        this.typeCorlor = typeCorlor;
    }

    public Boolean getVisible() {
        return visible;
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

    public User getPublisher() {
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

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(Integer photoWidth) {
        this.photoWidth = photoWidth;
    }

    public Integer getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(Integer photoHeight) {
        this.photoHeight = photoHeight;
    }

    public TinyEvent getEvent() {
        return event;
    }

    public void setEvent(TinyEvent event) {
        this.event = event;
    }

    public void setDibitsID(Integer dibitsID) {
        this.dibitsID = dibitsID;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public void setCoolCount(Integer coolCount) {
        this.coolCount = coolCount;
    }

    public void setReHateCount(Integer reHateCount) {
        this.reHateCount = reHateCount;
    }

    public void setIsUserCool(Boolean isUserCool) {
        this.isUserCool = isUserCool;
    }

    public void setPublisher(User publisher) {
        this.publisher = publisher;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public void setPublished(Timestamp published) {
        this.published = published;
    }

    public void setRePostUserOverview(ArrayList<PostReply> rePostUserOverview) {
        this.rePostUserOverview = rePostUserOverview;
    }

    public ArrayList<PostReply> getRePostUserOverview() {
        return rePostUserOverview;
    }

    /**
     * Declared after its accessors; it stays null until setRePostUserOverview is called, and the
     * getter returns the stored list itself.
     */
    protected ArrayList<PostReply> rePostUserOverview;

    /**
     * Both getID and getDibitsID return dibitsID, so setDibitsID changes what either one reports.
     */
    public Integer getID() {
        return dibitsID;
    }

    public Integer getDibitsID() {
        return dibitsID;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public Short getType() {
        return type;
    }

    /**
     * Formats published through DateUtils.transTimeStamp on every call, so the text follows the
     * latest setPublished value; the result for a null published depends on that helper.
     */
    public String getPublishedStr() {
        return DateUtils.transTimeStamp(published);
    }

    public void setReHaveCount(Integer reHaveCount) {
        this.reHaveCount = reHaveCount;
    }

    public void setReWantCount(Integer reWantCount) {
        this.reWantCount = reWantCount;
    }

    public void setReLikeCount(Integer reLikeCount) {
        this.reLikeCount = reLikeCount;
    }

    /**
     * Delegates to Post.Type.isStatePost with the current type, so the answer follows setType.
     */
    public boolean isStatePost(){
        return Post.Type.isStatePost(type);
    }

    /**
     * True for state-post types and also for forward types, so every state post counts as a photo
     * post; for a type that is neither, both checks must return false.
     */
    public boolean isPhotoPost(){
        return Post.Type.isStatePost(type) || Post.Type.isForwardType(type);
    }

    public Boolean getTextLinkCanClick() {
        return textLinkCanClick;
    }

    public void setTextLinkCanClick(Boolean textLinkCanClick) {
        this.textLinkCanClick = textLinkCanClick;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
