/*
 * Smoke tests: each one calls a single ZoneApi fetch with a fixed ID against the server at
 * API.SERVER_URI. A test passes whenever no DibitsExceptionC is thrown. Returned values are never
 * inspected, so empty or null results still pass. Other exceptions propagate and JUnit reports
 * them as errors. The tests depend on a reachable server that holds the IDs they use.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import org.junit.Assert;
import org.junit.Test;

public class ZoneApiTest
{
    @Test
    public void testGetBrandZoneHomePage()
    {
        try
        {
            // Here 3 is the uid query value, not a zone ID, so the request goes to
            // /zone/brand-zone-home?uid=3.
            ZoneApi.getBrandZoneHomePage(3);

        }
        catch (final DibitsExceptionC e)
        {
            // Assert.fail turns the checked exception into a test failure that carries the
            // exception's message.
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetHobbyZoneHomePage()
    {
        try
        {
            ZoneApi.getHobbyZoneHomePage(3);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetHobbyZoneInfoFlow()
    {
        try
        {
            // The single-argument overload sends filter=recent with no user, leaving start time
            // and count to the API helpers.
            ZoneApi.getHobbyZoneInfoFlow(2);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetHobbyZoneAlbum()
    {
        try
        {
            // Exercises the index-paging path, using whatever API.validStartIndex returns for a
            // null start index.
            ZoneApi.getHobbyZoneAlbum(2);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetHobbyZoneWaterfall()
    {
        try
        {
            // The single-argument form goes through the Timestamp overload, so this tests time
            // paging.
            ZoneApi.getHobbyZoneWaterfall(2);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetBrandZoneInfoFlow()
    {
        try
        {
            ZoneApi.getBrandZoneInfoFlow(2);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetBrandZoneAlbum()
    {
        try
        {
            ZoneApi.getBrandZoneAlbum(2);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetBrandZoneWaterfall()
    {
        try
        {
            ZoneApi.getBrandZoneWaterfall(2);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetHobbyZoneTagGroups()
    {
        try
        {
            // Tag-group and choice-post tests use zone 4; the other per-zone tests use zone 2.
            ZoneApi.getHobbyZoneTagGroups(4);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetBrandZoneTagGroups()
    {
        try
        {
            ZoneApi.getBrandZoneTagGroups(4);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetHobbyZoneChoicePosts()
    {
        try
        {
            ZoneApi.getHobbyZoneChoicePosts(4);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetHobbyZoneHomeByZoneID()
    {
        try
        {
            // Parses a single ZoneHome object rather than a list.
            ZoneApi.getHobbyZoneHomeByZoneID(2);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testGetBrandZoneHomeByZoneID()
    {
        try
        {
            ZoneApi.getBrandZoneHomeByZoneID(2);
        }
        catch (final DibitsExceptionC e)
        {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }
}
