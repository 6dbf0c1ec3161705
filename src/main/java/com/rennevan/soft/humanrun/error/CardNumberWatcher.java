/*
 * Keeps a card-number EditText grouped in fours. beforeTextChanged counts the spaces in the old
 * text and clears the buffer. onTextChanged copies the new text in and flags a change when the
 * length moved and exceeds 3. afterTextChanged then rebuilds the spaced string and writes it back.
 */
package com.rennevan.soft.humanrun.error;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 卡号输入格式化：每4位插入一个空格
 */
public class CardNumberWatcher implements TextWatcher {
	int previousLength = 0;
	int currentLength = 0;
	boolean pendingFormat = false;
	int cursorPosition = 0;
	private char[] chars;
	private EditText editText;
	private StringBuffer digits = new StringBuffer();
	int spaceCount = 0;

	public CardNumberWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (pendingFormat) {
			cursorPosition = editText.getSelectionEnd();
			for (int i = 0; i < digits.length();)
				if (digits.charAt(i) == ' ') {
					digits.deleteCharAt(i);
				} else {
					i++;
				}
			int spacesAdded = 0;
			for (int i = 0; i < digits.length(); i++) {
				// Adds at most four spaces. For example, 123456789 becomes 1234 5678 9, and digits
				// after the sixteenth stay in one final group.
				if (i == 4 || i == 9 || i == 14 || i == 19) {
					digits.insert(i, ' ');
					spacesAdded++;
				}
			}
			// Only added spaces move the cursor. Typing a fifth digit after 1234 turns 12345 into
			// 1234 5, and the cursor moves from 5 to 6.
			if (spacesAdded > spaceCount) {
				cursorPosition = cursorPosition + (spacesAdded - spaceCount);
			}
			chars = new char[digits.length()];
			digits.getChars(0, digits.length(), chars, 0);
			String str = digits.toString();
			if (cursorPosition > str.length()) {
				cursorPosition = str.length();
			} else if (cursorPosition < 0) {
				cursorPosition = 0;
			}
			editText.setText(str);
			Selection.setSelection(editText.getText(), cursorPosition);
			// The flag is cleared only after setText. The callbacks that setText fires still see
			// it set, so onTextChanged clears it and the nested afterTextChanged does not format
			// again.
			pendingFormat = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		previousLength = s.length();
		if (digits.length() > 0)
			digits.delete(0, digits.length());
		spaceCount = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ')
				spaceCount++;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentLength = s.length();
		digits.append(s.toString());
		if (currentLength != previousLength && currentLength > 3
				&& !pendingFormat) {
			pendingFormat = true;
		} else
			pendingFormat = false;
	}
}
