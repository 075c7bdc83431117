/*
 * Marks post rows as a BaseData subtype without adding any fields.
 */
package com.velvaza.dibits.cache.viewdata;

public class PostData extends BaseData {
}
