/*
 * Shows an event's posts as a list, each row with the publisher's icon, an optional post photo,
 * the publisher's name and the text. The factory's generator fetches the event metadata from
 * EventCache, stores it in the static eventHomeData shared by all instances, and hands the post
 * overview to the list. After the views are generated, a PhotoDownloader with two slots per row is
 * bound to the list adapter and started. genView draws an image only when the loader reports that
 * slot for the post.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.cache.pool.EventCache;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.entity.event.EventHomePage;
import com.velvaza.dibits2.client.entity.post.Post;

import java.util.ArrayList;

public class EventDetailView extends AbsListView{

	/**
	 * Static, so it always holds the metadata from the last fetch by any instance.
	 */
	public static EventHomePage eventHomeData;
	public EventDetailView(int eventId) {
		super(GlobalVariable.getActivity() , new EventDetailFactory(eventId));
	}

	static class EventDetailFactory extends AbsListViewFactory{

		ArrayList<Post> eventPostData;
		PhotoDownloader iconLoader;
		int eventId;
		public EventDetailFactory(int eventId) {
			this.eventId = eventId;
			// Slot 0 holds the publisher's photo and slot 1 the post's photo. If reading the post
			// photo throws, slot 1 stays null for that row.
			iconLoader = new PhotoDownloader(2) {
				
				@Override
				public PhotoDownloader.PhotoProperty[] getPhotoUrls(int position) {
					Post data = (Post)getListItem(position);
					PhotoDownloader.PhotoProperty p0 = new PhotoDownloader.PhotoProperty(data.getPublisher().getPhotoURL(),false);
					PhotoDownloader.PhotoProperty p2 = null;
					try {
						p2 = new PhotoDownloader.PhotoProperty(data.getPhotoURL(),false);	
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return new PhotoDownloader.PhotoProperty[]{
							p0,
							p2
					};
				}
			};
		}
		
		@Override
		protected IListGenerator createListGenerator() {
			return new IListGenerator(){

				@Override
				public void setOnListListener() {
				}

				@Override
				public void getServerListData() {
					eventHomeData = EventCache.getInstance().getEventMeta(eventId, UserAgent.getCurrentUser().getID(), true);
					if(eventHomeData != null)
						eventPostData = (eventHomeData).getPostOverView();
					setListData(eventPostData);
				}

				@Override
				public void getLocalListData() {
				}

				@Override
				public View genView(int position, View v) {
					ItemHolder holder;
					// Reuses the holder stored in the recycled view's tag, so findViewById runs
					// only when a row view is first inflated.
					if(v == null){
						v = getLayoutInflater().inflate(R.layout.view_eventdetail_item , null);
						holder = new ItemHolder();
						holder.userIcon   = (ImageView) v.findViewById(R.id.eventdetail_item_usericon);
						holder.pic        = (ImageView) v.findViewById(R.id.eventdetail_item_bigpic);
						holder.cool       = (ImageView) v.findViewById(R.id.eventdetail_item_cool);
						holder.reply      = (ImageView) v.findViewById(R.id.eventdetail_item_reply);
						holder.userName   = (TextView)  v.findViewById(R.id.eventdetail_item_username);
						holder.content    = (TextView)  v.findViewById(R.id.eventdetail_item_contenttext);
						v.setTag(holder);
					}else{
						holder =(ItemHolder) v.getTag();
					}
					
					Post data = (Post)getListItem(position);
					// Without a hit for the slot, the ImageView keeps whatever a recycled row last
					// showed.
					if(iconLoader.contains(0, data.getID()))
						IconCache.getInstance().showIconAsBackground(holder.userIcon, data.getPublisher().getPhotoURL(), 1);
					if(iconLoader.contains(1, data.getID()))
						try {
							IconCache.getInstance().showIconAsBackground(holder.pic, data.getPhotoURL(), 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					holder.userName.setText(data.getPublisher().getUserName());
					holder.content.setText(data.getContent());
					
					
					return v;
				}
				
			};
			
		}
		
		@Override
		protected void commitAfterViewGenned() {
			super.commitAfterViewGenned();
			
			// The adapter is attached before startDownLoad so the loader works against the adapter
			// that the generated views use.
			iconLoader.setListAdapter(this.getListAdapter());
			iconLoader.startDownLoad();
			
		}

		static class ItemHolder{
			ImageView userIcon;
			TextView userName;
			ImageView pic;
			TextView  content;
			ImageView cool;
			ImageView reply;
		}
		
	}

}
