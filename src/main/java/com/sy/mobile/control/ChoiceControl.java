package com.sy.mobile.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of chips, one per choice map (its "name" shown), at most one picked. A tap picks the chip
 * and hands its map to the OnclickView. Nothing is picked until the user taps.
 */
public class ChoiceControl extends LinearLayout {
	public interface OnclickView {
		void onClick(Map<String, String> map);
	}

	private int color = Color.GRAY, textColor = -1, selectColor = -1, selectTextColor = Color.WHITE;
	private int gap = 10, picked = -1;
	private List<Map<String, String>> datas = new ArrayList<>();
	private OnclickView onclickView;

	public ChoiceControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * color: the chips' outline; textColor: unpicked text; selectColor: picked fill;
	 * selectTextColor: picked text. -1 keeps the default (color for the first two, white text).
	 */
	public void setColor(int color, int textColor, int selectColor, int selectTextColor) {
		if (color != -1) this.color = color;
		this.textColor = textColor;
		this.selectColor = selectColor;
		if (selectTextColor != -1) this.selectTextColor = selectTextColor;
		paint();
	}

	/** The space between chips, in dp, for the chips set after. */
	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setOnclickView(OnclickView onclickView) {
		this.onclickView = onclickView;
	}

	/** Shows one chip per map; nothing picked. */
	public void setDatas(List<Map<String, String>> datas) {
		this.datas = datas == null ? new ArrayList<Map<String, String>>() : datas;
		picked = -1;
		removeAllViews();
		float d = getResources().getDisplayMetrics().density;
		for (int i = 0; i < this.datas.size(); i++) {
			final int at = i;
			TextView chip = new TextView(getContext());
			chip.setText(this.datas.get(i).get("name"));
			chip.setGravity(Gravity.CENTER);
			chip.setPadding((int) (12 * d), (int) (6 * d), (int) (12 * d), (int) (6 * d));
			chip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					picked = at;
					paint();
					if (onclickView != null) onclickView.onClick(ChoiceControl.this.datas.get(at));
				}
			});
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (i > 0) lp.leftMargin = (int) (gap * d);
			addView(chip, lp);
		}
		paint();
	}

	private void paint() {
		float d = getResources().getDisplayMetrics().density;
		for (int i = 0; i < getChildCount(); i++) {
			TextView chip = (TextView) getChildAt(i);
			boolean on = i == picked;
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(4 * d);
			bg.setStroke(Math.max(1, (int) d), color);
			bg.setColor(on ? (selectColor == -1 ? color : selectColor) : Color.TRANSPARENT);
			chip.setBackground(bg);
			chip.setTextColor(on ? selectTextColor : (textColor == -1 ? color : textColor));
			chip.setSelected(on);
		}
	}
}
