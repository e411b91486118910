/*
 * Adds nothing to ScrollView, and both constructors only pass through, so it can be built in code
 * or inflated from layout XML.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView the login and register panels scroll in.
 */
public class APScrollView extends ScrollView {
	public APScrollView(Context context) {
		super(context);
	}

	public APScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
