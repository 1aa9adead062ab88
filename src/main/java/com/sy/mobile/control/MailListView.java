/*
 * Stacks a full-size ListView and a column of section letters at the end edge in one FrameLayout.
 * setAdapter wires the adapter to both, and showIndex rebuilds the letters now and on every data
 * change.
 */
package com.sy.mobile.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * An address book list with a column of index letters along its right edge: the sections of an
 * adapter that is a SectionIndexer, redrawn whenever its data changes. Tapping a letter scrolls
 * the list to that section.
 */
public class MailListView extends FrameLayout {
	private final ListView list;
	private final LinearLayout index;
	private ListAdapter adapter;

	public MailListView(Context context) {
		this(context, null);
	}

	public MailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		index = new LinearLayout(context);
		index.setOrientation(LinearLayout.VERTICAL);
		index.setGravity(Gravity.CENTER);
		addView(index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		list.setAdapter(adapter);
		// The observer rebuilds the letters whenever the adapter calls notifyDataSetChanged, so
		// new sections appear without calling setAdapter again.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				showIndex();
			}
		});
		showIndex();
	}

	private void showIndex() {
		// Cleared first so each rebuild replaces the letters instead of stacking new ones below
		// the old.
		index.removeAllViews();
		// An adapter that is not a SectionIndexer leaves the column empty.
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		final SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			final int section = i;
			TextView letter = new TextView(getContext());
			letter.setText(String.valueOf(sections[i]));
			letter.setTextColor(Color.parseColor("#1E88E5"));
			// Raw pixels, not dp, so the letters sit tighter on denser screens.
			letter.setPadding(12, 2, 12, 2);
			letter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Jumps straight to the section's first position, as the indexer reports it.
					list.setSelection(indexer.getPositionForSection(section));
				}
			});
			index.addView(letter);
		}
	}
}
