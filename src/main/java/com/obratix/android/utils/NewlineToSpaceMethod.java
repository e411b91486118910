/*
 * Makes a TextView show each '\n' as a space, while the underlying text keeps its newlines.
 */
package com.obratix.android.utils;

import android.text.method.ReplacementTransformationMethod;

public final class NewlineToSpaceMethod extends ReplacementTransformationMethod {
    
	@Override
	protected final char[] getOriginal() {
		return new char[] { '\n' };
	}

	@Override
	protected final char[] getReplacement() {
		return new char[] { ' ' };
	}
}
