package com.mivitra.taxi.client.feature.signin;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats the phone field as the user types, in the style of the selected country (its calling
 * code, e.g. "+84", is set through setCountryCode). Once the user types a separator of their own,
 * formatting stops until the field is emptied.
 */
public class CustomPhoneNumberFormattingTextWatcher implements TextWatcher {

	public AsYouTypeFormatter formatter;
	public boolean selfChange;
	public boolean stopFormatting;

	public CustomPhoneNumberFormattingTextWatcher() {
		formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter("ZZ");
	}

	public void setCountryCode(String countryCode) {
		String region = "ZZ";
		try {
			int code = Integer.parseInt(countryCode.replace("+", "").trim());
			region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(code);
		} catch (Exception ignored) {
		}
		formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(region);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (!selfChange && !stopFormatting && count > 0 && hasSeparator(s, start, count)) {
			stopFormatting = true;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!selfChange && !stopFormatting && count > 0 && hasSeparator(s, start, count)) {
			stopFormatting = true;
		}
	}

	@Override
	public synchronized void afterTextChanged(Editable s) {
		if (stopFormatting) {
			stopFormatting = s.length() != 0;
			return;
		}
		if (selfChange) {
			return;
		}
		String formatted = reformat(s, Selection.getSelectionEnd(s));
		if (formatted != null) {
			int rememberedPos = formatter.getRememberedPosition();
			// The sign-in field's filter counts every character but spaces and dashes: brackets, as in
			// "(303) 555-0188", are left out so that a whole number fits it.
			rememberedPos -= formatted.substring(0, rememberedPos).replaceAll("[^()]", "").length();
			formatted = formatted.replaceAll("[()]", "");
			selfChange = true;
			s.replace(0, s.length(), formatted, 0, formatted.length());
			if (formatted.equals(s.toString())) {
				Selection.setSelection(s, rememberedPos);
			}
			selfChange = false;
		}
	}

	/**
	 * Feeds the dialable characters to the formatter again, remembering the cursor position.
	 */
	private String reformat(CharSequence s, int cursor) {
		int curIndex = cursor - 1;
		String formatted = null;
		formatter.clear();
		char lastNonSeparator = 0;
		boolean hasCursor = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (isDialable(c)) {
				if (lastNonSeparator != 0) {
					formatted = getFormattedNumber(lastNonSeparator, hasCursor);
					hasCursor = false;
				}
				lastNonSeparator = c;
			}
			if (i == curIndex) {
				hasCursor = true;
			}
		}
		if (lastNonSeparator != 0) {
			formatted = getFormattedNumber(lastNonSeparator, hasCursor);
		}
		return formatted;
	}

	private String getFormattedNumber(char lastNonSeparator, boolean hasCursor) {
		return hasCursor ? formatter.inputDigitAndRememberPosition(lastNonSeparator)
				: formatter.inputDigit(lastNonSeparator);
	}

	private static boolean isDialable(char c) {
		return (c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#';
	}

	private static boolean hasSeparator(CharSequence s, int start, int count) {
		for (int i = start; i < start + count; i++) {
			if (!isDialable(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}
