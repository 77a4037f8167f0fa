/*
 * Emotion panel with the base layout unchanged except for an override of usesDefaultBackground
 * that returns true, so initView sets no background color.
 */
package com.elnovio.customview.emotion;

import android.content.Context;
import android.util.AttributeSet;

public class ImEmotionLayout extends EmotionLayout {
	public ImEmotionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean usesDefaultBackground() {
		return true ;
	}
}
