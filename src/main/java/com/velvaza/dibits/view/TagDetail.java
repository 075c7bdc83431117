/*
 * A list view whose factory disables the footer, returns null for the list generator, and supplies
 * only a header inflated from `tagview_header`. The optional animation passed to the second
 * constructor is stored on the factory after the superclass constructor runs. It is applied to the
 * header's button in `setHeaderData`. `headerTB` is assigned only in `initView`, so
 * `setHeaderData` depends on `initView` having run first.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;

public class TagDetail extends AbsListView {
    public TagDetail() {
        super(GlobalVariable.getActivity(), new TagDetailFactory());
    }
    
    public TagDetail(Animation moveTB) {
    	super(GlobalVariable.getActivity(), new TagDetailFactory());
    	((TagDetailFactory) this.getListFactory()).setAnimation(moveTB);
    }

	static class TagDetailFactory extends AbsListViewFactory {
		public TagDetailFactory() {
			// disable footer
			setFooter(false, false);
		}

		View vwHeader;
		Button headerTB;
		Animation moveTB;

		private void setAnimation(Animation moveTB) {
			this.moveTB = moveTB;
		}

		@Override
		protected IListHeaderGenerator createListHeaderGenerator() {
			return new IListHeaderGenerator() {
				@Override
				public void setWidgetListener() {
				}

				@Override
				public void setHeaderData() {
					if (moveTB != null) {
						headerTB.setAnimation(moveTB);
					}
				}

				@Override
				public View initView() {
					vwHeader = GlobalVariable
							.getActivity()
							.getLayoutInflater()
							.inflate(R.layout.tagview_header, null);
					headerTB = (Button) vwHeader
							.findViewById(R.id.tag_btn);

					return vwHeader;
				}

				@Override
				public void getServerHeaderData() {
				}

				@Override
				public boolean getLocalHeaderData() {
					return false;
				}
			};
		}

		@Override
		protected IListGenerator createListGenerator() {
			return null;
		}
	}
}
