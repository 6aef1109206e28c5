/*
 * Reformats a card number field into groups of four digits as the user types. beforeTextChanged
 * records the old length and space count and clears the buffer. onTextChanged copies the new text
 * in and sets formatPending when the length changed and exceeds three. afterTextChanged strips the
 * spaces, reinserts them, sets the text and moves the cursor. Its setText call runs all three
 * callbacks again, and because formatPending is still true then, onTextChanged clears it and the
 * nested pass does no formatting.
 */
package com.prilalix.index.more.bankcard;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

class BankCardNumberWatcher implements TextWatcher {
    final AddBankCardActivity activity;
    final EditText editText;
    int lastLength;
    int currentLength;
    boolean formatPending;
    int selectionPos;
    private StringBuffer buffer;
    private char[] chars;
    /**
     * Spaces in the text before this edit, compared with the new count to shift the cursor.
     */
    int spaceCount;

    BankCardNumberWatcher(AddBankCardActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
        lastLength = 0;
        currentLength = 0;
        formatPending = false;
        selectionPos = 0;
        buffer = new StringBuffer();
        spaceCount = 0;
    }

    public void afterTextChanged(Editable s) {
        int allSpaceCount = 0;

        if (formatPending) {
            selectionPos = editText.getSelectionEnd();
            String temp = null;

            int i = 0;
            while (i < buffer.length()) {
                if (buffer.charAt(i) == ' ') {
                    buffer.deleteCharAt(i);
                } else {
                    i++;
                }
            }

            // group the digits in blocks of four
            for (i = 0; i < buffer.length(); i++) {
                // Each inserted space shifts later digits right, so these indices give four-digit
                // groups with at most four spaces. For example, typing a fifth digit into "1234"
                // gives "1234 5". Digits past the sixteenth stay in one run.
                if (i == 4 || i == 9 || i == 14 || i == 19) {
                    buffer.insert(i, ' ');
                    allSpaceCount++;
                }
            }
            // In that example one space is added, so the cursor moves from 5 to 6. When spaces are
            // removed the cursor is not moved back, only clamped to the text bounds below.
            if (allSpaceCount > spaceCount) {
                selectionPos = selectionPos + (allSpaceCount - spaceCount);
            }

            chars = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), chars, 0);

            temp = buffer.toString();
            if (selectionPos > temp.length()) {
                selectionPos = temp.length();
            } else if (selectionPos < 0) {
                selectionPos = 0;
            }

            editText.setText(temp);
            Selection.setSelection(editText.getText(), selectionPos);

            formatPending = false;
        }

    }

    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        int i = 0;
        lastLength = s.length();
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        spaceCount = 0;
        for (i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ')
                spaceCount++;
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentLength = s.length();
        buffer.append(s.toString());

        // Skips formatting when the length is unchanged, the text has three or fewer characters,
        // or this is the nested pass caused by setText.
        if (currentLength == lastLength || currentLength <= 3 || formatPending) {
            formatPending = false;
            return;
        } else {
            formatPending = true;
        }
    }
}
