/*
 * Reformats an EditText on every edit into the US pattern, optionally led by a country code 1, and
 * puts the cursor back where the user was typing. beforeTextChanged records the old text and the
 * edit start. afterTextChanged then calls formatUsNumber, which rewrites the Editable in place.
 * From the old and new lengths it works out the cursor index in the formatted text.
 */
package com.mirivex.groupchat.ui.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Formats a US phone number as it is typed: (123) 456-7890.
 */
public class UsPhoneNumberFormatter implements TextWatcher {
    private WeakReference<EditText> mWeakEditText;
    private boolean mFormatting;    // prevents re-entering afterTextChanged while the text is rewritten
    private int mLastStartLocation;
    private String mLastBeforeText;
    /**
     * Set when text is removed from exactly "1 "; formatUsNumber then empties the field instead of
     * rebuilding "1 ".
     */
    private boolean clearFlag;

    public UsPhoneNumberFormatter(WeakReference<EditText> weakEditText) {
        mWeakEditText = weakEditText;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // after == 0 means characters were removed. Backspacing "1 " leaves "1", which formatting
        // alone would turn straight back into "1 ".
        if (after == 0 && s.toString().equals("1 ")) {
            clearFlag = true;
        }
        // remember the text and cursor position before the change
        mLastStartLocation = start;
        mLastBeforeText = s.toString();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {
        if (!mFormatting) {
            mFormatting = true;

            // using mWeakEditText to make cursor stay location except adding () -
            int curIndex = mLastStartLocation;
            String beforeString = mLastBeforeText;
            String curString = s.toString();
            String formattedString = formatUsNumber(s);

            // The text grew, so the cursor keeps the same number of characters after it as before.
            // Typing 4 at the end of "(123) 456-789" gives curIndex 13 and beforeMarkCnt 0, so the
            // cursor goes to 14, the end of "(123) 456-7894".
            if (curString.length() > beforeString.length()) {
                int beforeMarkCnt = beforeString.length() - curIndex;
                int afterMarkCnt = formattedString.length() - beforeMarkCnt;
                if (afterMarkCnt < 0) {
                    afterMarkCnt = 0;
                }
                mWeakEditText.get().setSelection(afterMarkCnt);
            } else {
                // The text shrank or kept its length. afterMarkCnt counts the characters after the
                // edit point in the unformatted text, and the cursor is placed that far from the
                // end of the formatted text.
                int afterMarkCnt = curString.length() - curIndex;
                int newMarkCnt = formattedString.length() - afterMarkCnt;
                if (newMarkCnt < 0) {
                    newMarkCnt = 0;
                }
                // When the character just before the cursor is a bracket, space or dash, the
                // cursor moves one place left of it.
                if (newMarkCnt > 0 && !Character.isDigit(formattedString.charAt(newMarkCnt - 1))) {
                    newMarkCnt--;
                }
                mWeakEditText.get().setSelection(newMarkCnt);
            }

            mFormatting = false;
        }
    }

    /**
     * Rewrites text in place, first to digits only and then to the formatted number, and returns
     * what it wrote.
     */
    private String formatUsNumber(Editable text) {
        StringBuilder formattedString = new StringBuilder();

        // Remove everything except digits
        int p = 0;
        while (p < text.length()) {
            char ch = text.charAt(p);
            if (!Character.isDigit(ch)) {
                // p is not advanced after a delete because the next character shifts into index p.
                text.delete(p, p + 1);
            } else {
                p++;
            }
        }

        // Now only digits are remaining
        String allDigitString = text.toString();

        int totalDigitCount = allDigitString.length();

        // More than 10 digits is accepted only when the extra digit is a leading 1, and 11 is the
        // most. "23456789012" has 11 digits without a leading 1, so it stays unformatted.
        if (totalDigitCount == 0
                || (totalDigitCount > 10 && !allDigitString.startsWith("1"))
                || totalDigitCount > 11) {
            // The entered number is not valid phone number
            // Keep the digits without formatting
            text.clear();
            text.append(allDigitString);
            return allDigitString;

        } else {
            // The lone 1 left after backspacing over "1 " empties the field, and the flag is used
            // only once.
            if (allDigitString.equals("1") && clearFlag) {
                text.clear();
                clearFlag = false;
                return "";
            }

            /*
             * Start putting stuff in the brackets
             */
            int alreadyPlacedDigitCount = 0;
            // Split off the leading country code 1
            if (allDigitString.startsWith("1")) {
                formattedString.append("1 ");
                alreadyPlacedDigitCount++;
            }
            int remainingDigitCount = totalDigitCount - alreadyPlacedDigitCount;

            // The area code brackets appear only once a fourth digit follows: "2345" gives "(234)
            // 5", but "234" stays "234".
            if (remainingDigitCount > 3) {
                // Area code
                int areaCodeBegin = alreadyPlacedDigitCount;
                int areaCodeEnd = alreadyPlacedDigitCount + 3;
                String areaCode = allDigitString.substring(areaCodeBegin, areaCodeEnd);
                formattedString.append("(" + areaCode + ") ");
                alreadyPlacedDigitCount += 3;
            }
            /*
             * Put the following 3 digits followed by a dash
             */
            remainingDigitCount = totalDigitCount - alreadyPlacedDigitCount;
            // Likewise, the dash appears only with a fourth digit after the area code: "2345678"
            // gives "(234) 567-8".
            if (remainingDigitCount > 3) {
                int nextChunkStart = alreadyPlacedDigitCount;
                int nextChunkEnd = alreadyPlacedDigitCount + 3;
                String nextChunk = allDigitString.substring(nextChunkStart, nextChunkEnd);
                formattedString.append(nextChunk + "-");
                alreadyPlacedDigitCount += 3;
            }

            /*
             * Put the remaining digits
             */
            if (totalDigitCount > alreadyPlacedDigitCount) {
                formattedString.append(allDigitString.substring(alreadyPlacedDigitCount));
            }

            // This is my formatted string!
            text.clear();
            text.append(formattedString.toString());

            return formattedString.toString();
        }
    }
}
