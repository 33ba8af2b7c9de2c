/*
 * Connects a KeyboardView showing the plate layout to one EditText. Each key press edits the
 * field's text at the cursor, and the delete key removes the character before it.
 * hideSoftInputMethod keeps the system keyboard off the field. showKeyboard, hideKeyboard and
 * isShow work only through the KeyboardView's visibility, so the two keyboards are controlled
 * separately.
 */
package com.dortafen.util;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.synoto.chefu.R;

/**
 * The licence plate keyboard: province abbreviations, digits and letters typed into one EditText.
 */
public class KeyboardUtil {
    private Activity activity;
    private EditText editText;
    private KeyboardView keyboardView;

    public KeyboardUtil(Activity activity, EditText editText, KeyboardView keyboardView) {
        this.activity = activity;
        this.editText = editText;
        this.keyboardView = keyboardView;
        // The keys and their codes come from the R.xml.keyboard_plate layout.
        keyboardView.setKeyboard(new Keyboard(activity, R.xml.keyboard_plate));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                Editable editable = KeyboardUtil.this.editText.getText();
                // Edits use only the selection start, so a selected range is not replaced: a typed
                // character goes in before it.
                int start = KeyboardUtil.this.editText.getSelectionStart();
                if (primaryCode == Keyboard.KEYCODE_DELETE) {
                    // With the cursor at the start of the text there is nothing before it, so
                    // delete does nothing.
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                } else {
                    // Any other code is cast to a single UTF-16 character, so the layout's key
                    // codes must be the character values to insert.
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
    }

    /**
     * Keeps the system keyboard from opening for the plate field.
     */
    public void hideSoftInputMethod() {
        // The field first stops opening the system keyboard on focus, and then a system keyboard
        // that is already open is closed.
        editText.setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }
}
