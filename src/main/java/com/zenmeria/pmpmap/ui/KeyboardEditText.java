/*
 * Reports keyboard visibility to a KeyboardListener: gaining focus counts as shown, while losing
 * focus or a back-key release seen before the IME counts as hidden.
 */
package com.zenmeria.pmpmap.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * A text field that tells its listener when the soft keyboard opens (on focus) and closes (on
 * back, or when focus leaves).
 */
public class KeyboardEditText extends EditText {

    public interface KeyboardListener {
        void onKeyboardStateChanged(KeyboardEditText keyboardEditText, boolean keyboardShown);
    }

    private KeyboardListener keyboardListener;

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (keyboardListener != null) {
            keyboardListener.onKeyboardStateChanged(this, focused);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is reported, so one back press gives one callback; a later loss of focus
        // reports hidden a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardListener != null) {
            keyboardListener.onKeyboardStateChanged(this, false);
        }
        // The key is not consumed here, so the normal back handling still goes on.
        return super.onKeyPreIme(keyCode, event);
    }
}
