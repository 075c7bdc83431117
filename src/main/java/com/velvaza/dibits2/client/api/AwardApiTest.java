/*
 * Expects exactly two records from the no-argument AwardApi.getAwardRecords(), and fails on
 * DibitsExceptionC.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import junit.framework.Assert;

import org.junit.Test;

public class AwardApiTest {

    @Test
    public void testGetAwardRecords() {
        try {
            //get all
            Assert.assertEquals(2, AwardApi.getAwardRecords().size());
        } catch (DibitsExceptionC ex) {
            ex.printStackTrace();
            Assert.fail();
        }
    }
}
