/*
 * Edits the tags for a thing using two tag views placed in layer1 and layer2. onCreate reads the
 * thing id, name and clear flag from the intent, builds both views, loads them and wires the
 * buttons. The add button pushes new tags into AddTagUpView's class-level store and refreshes the
 * upper view. Back copies both views' pending state into class-level storage before closing.
 */
package com.velvaza.dibits.main.Checkin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits.view.AddTagDownView;
import com.velvaza.dibits.view.AddTagUpView;
import com.velvaza.dibits2.client.entity.tag.Tag;

import java.util.ArrayList;

public class InputTagNameActivity extends DibitsActivity
{

	private Button			backButton;
	private Button			saveButton;

	private Button			addTagButton;
	private EditText		addTagEdit;
	private AddTagUpView	tagUpView;
	private AddTagDownView	tagDownView;
	private LinearLayout	layout1;
	private LinearLayout	layout2;

	@Override
	protected void doAfterTaskComplete()
	{

	}

	@Override
	protected void doTaskInBackground()
	{


	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A thingID of 0 is passed to the lower view as null, and isClearUp defaults to true when
		// the extra is absent.
		int thingID = getIntent().getIntExtra("thingID", 0);
		String thingName = getIntent().getStringExtra("thingName");
		boolean isClearUp = getIntent().getBooleanExtra("isClearUp", true);
		setContentView(R.layout.checkinview_inputtag);
		backButton = (Button) this.findViewById(R.id.btn_back);
		saveButton = (Button) this.findViewById(R.id.btn_save);
		addTagButton = (Button) this.findViewById(R.id.btn_add_tag);
		addTagEdit = (EditText) this.findViewById(R.id.edit_box);

		layout1 = (LinearLayout) findViewById(R.id.layer1);
		layout2 = (LinearLayout) findViewById(R.id.layer2);

		tagUpView = new AddTagUpView(InputTagNameActivity.this, isClearUp);
		tagDownView = new AddTagDownView(InputTagNameActivity.this, thingID == 0 ? null : Integer.valueOf(thingID), thingName, isClearUp);
		layout1.addView(tagUpView.getContentView());
		layout2.addView(tagDownView.getContentView());

		// Both views are created and attached to their layouts before either one loads.
		tagDownView.load();
		tagUpView.load();
		setListener();

	}

	public void refreshUp()
	{
		tagUpView.refreshList();
	}

	public void refreshDown()
	{
		tagDownView.refreshList();
	}

	private void setListener()
	{

		addTagEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{

				// Losing focus also hides the soft keyboard for the edit box.
				if (!hasFocus)
				{
					addTagEdit.clearFocus();
					Tools.hideSoftInput(addTagEdit);

				}

			}
		});

		backButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View view)
			{

				// Back keeps the views' working state in class-level storage but sets no result
				// code, whereas save returns RESULT_OK with no data.
				AddTagUpView.setTags(tagUpView.getSaveArrayList());
				AddTagDownView.setNeedEnableFalseBtnID(tagDownView.getSaveNeedEnableFalseBtnID());
				finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setResult(RESULT_OK);
				finish();
			}
		});

		addTagButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The text is split on single spaces, so "red  blue" yields "red", an empty piece
				// and "blue", and each piece becomes a Tag.
				String[] strings = addTagEdit.getText().toString().split(" ");
				ArrayList<Tag> tags = new ArrayList<Tag>();
				for (String s : strings)
				{
					tags.add(new Tag(s));
				}
				AddTagUpView.addTag(tags);

				refreshUp();
			}
		});

	}

}
