/*
 * Fills the tag detail list with the tag's hot things and renders each one as a row.
 * getServerListData reuses the TagHomePage already stored on the factory, fetching it only when it
 * is null, and passes its hot things to the factory as list data. genView recycles row views
 * through a ThingHolder tag, and shows a cached icon only once the icon downloader reports it has
 * that thing's ID.
 */
package com.velvaza.dibits.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.view.item.ThingHolder;
import com.velvaza.dibits2.client.api.TagApi;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

class TagDetailListGenerator implements IListGenerator {

	final TagDetailView.TagDetailFactory factory;

	TagDetailListGenerator(TagDetailView.TagDetailFactory factory) {
		this.factory = factory;
	}

	@Override
	public void setOnListListener() {

	}

	@Override
	public void getServerListData() {
		// When the header generator has already stored the page, no second request is made.
		if (this.factory.tagHomePage == null) {
			try {
				this.factory.tagHomePage = TagApi.getTagHomePage(
						this.factory.tagID, Integer.valueOf(UserAgent.getCurrentUser()
								.getID()));
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
				// Returning here leaves the list data unset instead of reading a null page below.
				return;
			}
		}
		this.factory.setListData(this.factory.tagHomePage.getHotThings());
	}

	@Override
	public void getLocalListData() {

	}

	@Override
	public View genView(int position, View convertView) {

		// convertView其实就是上次调用本方法时getView方法返回的View对象
		// 考虑到ListView的缓存机制，我们需要重复利用已经创建的View对象，这样不仅仅可以加快运行效率降低内存消耗，还能解决某些不必要的麻烦
		// 当convertView为null时，则表明这是第一次调用本方法或由于某种原因没有重复利用convertView中的对象
		// convertView为传过来的旧的view,即上一个item,如果是null则重新加载新的布局，
		// 如果已被滚出屏幕，则被cache，否则创建新的view;
		// 同时将取出的数据放进缓存,保存控件的ID;如果可利用则复用并放入缓存

		Thing thing = (Thing) factory.getListItem(position);
		ThingHolder thingHolder;

		if (convertView == null) {
			convertView = TagDetailView.getLayoutInflater()
					.inflate(R.layout.list_thing_item, null);
			thingHolder = new ThingHolder(convertView);
			convertView.setTag(thingHolder);
		} else {
			// A recycled row already carries the holder attached in the branch above.
			thingHolder = (ThingHolder) convertView.getTag();
		}

		// Recycled rows may still show another thing's icon, so both branches set the drawable.
		if (factory.iconDownloader.contains(thing.getID())) {
			String URl = thing.getPhotoURL();
			Drawable icon = IconCache.getInstance().getIcon(URl);
			thingHolder.icon.setImageDrawable(icon);
		} else {
			// 图标尚未下载完成时先清空
			thingHolder.icon.setImageDrawable(null);
		}
		thingHolder.name.setText(thing.getThingName());
		// Counts are shown as decimal strings, e.g. a have count of 12 becomes "12".
		thingHolder.ctn_have.setText(new StringBuilder(String.valueOf(thing.getHaveCount())).toString());
		thingHolder.ctn_want.setText(new StringBuilder(String.valueOf(thing.getWantCount())).toString());
		thingHolder.ctn_like.setText(new StringBuilder(String.valueOf(thing.getLikeCount())).toString());
		thingHolder.ctn_hate.setText(new StringBuilder(String.valueOf(thing.getHateCount())).toString());
		return convertView;

	}

}
