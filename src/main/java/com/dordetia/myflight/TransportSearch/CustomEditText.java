package com.dordetia.myflight.TransportSearch;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.dordetia.myflight.Utils.IconFontHelper;

/**
 * Edit text in the app's main typeface that reports the back key which closes the keyboard, so a
 * search box can leave its editing state when the keyboard goes away, and each move of the cursor.
 */
public class CustomEditText extends AppCompatEditText {

    public interface EditTextImeBackListener {
        void onImeBack(CustomEditText ctrl, String text);

        /**
         * The cursor or selection moved (typing, a tap, or new text); count is the text's length.
         */
        void onselectChange(int count);
    }

    private EditTextImeBackListener mOnImeBack;

    public CustomEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) return;
        Typeface tf = IconFontHelper.getMainTypeFace(context);
        if (tf != null) {
            setTypeface(tf);
        }
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    /**
     * Puts the cursor after the last character.
     */
    public void CustomSetSelection() {
        setSelection(getText() == null ? 0 : getText().length());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mOnImeBack != null) {
            mOnImeBack.onselectChange(getText() == null ? 0 : getText().length());
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null) {
            mOnImeBack.onImeBack(this, getText() == null ? "" : getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
