/*
 * JUnit tests that call AppApi's static methods directly and pass as long as no DibitsExceptionC
 * is thrown; the two version tests also require a non-null VersionUpdate. Each catch prints the
 * stack trace before Assert.fail, so results depend on what DibitsHttpClient returns for the built
 * URLs.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.entity.VersionUpdate;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import junit.framework.Assert;

import org.junit.Test;

public class AppApiTest {

    @Test
    public void testUpdateAppCheckCount() {
        try {
            // A null uid makes buildPromotionAppCheckURI append no query, so this posts to
            // SERVER_URI + /promotion/app/1/app-check.
            AppApi.updateAppCheckCount(1, null);
        } catch (DibitsExceptionC ex) {
            ex.printStackTrace();
            Assert.fail();
        }
    }

    @Test
    public void testUpdateWoulaCheckCount() {
        try {
            AppApi.updateWoulaCheckCount(1, null);
        } catch (DibitsExceptionC ex) {
            ex.printStackTrace();
            Assert.fail();
        }
    }

    @Test
    public void testGetAllPromotionApps() {
        try {
            // The null startIndex and maxResult first go through API.validStartIndex and
            // validQueryCount, and a null platform adds no platform parameter.
            AppApi.getAllPromotionApps(null, null, null, null);
        } catch (DibitsExceptionC ex) {
            ex.printStackTrace();
            Assert.fail();
        }
    }

    @Test
    public void testGetAndroidDownloadUrl() {
        try {
            VersionUpdate result = AppApi.getAndroidDownloadUrl();

            Assert.assertNotNull(result);
        } catch (DibitsExceptionC ex) {
            ex.printStackTrace();
            Assert.fail();
        }
    }

    @Test
    public void testGetIPhoneDownloadUrl() {
        try {
            VersionUpdate result = AppApi.getIPhoneDownloadUrl();

            Assert.assertNotNull(result);
        } catch (DibitsExceptionC ex) {
            ex.printStackTrace();
            Assert.fail();
        }
    }
}
