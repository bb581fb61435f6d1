// Stand-in for chatkit's MessageInput (the app's fork, not served): a text field with a send button that hands
// the text to the InputListener, and a microphone button in the send button's place while the field is empty
// and the mic is on. The field has the platform's id "edit", so a step can name it.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageInput extends LinearLayout {

    private final EditText input;
    private final TextView send;
    private final TextView mic;
    private InputListener inputListener;
    private boolean showMic;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setId(android.R.id.edit);
        input.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        send = button(context, "Send");
        mic = button(context, "Mic");
        addView(input);
        addView(send);
        addView(mic);
        send.setOnClickListener(v -> {
            if (inputListener != null && inputListener.onSubmit(input.getText())) {
                input.setText("");
            }
        });
        mic.setOnClickListener(v -> {
            if (inputListener != null) {
                inputListener.onMicInput();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showOrGoneMic(TextUtils.isEmpty(s));
            }
        });
        showOrGoneMic(true);
    }

    private TextView button(Context context, String label) {
        TextView button = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setText(label);
        button.setTextColor(0xFF1E5AA8);
        return button;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public EditText getInputEditText() {
        return input;
    }

    /** Whether the microphone is offered at all. */
    public void setShowMic(boolean showMic) {
        this.showMic = showMic;
        showOrGoneMic(TextUtils.isEmpty(input.getText()));
    }

    /** Shows the microphone instead of the send button (when the mic is offered), or the send button. */
    public void showOrGoneMic(boolean show) {
        boolean micShown = show && showMic;
        mic.setVisibility(micShown ? VISIBLE : GONE);
        send.setVisibility(micShown ? GONE : VISIBLE);
    }

    public void setEditorForInput(EditorForInput editorForInput) {
        input.setOnEditorActionListener((v, actionId, event) -> {
            editorForInput.onEditor(v, actionId, event);
            return actionId == EditorInfo.IME_ACTION_SEND;
        });
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);

        boolean onMicInput();
    }

    public interface EditorForInput {
        void onEditor(TextView v, int actionId, KeyEvent event);
    }
}
