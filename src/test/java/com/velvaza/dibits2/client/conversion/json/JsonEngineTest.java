package com.velvaza.dibits2.client.conversion.json;

import static org.junit.Assert.*;

import com.velvaza.dibits2.client.entity.sns.DoubanBean;
import com.velvaza.dibits2.client.entity.sns.QQBean;
import com.velvaza.dibits2.client.entity.sns.RenrenBean;
import com.velvaza.dibits2.client.entity.sns.SNSBean;
import com.velvaza.dibits2.client.entity.sns.SinaBean;
import com.velvaza.dibits2.client.entity.user.User;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Test;

public class JsonEngineTest {
	/** A User as the server sends it: the SNS beans come back as their own classes, Timestamps in each form DateUtils reads. */
	@Test
	public void userWithSnsBeansAndTimestamps() {
		User u = JsonEngine.parseJson("{\"userID\":7,\"userName\":\"小王\",\"friendCount\":2,\"snsBeanList\":[{\"sinaID\":11,\"sinaToken\":\"s\"},"
				+ "{\"renrenID\":12},{\"qqID\":\"q13\"},{\"doubanID\":14},{\"otherID\":15}],\"published\":\"2012-01-23 12:45:23\","
				+ "\"updated\":\"2012-1-23 12:45\",\"lastLogined\":\"2012-1-23\"}", User.class);
		List<SNSBean> sns = u.getSnsBeanList();
		// Five entries go in and four come out: the otherID entry maps to no bean class, and the
		// order of the rest is kept.
		assertEquals(4, sns.size());
		assertEquals("s", ((SinaBean) sns.get(0)).getSinaToken());
		assertEquals(Long.valueOf(12), ((RenrenBean) sns.get(1)).getRenrenID());
		assertEquals("q13", ((QQBean) sns.get(2)).getQqID());
		assertTrue(sns.get(3) instanceof DoubanBean);
		assertEquals("7 小王 2", u.getID() + " " + u.getUserName() + " " + u.getFriendCount());
		assertEquals(Timestamp.valueOf("2012-01-23 12:45:23"), u.getPublished());
		// A time without seconds reads as :00, and a date alone reads as midnight.
		assertEquals(Timestamp.valueOf("2012-01-23 12:45:00"), u.getUpdated());
		assertEquals(Timestamp.valueOf("2012-01-23 00:00:00"), u.getLastLogined());
	}
}
