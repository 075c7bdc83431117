/*
 * Lets the user pick tags for one thing, working on the static toPostTag list that the caller
 * fills before starting this screen. onCreate copies toPostTag into selectedTagList and starts
 * APIHandler, which fetches suggestions for the thingName extra in the background and then redraws
 * the suggestion list. Taps on suggested tags, on selected tags and on the add button all go
 * through one ClickListener, which edits selectedTagList and notifies both adapters. Leaving
 * through back(), or the back key while the add panel is hidden, copies selectedTagList into
 * toPostTag and returns RESULT_OK.
 */
package com.velvaza.dibits.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.ThingActivity.ThingTagView;
import com.velvaza.dibits2.client.api.TagApi;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagsSuggest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TagPostActivity extends WoulaActivity {
	public static final String LogTag = "woula.tagpost";
	/**
	 * Intent extra key naming the thing whose tag suggestions are fetched; read in onCreate.
	 */
	public static final String ThingName = "thingName";
	public static final String TagNames = "tagNames";

	/**
	 * Set by APIHandler.onPostExecute; each true flag adds a title row and a tag row to the
	 * suggestion list.
	 */
	private boolean hasHotTags4Thing;
	private boolean hasHotTags4User;
	// 选中的
	private List<Tag> selectedTagList;
	/**
	 * Shared with the caller: it must be non-null before this activity starts, and back() replaces
	 * its contents with the final selection.
	 */
	public static List<Tag> toPostTag;

	private ListView tagsSuggestList;
	private ListView tagsSelectedList;

	/**
	 * Assigned by the ToAddTagView constructor, so it stays null until the add button is first
	 * tapped.
	 */
	private EditText tagAddText; // add 到选中tag的文本框。

	private ClickListener clickListener;

	/**
	 * Stays null until the background fetch succeeds; isHasTag and the suggestion adapter read it.
	 */
	private TagsSuggest tagsSuggest;

	private String thingName;

	private TagsSuggestListAdapter madapter;
	private TagsSelectedListAdapter mSelectedAdapter;

	private APIHandler api;

	/**
	 * Created on the first tap of the add button and reused after that.
	 */
	private ToAddTagView toAddTagView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tag_post_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		MobclickAgent.onEvent(this, "TagPost", "enterPage");
		GlobalVariable.setActivity(this);

		// When the caller has not set toPostTag the screen closes before any view or adapter is
		// set up.
		if (toPostTag == null) {
			// error 起这个页面时，一定会传一个list。
			Log.e(LogTag, "参数初始化有误，请确认。");
			Toast.makeText(this, "参数初始化有误，请确认", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		this.thingName = getIntent().getStringExtra(ThingName);
		this.tagsSelectedList = (ListView) findViewById(R.id.tagsSelectedList);
		this.tagsSuggestList = (ListView) findViewById(R.id.tagsSuggestList);
		this.selectedTagList = new ArrayList<Tag>();

		clickListener = new ClickListener();

		// The activity edits a copy, so toPostTag only changes when back() runs.
		if (toPostTag.size() > 0) {
			selectedTagList.addAll(toPostTag);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		madapter = new TagsSuggestListAdapter(inflater);
		tagsSuggestList.setAdapter(madapter);

		mSelectedAdapter = new TagsSelectedListAdapter();
		tagsSelectedList.setAdapter(mSelectedAdapter);

		// Giving the overlay a listener that does nothing makes it clickable, so it absorbs taps
		// while the fetch runs.
		this.findViewById(R.id.apiProgressBarView).setOnClickListener(
				clickListener);
		this.findViewById(R.id.tagAddBtn).setOnClickListener(clickListener);

		api = new APIHandler();
		api.execute();

	}

	/**
	 * An empty selection clears toPostTag; otherwise its contents become those of selectedTagList.
	 * The caller's list object is kept either way.
	 */
	public void back(View v) {
		if (selectedTagList.size() > 0) {
			if (toPostTag != null) {
				toPostTag.clear();
				toPostTag.addAll(selectedTagList);
			}

		} else {
			if (toPostTag != null)
				toPostTag.clear();
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key first closes the add panel if it is showing; only a later press leaves the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (toAddTagView != null && toAddTagView.isShow()) {
				toAddTagView.toBack();
			} else
				back(null);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.apiProgressBarView:
					// 遮蔽用的，不处理。
					break;
				case R.id.tagAddBtn:
					// 增加tag的时候。
					if (toAddTagView == null) {
						toAddTagView = new ToAddTagView(getLayoutInflater());
						LinearLayout tagToAdd = (LinearLayout) findViewById(R.id.tagToAdd);
						tagToAdd.addView(toAddTagView.getView(),
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT));
					}
					toAddTagView.initData();
					break;
				case R.id.toAddTag:
					toAddTag();
					break;
				// A tapped suggestion is added unless a tag with the same name is already
				// selected. Both lists redraw because suggestion rows are also given
				// selectedTagList.
				case ThingActivity.CLICK_LISTENER_ID_TO_TAG:// 点击了选中了的tag，需要增加一下
					Tag xx = (Tag) v.getTag();
					if (!isSelectedTag(xx.getTagName())) {
						selectedTagList.add(xx);
						madapter.notifyDataSetChanged();
						mSelectedAdapter.notifyDataSetChanged();
						// Moves the selected list to its second row, which TagsSelectedListAdapter
						// draws as a one-pixel spacer.
						tagsSelectedList.setSelection(1);
					}
					break;
				// Removal matches by name rather than identity, so the tapped Tag need not be the
				// object stored in selectedTagList.
				case ThingActivity.CLICK_LISTENER_ID_TO_DEL_TAG:// 点击了去掉选中的tag的时候，需要调整tags的列表
					Tag xx1 = (Tag) v.getTag();
					boolean isContains = false;
					Tag tmp = null;
					for (Tag t : selectedTagList) {
						if (t.getTagName().equals(xx1.getTagName())) {
							isContains = true;
							tmp = t;
							break;
						}
					}
					if (isContains && tmp != null) {
						selectedTagList.remove(tmp);
						madapter.notifyDataSetChanged();
						mSelectedAdapter.notifyDataSetChanged();
					}
					break;

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits the input on spaces and newlines into candidate names. Example: "red bluegreenyellow
	 * red" adds "red" once, because the second "red" is already selected by then. The 15-character
	 * word goes back into the box with a length warning.
	 */
	private void toAddTag() {
		try {
			String toAddTextStr = tagAddText.getText().toString().replaceAll(
					"\n", " ");
			String[] tmp = toAddTextStr.split(" ");
			StringBuilder sb = new StringBuilder();
			boolean isChangedSelected = false;
			boolean isChangedHas = false;
			int count = 0;
			for (String toAdd : tmp) {
				// Consecutive spaces make split return empty strings, which are skipped.
				if (toAdd.length() == 0 || toAdd.equals(" "))
					continue;
				// Words over ten characters are not added; they are collected in sb to be put back
				// into the text box.
				if (toAdd.length() > 10) {
					sb.append(toAdd).append(" ");
					continue;
				}
				boolean isSelectedTag = isSelectedTag(toAdd);
				if (!isSelectedTag) {
					// 在推荐tag中查找是否已经存在
					Tag isHasTagTemp = isHasTag(toAdd);
					if (isHasTagTemp == null) {
						isHasTagTemp = new Tag(null, toAdd);
						isChangedSelected = true;
					} else {
						isChangedHas = true;
					}
					count++;
					selectedTagList.add(isHasTagTemp);
				}

			}
			// The suggestion list redraws only when a suggested tag was picked.
			if (isChangedHas) {
				madapter.notifyDataSetChanged();
			}
			if (isChangedSelected || isChangedHas) {
				mSelectedAdapter.notifyDataSetChanged();
				tagsSelectedList.setSelection(1);
			}

			if (count > 0) {
				Toast.makeText(this, "添加 " + count + " 个标签",
						Toast.LENGTH_SHORT).show();
			}
			String remainTag = sb.toString();
			// Leftover long words stay in the box with a warning and the panel stays open;
			// otherwise the box is emptied and the panel closes.
			if (remainTag.length() > 0) {
				tagAddText.setText(remainTag);
				Toast.makeText(this, "单个标签的最大长度为10个字符",
						Toast.LENGTH_SHORT).show();
			} else {
				tagAddText.setText("");
				toAddTagView.toBack();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Exact, case-sensitive name match; returns false for a null name or an empty selection.
	 */
	private boolean isSelectedTag(String toAdd) {
		if (selectedTagList != null && selectedTagList.size() > 0 && toAdd != null) {
			for (Tag tag : selectedTagList) {
				if (toAdd.equals(tag.getTagName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Searches the user's hot tags before the thing's hot tags and returns the first Tag with that
	 * name. It returns null when nothing was fetched. After onPostExecute the thing list also
	 * holds the OP tags.
	 */
	private Tag isHasTag(String toAdd) {
		if (this.tagsSuggest == null)
			return null;
		List<Tag> tags1 = this.tagsSuggest.getHotTags4User();
		List<Tag> tags2 = this.tagsSuggest.getHotTags4Thing();

		if (tags1 != null && tags1.size() > 0 && toAdd != null) {
			for (Tag tag : tags1) {
				if (toAdd.equals(tag.getTagName())) {
					return tag;
				}
			}
		}

		if (tags2 != null && tags2.size() > 0 && toAdd != null) {
			for (Tag tag : tags2) {
				if (toAdd.equals(tag.getTagName())) {
					return tag;
				}
			}
		}
		return null;
	}

	/**
	 * 显示进度条
	 */
	public void showProgressBar() {
		findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏进度条
	 */
	public void hideProgressBar() {
		findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
	}

	/**
	 * onPreExecute shows the overlay, doInBackground calls the API off the main thread, and
	 * onPostExecute hides the overlay and sets the row flags.
	 */
	private class APIHandler extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any failure is logged and leaves tagsSuggest null, so both flags stay false and
				// the suggestion list has no rows.
				tagsSuggest = TagApi.tagsSuggest(UserAgent.getCurrentUser()
						.getID(), null, thingName);
			} catch (Throwable e) {
				Log.e(LogTag, "------------api error -----------");
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgressBar();

			hasHotTags4Thing = false;
			hasHotTags4User = false;
			if (tagsSuggest != null) {
				List<Tag> tags1 = tagsSuggest.getHotTags4User();
				List<Tag> tags2 = tagsSuggest.getHotTags4Thing();
				List<Tag> tags3 = tagsSuggest.getHotTags4OP();
				if (tags1 != null && tags1.size() > 0) {
					hasHotTags4User = true;
				}
				if (tags2 != null && tags2.size() > 0) {
					hasHotTags4Thing = true;
				}
				// OP tags are appended to the thing list, which is created and stored in
				// tagsSuggest if missing. They then show under the hot tags row and isHasTag finds
				// them. Example: 2 thing tags plus 3 OP tags give one row of 5.
				if (tags3 != null && tags3.size() > 0) {
					hasHotTags4Thing = true;
					if (tags2 == null) {
						tags2 = new ArrayList<Tag>();
						tagsSuggest.setHotTags4Thing(tags2);
					}
					tags2.addAll(tags3);
				}

				// Redraws only after a successful fetch; otherwise the list keeps zero rows.
				madapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressBar();
		}
	}

	/**
	 * 添加tag用的输入框视图。
	 */
	private class ToAddTagView {
		private LinearLayout view;

		/**
		 * Inflating the panel also binds tagAddText. The add button inside the panel goes to the
		 * shared ClickListener.
		 */
		public ToAddTagView(LayoutInflater inflater) {
			view = (LinearLayout) inflater.inflate(
					R.layout.tag_suggest_to_add_view, null);
			tagAddText = (EditText) view.findViewById(R.id.toAddTagText);

			view.findViewById(R.id.toBack).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toBack();
						}
					});
			view.findViewById(R.id.toAddTag).setOnClickListener(clickListener);
			view.setOnClickListener(clickListener);
		}

		/**
		 * Shows the panel with an animation. Only when the animation ends does it focus the text
		 * box and force the soft keyboard open.
		 */
		public void initData() {
			view.setVisibility(View.VISIBLE);

			Animation animation = AnimationUtils.loadAnimation(
					TagPostActivity.this, R.anim.to_have_want_like_hate_show);
			animation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							tagAddText.requestFocus();
							InputMethodManager imm = (InputMethodManager) TagPostActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0,
									InputMethodManager.SHOW_FORCED);
						}
					});
			view.startAnimation(animation);
		}

		/**
		 * Hides the keyboard first. The panel is set to GONE only when the exit animation ends, so
		 * isShow stays true while it plays.
		 */
		public void toBack() {
			InputMethodManager imm = (InputMethodManager) TagPostActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tagAddText.getWindowToken(), 0);

			Animation animation;

			animation = AnimationUtils.loadAnimation(TagPostActivity.this,
					R.anim.to_have_want_like_hate_gone);
			animation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view.setVisibility(View.GONE);
						}
					});
			view.startAnimation(animation);
		}

		public View getView() {
			return view;
		}

		public boolean isShow() {
			return view.getVisibility() == View.VISIBLE;
		}
	}

	/**
	 * Rows come in pairs: a title row, then a ThingTagView of tags. With both flags set, rows 0 to
	 * 3 are user title, user tags, hot title and thing tags. With only hasHotTags4Thing set, row 0
	 * is the hot title and row 1 the thing tags.
	 */
	public final class TagsSuggestListAdapter extends BaseAdapter {

		private LayoutInflater minflater;

		public TagsSuggestListAdapter(LayoutInflater inflater) {
			super();
			minflater = inflater;
		}

		@Override
		public int getCount() {
			int result = 0;
			if (hasHotTags4User) {
				result += 2;
			}
			if (hasHotTags4Thing) {
				result += 2;
			}
			return result;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// p is the position of the hot title: 2 after the user pair, otherwise 0.
			int p = 0;
			if (hasHotTags4User) {
				p = 2;
			}
			if (hasHotTags4User && position == 0) {
				// A recycled view is reused only if it has the right kind: a title layout contains
				// titleName, and a tag row is a ThingTagView.
				if (convertView == null
						|| convertView.findViewById(R.id.titleName) == null) {
					convertView = minflater.inflate(
							R.layout.tag_hot_title_item, null);
				}
				TextView textView = (TextView) convertView
						.findViewById(R.id.titleName);
				textView.setText("我的常用标签");
			} else if (hasHotTags4User && position == 1) {
				if (convertView == null
						|| !ThingTagView.class.isInstance(convertView)) {
					convertView = new ThingTagView(TagPostActivity.this,
							clickListener);
				}
				((ThingTagView) convertView)
						.setSelectedTagList(selectedTagList);
				((ThingTagView) convertView).initData(tagsSuggest
						.getHotTags4User());
			} else if (hasHotTags4Thing && position == p) {
				if (convertView == null
						|| convertView.findViewById(R.id.titleName) == null) {
					convertView = minflater.inflate(
							R.layout.tag_hot_title_item, null);
				}
				TextView textView = (TextView) convertView
						.findViewById(R.id.titleName);
				textView.setText("热门标签");
			} else {
				if (convertView == null
						|| !ThingTagView.class.isInstance(convertView)) {
					convertView = new ThingTagView(TagPostActivity.this,
							clickListener);
				}
				((ThingTagView) convertView)
						.setSelectedTagList(selectedTagList);
				((ThingTagView) convertView).initData(tagsSuggest
						.getHotTags4Thing());
			}
			return convertView;
		}
	}

	/**
	 * Shows two rows when anything is selected: row 0 is a ThingTagView of all selected tags and
	 * row 1 is a one-pixel spacer. It shows no rows when the selection is empty.
	 */
	public final class TagsSelectedListAdapter extends BaseAdapter {

		public TagsSelectedListAdapter() {
			super();
		}

		@Override
		public int getCount() {
			int result = 0;
			if (selectedTagList.size() > 0) {
				result += 2;
			}
			return result;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The spacer is rebuilt on each call instead of reusing convertView.
			if (position == 1) {
				LinearLayout view = new LinearLayout(TagPostActivity.this);
				convertView = view;
				View view2 = new View(TagPostActivity.this);
				view.addView(view2, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 1));
			} else {
				if (convertView == null
						|| !ThingTagView.class.isInstance(convertView)) {
					convertView = new ThingTagView(TagPostActivity.this,
							clickListener);
				}
				((ThingTagView) convertView)
						.initDataForSelected(selectedTagList);
			}
			return convertView;
		}

	}

}
