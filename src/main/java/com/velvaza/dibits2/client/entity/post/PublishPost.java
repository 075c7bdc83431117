/*
 * Request object a client fills in to publish a post: a type, content, coordinates and either a
 * thing (by ID or name) or a source post ID. The typed constructors derive isStatePost and
 * isForwardPost from the type once, and those two flags decide which of the tag, code, photo and
 * event mutators take effect; a call that fails the flag check returns silently. Objects made with
 * the deprecated constructors leave isStatePost null, so each of those mutators throws through
 * checkPostType. Sharing targets are collected in a list created on first use.
 */
package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.event.Event;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.entity.thing.TinyThing;

import java.util.ArrayList;
import java.util.List;

public class PublishPost {
    private Short type;
    private String content;
    private List<Tag> tags;
    private Boolean isStatePost;
    private Boolean isForwardPost;
    private Integer srcDibitsID;
    private TinyThing thing;
    private String photoURL;
    private String locationName;
    private Double lat;
    private Double lon;
    private TinyEvent event;
    private String code;
    private List<String> shareSNS;

    /**
     * Derives both type flags once via Post.Type and wraps thingID in a TinyThing; no location
     * name is set, so locationName stays null.
     */
    public PublishPost(Short type, Integer thingID, String content, Double lat, Double lon){
        this.type = type;
        this.isStatePost = Post.Type.isStatePost(type);
        this.isForwardPost = Post.Type.isForwardType(type);

        this.thing = new TinyThing(thingID);

        this.content = content;
        this.lat = lat;
        this.lon = lon;
    }

    public PublishPost(Short type, String thingName, String content, Double lat, Double lon){
        this.type = type;
        this.isStatePost = Post.Type.isStatePost(type);
        this.isForwardPost = Post.Type.isForwardType(type);

        this.thing = new TinyThing(thingName);

        this.content = content;
        this.lat = lat;
        this.lon = lon;
    }

    public PublishPost(Short type, Integer thingID, String content, Double lat, Double lon, String locationName){
        this.type = type;
        this.isStatePost = Post.Type.isStatePost(type);
        this.isForwardPost = Post.Type.isForwardType(type);

        this.thing = new TinyThing(thingID);

        this.content = content;
        this.lat = lat;
        this.lon = lon;
        this.locationName = locationName;
    }

    public PublishPost(Short type, String thingName, String content, Double lat, Double lon, String locationName){
        this.type = type;
        this.isStatePost = Post.Type.isStatePost(type);
        this.isForwardPost = Post.Type.isForwardType(type);

        this.thing = new TinyThing(thingName);

        this.content = content;
        this.lat = lat;
        this.lon = lon;
        this.locationName = locationName;
    }

    /**
     * Form for posts that point at a source post: it sets srcDibitsID instead of a thing, and with
     * no thing setter in this class, isValidToPublish returns false for objects built this way.
     */
    public PublishPost(Short type, String content, Integer srcDibitsID, Double lat, Double lon, String locationName){
        this.type = type;
        this.content = content;
        this.isStatePost = Post.Type.isStatePost(type);
        this.isForwardPost = Post.Type.isForwardType(type);

        this.srcDibitsID = srcDibitsID;
        this.lat = lat;
        this.lon = lon;
        this.locationName = locationName;
    }

    /**
     * Sets no type, so isStatePost and isForwardPost stay null and every mutator that calls
     * checkPostType throws a RuntimeException on this object.
     */
    @Deprecated
    public PublishPost(Integer thingID, String content, Double lat, Double lon){

        this.thing = new TinyThing(thingID);

        this.content = content;
        this.lat = lat;
        this.lon = lon;
    }

    @Deprecated
    public PublishPost(String thingName, String content, Double lat, Double lon){
        this.thing = new TinyThing(thingName);

        this.content = content;
        this.lat = lat;
        this.lon = lon;
    }

    @Deprecated
    public void addShareSNS(String snsName){
        if (snsName == null || snsName.length() == 0 ){
            return;
        }
        if (shareSNS == null) {
            shareSNS = new ArrayList<String>();
        }
        shareSNS.add(snsName);
    }

    /**
     * Ignores null or empty names and creates the list on first add; duplicates are kept, so
     * shareToAll followed by shareToQQ leaves five entries with qq twice.
     */
    private void addShare(String snsName) {
        if (snsName == null || snsName.length() == 0 ){
            return;
        }
        if (shareSNS == null) {
            shareSNS = new ArrayList<String>();
        }
        shareSNS.add(snsName);
    }

    public void shareToQQ() {
        addShare("qq");
    }

    public void shareToSina() {
        addShare("sina");
    }

    public void shareToRenRen() {
        addShare("renren");
    }

    public void shareToDouBan() {
        addShare("douban");
    }

    /**
     * Appends the four targets in the order sina, renren, qq, douban after whatever the list
     * already holds.
     */
    public void shareToAll() {
        addShare("sina");
        addShare("renren");
        addShare("qq");
        addShare("douban");
    }

    /**
     * Checks the type first, so an untyped object throws even for an empty name; a non-state post
     * or a null or empty name is ignored, otherwise the name is wrapped in a Tag.
     */
    public void addTag(String tagName){
        checkPostType();
        if (!isStatePost ||tagName == null || tagName.length() == 0 ){
            return;
        }
        addTag(new Tag(tagName));
    }

    /**
     * IDs of zero or below are ignored along with null: addTag(0) and addTag(-3) change nothing,
     * while addTag(7) adds a Tag built from 7.
     */
    public void addTag(Integer tagID){
        checkPostType();
        if (!isStatePost ||tagID == null || tagID <= 0){
            return;
        }
        addTag(new Tag(tagID));
    }

    /**
     * Both other tag overloads end here, so checkPostType runs twice for them; the list is created
     * on first use and duplicates are not filtered.
     */
    public void addTag(Tag tag){
        checkPostType();
        if (!isStatePost || tag == null){
            return;
        }
        if (tags == null){
            tags = new ArrayList<Tag>();
        }
        tags.add(tag);
    }

    public void putCode(String code){
        checkPostType();
        if (!isStatePost){
            return;
        }
        this.code = code;
    }

    /**
     * Unlike the other mutators this accepts forward posts as well as state posts; for any other
     * type the URL is dropped silently and hasPhotoURL stays false.
     */
    public void putPhotoURL(String photoURL){
        checkPostType();
        if (!isStatePost && !isForwardPost){
            return;
        }
        this.photoURL = photoURL;
    }

    public void putEvent(Integer eventID){
        checkPostType();
        if (!isStatePost || eventID == null || eventID <= 0){
            return;
        }
        this.event = new TinyEvent(eventID);
    }

    /**
     * Builds a full Event rather than a TinyEvent, which the field can hold because Event is
     * assignable to TinyEvent; a null name or a userID of zero or below is ignored.
     */
    public void putEvent(String eventName,  int userID){
        checkPostType();
        if (!isStatePost || eventName == null || userID <= 0){
            return;
        }
        this.event = new Event(eventName, userID);
    }

    public Short getType() {
        return type;
    }

    /**
     * Checks only the thing: it passes when a thing exists and has either an ID or a name,
     * regardless of type, content or photo.
     */
    public boolean isValidToPublish(){
        if (thing != null && (thing.getID() != null || thing.getThingName() != null)){
            return true;
        }
        return false;
    }

    /**
     * Guard shared by every type-dependent mutator; a null isStatePost marks an object built
     * without a type, and the message names the typed constructors to use instead.
     */
    private void checkPostType(){
        if (isStatePost == null) {
            throw new RuntimeException("Unknown Post Type, make sure using 'PublishPost(Short, String, String, Double," +
                    " Double) or PublishPost(Short, Integer, String, Double, Double)' for construction!");
        }
    }

    public boolean hasPhotoURL(){
        return photoURL != null;
    }

    /**
     * Replaces the whole list without the type check that addTag applies, so tags can be set on
     * any post type; a later addTag appends to this same list.
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Builds the request from explicit values and always wraps eventID in a new TinyEvent; like
     * the other deprecated constructors it sets no type.
     */
    @Deprecated
    public PublishPost(Thing thing, String code, String photoURL, String content
            , Integer eventID, List<Tag> tags, List<String> shareSNS
            , Double lat, Double lon ) {
        this.thing = thing;
        this.code = code;
        this.photoURL = photoURL;
        this.content = content;
        this.event = new TinyEvent(eventID);
        this.tags = tags;
        this.shareSNS = shareSNS;
        this.lat = lat;
        this.lon = lon;
    }

    @Deprecated
    public PublishPost(int thingID, String code, String photoURL, String content
            ,Integer eventID, List<Tag> tags, List<String> shareSNS
            ,Double lat, Double lon ) {
        this.thing = new Thing(thingID);
        this.code = code;
        this.photoURL = photoURL;
        this.content = content;
        this.event = new TinyEvent(eventID);
        this.tags = tags;
        this.shareSNS = shareSNS;
        this.lat = lat;
        this.lon = lon;
    }

    @Deprecated
    public PublishPost(int thingID, String code, String photoURL, String content
            ,TinyEvent event, List<Tag> tags, List<String> shareSNS
            ,Double lat, Double lon ) {
        this.thing = new Thing(thingID);
        this.code = code;
        this.photoURL = photoURL;
        this.content = content;
        this.event = event;
        this.tags = tags;
        this.shareSNS = shareSNS;
        this.lat = lat;
        this.lon = lon;
    }

    @Deprecated
    public PublishPost(String thingName, String code, String content
            ,Integer eventID, List<Tag> tags, List<String> shareSNS
            ,Double lat, Double lon ) {
        this.thing = new Thing(thingName);
        this.event = new TinyEvent(eventID);
        this.tags = tags;
        this.content = content;
        this.code = code;
        this.shareSNS = shareSNS;
        this.lat = lat;
        this.lon = lon;
    }

    @Deprecated
    public PublishPost(String thingName, String code, String content
            ,String eventName, List<Tag> tags, List<String> shareSNS
            ,Double lat, Double lon ) {
        this.thing = new Thing(thingName);
        this.event = new TinyEvent(eventName);
        this.tags = tags;
        this.content = content;
        this.code = code;
        this.shareSNS = shareSNS;
        this.lat = lat;
        this.lon = lon;
    }

    @Deprecated
    public PublishPost(Thing thing, String content
            ,List<Tag> tags, List<String> shareSNS
            ,Double lat, Double lon ) {
        this.thing = thing;
        this.tags = tags;
        this.content = content;
        this.shareSNS = shareSNS;
        this.lat = lat;
        this.lon = lon;
    }

    @Deprecated
    public PublishPost(int thingID, String content
            ,List<Tag> tags, List<String> shareSNS
            ,Double lat, Double lon ) {
        this.thing = new TinyThing(thingID);
        this.tags = tags;
        this.content = content;
        this.shareSNS = shareSNS;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Reads the name from the current event, so an event must first have been set by a
     * constructor, putEvent or setEventName.
     */
    public String getEventName() {
        return event.getEventName();
    }

    /**
     * Creates a TinyEvent from the name when none exists, otherwise renames the existing one in
     * place, which also renames an Event stored by putEvent.
     */
    public void setEventName(String eventName) {
        if (this.event == null) {
            this.event = new TinyEvent(eventName);
        } else {
            this.event.setEventName(eventName);
        }
    }

    public TinyThing getThing() {
        return thing;
    }

    public TinyEvent getEvent() {
        return event;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public boolean hasSrcDibitsID() {
        return srcDibitsID != null;
    }

    public void setSrcDibitsID(Integer srcDibitsID) {
        this.srcDibitsID = srcDibitsID;
    }
}
