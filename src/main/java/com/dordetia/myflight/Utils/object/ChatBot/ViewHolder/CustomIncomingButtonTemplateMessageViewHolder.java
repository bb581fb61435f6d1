/*
 * Renders an incoming button template: an optional text paragraph followed by a vertical stack of
 * tappable buttons, all inside one bubble sized from the screen width. onBind parses the message's
 * RespondsBean back from its JSON, inflates a fresh item_incoming_button_template layout into the
 * cleared ll_generic container, then adds one divider and one text-view button per entry. Text
 * taps go to itemClickCallBack with the whole RespondsBean, and throttled button taps go to
 * clickCallBack with that button's bean. getSystemColor resolves a theme colour attribute for the
 * link colour.
 */
package com.dordetia.myflight.Utils.object.ChatBot.ViewHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.v4.content.ContextCompat;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ChatBot.Message;
import com.jakewharton.rxbinding2.view.RxView;
import com.stfalcon.chatkit.commons.models.ChatBotRespondObject;
import com.stfalcon.chatkit.messages.MessageHolders;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CustomIncomingButtonTemplateMessageViewHolder extends MessageHolders.IncomingButtonTemplateMessageViewHolder<Message> {
    protected LinearLayout ll_generic;
    protected Context mContext;
    //<----------------------Content view-------------------
    protected RelativeLayout rel_all;
    protected TextView txt_content;
    protected LinearLayout ll_buttons;

    public CustomIncomingButtonTemplateMessageViewHolder(View itemView) {
        super(itemView);
        ll_generic = itemView.findViewById(R.id.ll_generic);
        mContext = itemView.getContext();
    }

    /**
     * CheckResult is suppressed because the Disposable returned by each subscribe call below is
     * not kept.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onBind(Message message) {
        super.onBind(message);
        Gson gson = new Gson();
        // Rebuilds a RespondsBean from the JSON that Message serialized, giving this bind its own
        // copy to read buttons and text from.
        final ChatBotRespondObject.RespondsBean finalRespondsBean =
                gson.fromJson(message.getRespondsTemplateJson(),
                        new TypeToken<ChatBotRespondObject.RespondsBean>() {
                        }.getType());

        // Clears content from an earlier bind, since the holder is reused for other messages.
        ll_generic.removeAllViews();
        final List<ChatBotRespondObject.RespondsBean.ElementsBean.ButtonsBean> buttons = finalRespondsBean.getButtons();

        View content = LayoutInflater.from(mContext).inflate(R.layout.item_incoming_button_template, null);

        rel_all = content.findViewById(R.id.rel_all);
        txt_content = content.findViewById(R.id.txt_content);
        ll_buttons = content.findViewById(R.id.ll_buttons);

        // Subtracts 126 dp in total; with 126 dp at 378 px on a 1080 px wide screen, the text and
        // the bubble both get 702 px.
        int bubbleWidth = mContext.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(mContext, 70 + 28 + 28);

        // Fixing the text width to the bubble width makes long replies wrap inside the bubble
        // while the height follows the content.
        ViewGroup.LayoutParams contentParams = txt_content.getLayoutParams();
        contentParams.width = bubbleWidth;
        contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        txt_content.setLayoutParams(contentParams);


        // Visibility is set in both branches because a reused holder may still carry the state
        // from its previous message.
        if (StringUtils.isBlank(finalRespondsBean.getText())) {
            txt_content.setVisibility(View.GONE);
        } else {
            txt_content.setVisibility(View.VISIBLE);
            // Linkify.ALL makes web links, email addresses, phone numbers and map addresses in the
            // reply tappable; the mask applies to the text set after it.
            txt_content.setAutoLinkMask(Linkify.ALL);
            txt_content.setText(finalRespondsBean.getText());
            // The text colour is fixed, while links take the theme's colorAccent, resolved through
            // getSystemColor.
            txt_content.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_two));
            txt_content.setLinkTextColor(getSystemColor(mContext, R.attr.colorAccent));
            // Reports the whole RespondsBean, not a single button, and only when both the callback
            // holder and its referent are present.
            txt_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickCallBack != null && itemClickCallBack.get() != null) {
                        itemClickCallBack.get().ItemOnClick(finalRespondsBean);
                    }
                }
            });

        }

        // Each button adds a 1 dp divider and then a full-width centered row, so every row, the
        // first included, has a divider above it.
        if (buttons != null && buttons.size() > 0) {

            if (buttons != null && buttons.size() > 0) {
                for (int j = 0; j < buttons.size(); j++) {

                    TextView txt_button = new TextView(mContext);
                    // Held in a final local per iteration so each click subscriber reports its own
                    // button, not the last one.
                    final ChatBotRespondObject.RespondsBean.ElementsBean.ButtonsBean buttonsBean = buttons.get(j);
                    txt_button.setTextColor(mContext.getResources().getColor(R.color.cornflower_blue_two));
                    txt_button.setTextSize(16);
                    txt_button.setText(buttons.get(j).getText());
                    // throttleFirst passes the first click and drops any further clicks within 500
                    // ms of it.
                    RxView.clicks(txt_button)
                            // ignore double click (in 500 milliseconds)
                            .throttleFirst(500, TimeUnit.MILLISECONDS)
                            //click
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object it) {
                                    if (clickCallBack != null && clickCallBack.get() != null) {
                                        // Passes null as the first argument and the tapped
                                        // button's bean as the second.
                                        clickCallBack.get().ButtonOnClick(null, buttonsBean);
                                    }
                                }
                            });

                    txt_button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    txt_button.setGravity(Gravity.CENTER);
                    // Gives each button 8 dp of vertical padding, with none at the sides, so the
                    // tap area is taller than the text.
                    txt_button.setPadding(0, DisplayUtil.dp2px(mContext, 8), 0, DisplayUtil.dp2px(mContext, 8));

                    View view = new View(mContext);
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.chatbot_line_color));
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 1)));
                    ll_buttons.addView(view);
                    ll_buttons.addView(txt_button);
                }
            }
        }

        // New RelativeLayout params make the cast below succeed before the bubble width is fixed
        // to match the text width.
        rel_all.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams) rel_all.getLayoutParams();
        contentParam.width = bubbleWidth;
        rel_all.setLayoutParams(contentParam);

        ll_generic.addView(content);
        // After removeAllViews and one addView, the loop touches only the inflated content, which
        // gets 5 dp side margins and a 10 dp bottom margin; addView gives it LinearLayout params,
        // so the cast holds.
        for (int i = 0; i < ll_generic.getChildCount(); i++) {
            View view = ll_generic.getChildAt(i);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    view.getLayoutParams();
            params.setMargins(DisplayUtil.dip2px(mContext, 5), 0,
                    DisplayUtil.dip2px(mContext, 5),DisplayUtil.dip2px(mContext, 10));
            view.setLayoutParams(params);
        }

    }

    /**
     * Reads the single requested attribute as a colour, falls back to 0 when it does not resolve,
     * and recycles the TypedArray before returning.
     */
    protected final int getSystemColor(Context context, @AttrRes int attrRes) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{attrRes});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
