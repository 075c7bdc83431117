/*
 * Read-only description of one purchase link: id, icon, title, price, state and URL. Price is kept
 * as a String and state as a boxed Integer, so either may be null.
 */
package com.velvaza.dibits2.client.entity.post;

public class BuyLink {
    protected Integer linkID;
    protected  String icon;
    protected String title;
    protected String price;
    protected Integer state;
    protected String url;

    public Integer getLinkID() {
        return linkID;
    }


    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public Integer getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

}
