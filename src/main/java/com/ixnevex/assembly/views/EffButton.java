package com.ixnevex.assembly.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixnevex.appfactory.R;

/**
 * A button whose background shows pressDrawable while pressed and normalDrawable otherwise.
 */
public class EffButton extends Button {
	public Drawable normalDrawable;
	public Drawable pressDrawable;

	public EffButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows normalDrawable and pressDrawable as the background.
	 */
	public void updateEffDrawable() {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
		background.addState(new int[0], normalDrawable);
		setBackground(background);
	}

	/**
	 * Tints the background: normal and pressed colours, dark grey while disabled.
	 */
	public void setTint(int normalColor, int pressColor) {
		setBackgroundTintList(new ColorStateList(new int[][] {
				{ -android.R.attr.state_enabled },
				{ android.R.attr.state_pressed }, {} }, new int[] {
				getResources().getColor(R.color.darkgrey), pressColor,
				normalColor }));
	}
}
