/*
 * Inflates the test2 layout as the view's content and looks up a text view and two buttons in it.
 * Each button's click then writes its own fixed string into the text view.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;

public class TestView2 extends BaseView {

	public TestView2() {
		contentView = GlobalVariable.getActivity().getLayoutInflater().inflate(R.layout.test2, null);
		// init must run before setListener, because the listeners use the buttons and the text
		// view it looks up.
		init();
		setListener();
	}

	private Button b1;
	private Button b2;

	private TextView t;

	private void init() {
		t = (TextView) contentView.findViewById(R.id.text);
		b1 = (Button) contentView.findViewById(R.id.rotate_left);
		b2 = (Button) contentView.findViewById(R.id.rotate_right);
	}

	private void setListener() {
		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				t.setText("点击了左");
			}
		});
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				t.setText("点击了→");
			}
		});
	}
}
