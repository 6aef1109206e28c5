/*
 * Input filter that drops a whole inserted chunk if it contains any Chinese character, and
 * otherwise keeps it unchanged.
 */
package com.prilalix.common.tools;

import android.text.InputFilter;
import android.text.Spanned;

final class ChineseCharFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		if (AppUtils.containsChinese(source.toString())) {
			return "";
		}
		return source;
	}
}
