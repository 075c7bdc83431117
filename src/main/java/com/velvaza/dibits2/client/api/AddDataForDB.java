package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class AddDataForDB extends TestCase {
	
	/**
	 * The short and long variants of names, content and replies are passed to the same API calls,
	 * so the seeded data holds both brief and lengthy text.
	 */
	String thingNameLong = "这个是Iphone4，你们认识不？不认识啊，你们太out了吧，赶紧回去多念念书吧！";
	
	String thingNameShort ="iphone4";
	String userNameLong = "我就是人见人爱，花见花开，车见爆胎的大唐公主的刘哒哒啊！不认识的赶紧去面壁！";
	String contentShort = "我是刘哒哒！";
	String contentLong = "陈奕迅（Eason Chan Yik shun，1974年7月27日－），  陈奕迅著名实力派粤语流行音乐歌手、演员，香港演艺人协会副会长之一，曾被美国《时代杂志》形容为影响香港乐坛风格的人物，同时也是继许冠杰、张学友之后第三个获得“歌神”称号的香港男歌手。陈奕迅曾在多个亚太地区获得多个奖项和提名，包括香港地区的“叱咤乐坛男歌手金奖”、“叱咤乐坛我最喜爱的男歌手奖”、“十大劲歌金曲最受欢迎男歌星奖”、“十大劲歌金曲亚太区最受欢迎香港男歌星奖”“四台联颁音乐大奖─传媒大奖”；台湾地区的“台湾金曲奖最佳国语男演唱人奖”和日本地区的“2008年MTV日本音乐录像带大奖台湾地区最佳BuzzAsia奖”。陈奕迅在影坛方面亦取得佳绩，曾在“美涛・领袖2009腾讯网星光大典”中凭电影《金钱帝国》获得港台年度电影男演员荣誉。其专辑《U87》被《时代杂志》评为2005年亚洲五张最值得购买的专辑，而《Special Thanks To...》和《不想放手》曾获得“金曲奖流行音乐类最佳国语专辑奖”。";
	String likeLong = "我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!我喜欢你啊，我喜欢，我好喜欢呀!";
	String hateLong = "我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！我讨厌你啊，我讨厌，我好讨厌啊！";
	String replyShort = "这是回复哦";
	String replyLong = "我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！我要写一条很长的回复！";
	
	/**
	 * These files are resolved while the instance is built. If a resource is missing from the
	 * classpath, getResource returns null and getFile throws a NullPointerException, so the
	 * instance cannot be created and no test in the class runs.
	 */
	File photoFile6 = new File(this.getClass().getResource("/6.jpg").getFile()); 
	File photoFile7 = new File(this.getClass().getResource("/7.jpg").getFile()); 
	File photoFile9 = new File(this.getClass().getResource("/9.jpg").getFile()); 
	File photoFile10 = new File(this.getClass().getResource("/10.jpg").getFile()); 
	File photoFile12 = new File(this.getClass().getResource("/12.jpg").getFile()); 
	
	/**
	 * These lists stay empty until initData runs.
	 */
	List<Tag> list1 = new ArrayList<Tag>();
	List<Tag> list2 = new ArrayList<Tag>();

	/**
	 * JUnit 3 passes the test method's name here, and TestCase uses it to find by reflection the
	 * one method this instance will run.
	 */
	public AddDataForDB(String name) {
		super(name);
	}
	
	/**
	 * Builds 28 tags and puts tags 1 to 11 into list1 and tags 12 to 28 into list2, in that order.
	 * It only appends, so a second call on the same instance would add every tag again.
	 */
	public void initData(){

		Tag tag1 = new Tag("哒哒");
		Tag tag2 = new Tag("哒哒有个大屁股");
		Tag tag3 = new Tag("哒哒的屁股特别的大");
		Tag tag4 = new Tag("哒哒是什么");
		Tag tag5 = new Tag("哒哒是屁股都不知道。");
		Tag tag6 = new Tag("鄙视哒哒");
		Tag tag7 = new Tag("强烈鄙视哒哒");
		Tag tag8 = new Tag("哒屁股哒");
		Tag tag9 = new Tag("哒哒呀");
		Tag tag10 = new Tag("为啥你屁股那么大");
		Tag tag11 = new Tag("哒哒，你真悲剧啊");
		
		Tag tag12 = new Tag("红军不要哒哒");
		Tag tag13 = new Tag("为什么不要哒哒呢？");
		Tag tag14 = new Tag("因为哒哒屁股大");
		Tag tag15 = new Tag("所以");
		Tag tag16 = new Tag("哒哒被日军发现了");
		Tag tag17 = new Tag("然后哒哒屁股中枪了");
		Tag tag18 = new Tag("结果");
		Tag tag19 = new Tag("暴露了");
		Tag tag20 = new Tag("我军的位置");
		Tag tag21 = new Tag("所以说");
		Tag tag22 = new Tag("哒哒你是多么");
		Tag tag23 = new Tag("多么的可恨啊");
		Tag tag24 = new Tag("就因为你屁股大");
		Tag tag25 = new Tag("害的我军残败");
		Tag tag26 = new Tag("导致没有了新中国");
		Tag tag27 = new Tag("我们的生活");
		Tag tag28= new Tag("也是越来越惨");
		
		list1.add(tag1);
		list1.add(tag2);
		list1.add(tag3);
		list1.add(tag4);
		list1.add(tag5);
		list1.add(tag6);
		list1.add(tag7);
		list1.add(tag8);
		list1.add(tag9);
		list1.add(tag10);
		list1.add(tag11);
		
		list2.add(tag12);
		list2.add(tag13);
		list2.add(tag14);
		list2.add(tag15);
		list2.add(tag16);
		list2.add(tag17);
		list2.add(tag18);
		list2.add(tag19);
		list2.add(tag20);
		list2.add(tag21);
		list2.add(tag22);
		list2.add(tag23);
		list2.add(tag24);
		list2.add(tag25);
		list2.add(tag26);
		list2.add(tag27);
		list2.add(tag28);
	}
	
	@Test
	public void testAddPostHaveAndWant() {
		// Both photos are resolved here, only when this test runs, so a missing /3.jpg or /4.jpg
		// fails only this test and not the whole class.
		File photoFile3 = new File(this.getClass().getResource("/3.jpg").getFile()); 
		File photoFile4 = new File(this.getClass().getResource("/4.jpg").getFile()); 
		
		PostApi api = new PostApi();
		try{
			// Publishes one post as account 7 with the long thing name, the long content, type
			// code 1100 and photo 3. All the other optional arguments are left null.
			PostApi.publishStateByThingName(7, "te6@t.t", "test123", thingNameLong, null, contentLong, null, null, null, null, null, (short) 1100, photoFile3);
		}catch (DibitsExceptionC e) {
			
			e.printStackTrace();
		}
	}
	
	@Test
	public void testAddPostLikeAndHate() {
		// Runs two rounds of four posts, so a clean run adds 8 feelings on thing 6. Each account
		// posts short content with code 2100 and long content with code 2200.
		for (int i = 0; i < 2; i++) {
			try {
				PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2100));
				PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentLong,null,null, null, null,Short.valueOf((short)2200));
				PostApi.publishFeeling(Integer.valueOf(14), "te7@t.t", "test123", new Thing(Integer.valueOf(6)),contentShort,null,null, null, null,Short.valueOf((short)2100));
				PostApi.publishFeeling(Integer.valueOf(14), "te7@t.t", "test123", new Thing(Integer.valueOf(6)),contentLong,null,null, null, null,Short.valueOf((short)2200));
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
				// On the first exception the loop stops, so any later rounds are skipped as well
				// as the rest of the current one.
				break;
			}
		}
	}
	
	@Test
	public void testAddFriend(){
		try {
			UserRelationApi.addFriend(7, Integer.valueOf(1), "te1@t.t", "test123");
			UserRelationApi.addFriend(14, Integer.valueOf(1), "te1@t.t", "test123");
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		
	}
	
	@Test
	public void testAddReplys(){
		
		try {
			// Adds ten replies spread over posts 5 to 8, with one on 5, two on 6, three on 7 and
			// four on 8. On posts 7 and 8 the two accounts take turns. Since all ten calls share
			// one try block, a failure on any call skips every reply after it.
			PostApi.ReplyApi.addReply(Integer.valueOf(5), replyShort, null, 7, "te6@t.t", "test123");
			PostApi.ReplyApi.addReply(Integer.valueOf(6), replyShort, null, 7, "te6@t.t", "test123");
			PostApi.ReplyApi.addReply(Integer.valueOf(6), replyLong, null, 14, "te7@t.t", "test123");
			
			PostApi.ReplyApi.addReply(Integer.valueOf(7), replyShort, null, 7, "te6@t.t", "test123");
			PostApi.ReplyApi.addReply(Integer.valueOf(7), replyLong, null, 14, "te7@t.t", "test123");
			PostApi.ReplyApi.addReply(Integer.valueOf(7), replyShort, null, 7, "te6@t.t", "test123");
			
			PostApi.ReplyApi.addReply(Integer.valueOf(8), replyShort, null, 7, "te6@t.t", "test123");
			PostApi.ReplyApi.addReply(Integer.valueOf(8), replyLong, null, 14, "te7@t.t", "test123");
			PostApi.ReplyApi.addReply(Integer.valueOf(8), replyShort, null, 7, "te6@t.t", "test123");
			PostApi.ReplyApi.addReply(Integer.valueOf(8), replyLong, null, 14, "te7@t.t", "test123");
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		
	}
	@Test
	public void testAddEvent(){
		// Creates 29 events, for i from 1 to 29. Each name gets the counter appended, so i = 3
		// yields "金超2货3", and the same i is passed as the second argument.
		for(int i=1; i< 30;i++){
			try {
				EventApi.createEvent("金超2货"+i, i);
			} catch (DibitsExceptionC e) {
				// Unlike the other tests, an API error here fails the test, and the exception's
				// message becomes the failure message.
				this.fail(e.getMessage());
				e.printStackTrace();
				break;
			}
		}
	}
	
	@Test
	public void testAddThingData(){
		// Fills list1 and list2 on this instance first, though the calls below take no tags.
		initData();
		try {
			// Eighteen short-content feelings from account 7 on thing 6, with codes 2100 and 2200
			// taking turns. The first exception skips every call after it.
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2100));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2200));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2100));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2200));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2100));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2200));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2100));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2200));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2100));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2200));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2100));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2200));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2100));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2200));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2100));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2200));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2100));
			PostApi.publishFeeling(Integer.valueOf(7), "te6@t.t", "test123", new Thing(Integer.valueOf(6)), contentShort,null,null, null, null,Short.valueOf((short)2200));
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}	
	}
	
}
