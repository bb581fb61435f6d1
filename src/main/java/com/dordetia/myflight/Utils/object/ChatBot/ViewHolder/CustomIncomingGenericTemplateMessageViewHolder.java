/*
 * Renders a chatbot "generic template" message as a horizontally scrolling strip of cards, one per
 * element parsed from the message's JSON. Each bind clears the strip, inflates a card per element,
 * sizes its image and fills its title and content. It also appends a divider and a clickable label
 * for each button, and then reattaches the single reused row of cards to the scroll view. A
 * delayed pass, run after layout, copies the row's measured height onto every card so they line
 * up, and sets each card's margins.
 */
package com.dordetia.myflight.Utils.object.ChatBot.ViewHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CustomIncomingGenericTemplateMessageViewHolder extends MessageHolders.IncomingGenericTemplateMessageViewHolder<Message> {

    /**
     * These point at the views of the most recently inflated card, because every loop pass in
     * onBind reassigns them.
     */
    protected ImageView image;
    protected TextView txt_title;
    protected TextView txt_content;
    protected View imageOverlay;
    protected LinearLayout ll_buttons;
    protected LinearLayout rel_all;
    protected HorizontalScrollView sv_generic;
    protected LinearLayout ll_generic_template_list;

    protected Context mContext;
    WeakReference<ImageView> wrfImage;

    /**
     * Measured height of the whole card row, written only by the delayed pass in onBind.
     */
    private int height;

    public CustomIncomingGenericTemplateMessageViewHolder(View itemView) {
        super(itemView);
        sv_generic = (HorizontalScrollView) itemView.findViewById(R.id.sv_generic);
        mContext = itemView.getContext();
        // Created once per holder and reused across binds, so onBind must detach and empty it
        // before adding it again.
        ll_generic_template_list = new LinearLayout(mContext);

    }

    @Override
    @SuppressLint("CheckResult")
    public void onBind(Message message) {
        super.onBind(message);
        // Only a non-empty list rebuilds the strip. A null or empty result leaves it empty.
        List<ChatBotRespondObject.RespondsBean.ElementsBean> mElementsBeans = new Gson().fromJson(message.getGenericTemplateJson(), new TypeToken<List<ChatBotRespondObject.RespondsBean.ElementsBean>>() {
        }.getType());
        // A view can have only one parent, so the reused row is detached here first; otherwise the
        // addView at the end of onBind would fail when the holder is rebound.
        sv_generic.removeAllViews();
        ll_generic_template_list.removeAllViews();
        if (mElementsBeans != null && mElementsBeans.size() > 0) {
            for (int i = 0; i < mElementsBeans.size(); i++) {
                final ChatBotRespondObject.RespondsBean.ElementsBean mElementsBean = mElementsBeans.get(i);
                View itemView = LayoutInflater.from(
                        mContext).inflate(R.layout.item_incoming_generic_template, null);
                rel_all = itemView.findViewById(R.id.rel_all);
                image = itemView.findViewById(R.id.image);
                txt_title = itemView.findViewById(R.id.txt_title);
                txt_content = itemView.findViewById(R.id.txt_content);
                imageOverlay = itemView.findViewById(R.id.imageOverlay);
                ll_buttons = itemView.findViewById(R.id.ll_buttons);
                wrfImage = new WeakReference<>(image);
                // Card width is the screen width minus 126dp, for example 1080 px - 378 px (126dp
                // at 3x density) = 702 px.
                int itemViewMaxWidth = (mContext.getResources().getDisplayMetrics().widthPixels) - DisplayUtil.dip2px(mContext, 126F);
                ViewGroup.LayoutParams params = wrfImage.get().getLayoutParams();
                // Shape 1 makes the image square (702 x 702), and shape 2 makes it 1.91:1 (702 x
                // 367, truncated). Any other value keeps the layout's own size.
                if (mElementsBean.getImage_Shape() == 1) {
                    params.width = itemViewMaxWidth;
                    params.height = itemViewMaxWidth;
                } else if (mElementsBean.getImage_Shape() == 2) {
                    params.width = itemViewMaxWidth;
                    params.height = (int) (params.width / 1.91);
                }
                wrfImage.get().setLayoutParams(params);
                // The image loads only while the loader reference is set and still holds a loader.
                if (wrfImage.get() != null && imageLoader != null && imageLoader.get() != null) {
                    imageLoader.get().loadImage(wrfImage.get(), mElementsBean.getImage_URL(), params.width, params.height, 5);
                }
                // GONE rather than empty text, so a blank title or blank content takes no space in
                // the card.
                if (StringUtils.isBlank(mElementsBean.getTitle())) {
                    txt_title.setVisibility(View.GONE);
                } else {
                    txt_title.setVisibility(View.VISIBLE);
                    txt_title.setText(mElementsBean.getTitle());
                }
                if (StringUtils.isBlank(mElementsBean.getContent())) {
                    txt_content.setVisibility(View.GONE);
                } else {
                    txt_content.setVisibility(View.VISIBLE);
                    txt_content.setText(mElementsBean.getContent());
                }
                if (imageOverlay != null) {
                    imageOverlay.setSelected(isSelected());
                }
                // Each button is preceded by a 1dp divider, so N buttons add 2N children, with a
                // divider above every label.
                if (mElementsBean.getButtons() != null && mElementsBean.getButtons().size() > 0) {
                    for (int j = 0; j < mElementsBean.getButtons().size(); j++) {
                        TextView txt_textMessage = new TextView(mContext);
                        final ChatBotRespondObject.RespondsBean.ElementsBean.ButtonsBean mButtonsBean = mElementsBean.getButtons().get(j);
                        txt_textMessage.setTextColor(mContext.getResources().getColor(R.color.cornflower_blue_two));
                        txt_textMessage.setTextSize(16);
                        txt_textMessage.setText(mElementsBean.getButtons().get(j).getText());
                        // Clicks are forwarded with both the card's element and the tapped button,
                        // and only while the callback reference still holds a callback.
                        RxView.clicks(txt_textMessage)
                                .throttleFirst(500, TimeUnit.MILLISECONDS) //500毫秒内只取一个点击事件，防抖操作
                                .subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        if (clickCallBack != null && clickCallBack.get() != null)
                                            clickCallBack.get().ButtonOnClick(mElementsBean, mButtonsBean);
                                    }
                                });
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        txt_textMessage.setLayoutParams(params1);
                        txt_textMessage.setGravity(Gravity.CENTER);
                        txt_textMessage.setPadding(0, DisplayUtil.dp2px(mContext, 8), 0, DisplayUtil.dp2px(mContext, 8));
                        View lineView = new View(mContext);
                        lineView.setBackgroundColor(mContext.getResources().getColor(R.color.chatbot_line_color));
                        lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 1f)));
                        ll_buttons.addView(lineView);
                        ll_buttons.addView(txt_textMessage);
                    }
                }
                // The card root gets fresh wrap/match params first, so that its width can then be
                // pinned to the computed card width.
                rel_all.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rel_all.getLayoutParams();
                params1.width = itemViewMaxWidth;
                rel_all.setLayoutParams(params1);
                // The card was inflated with no parent, so this addView gives it the row's default
                // LinearLayout params, which the delayed pass later casts and edits.
                ll_generic_template_list.addView(itemView);
            }

            // 延时等待测量完成后，统一各卡片高度并设置间距
            ll_generic_template_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 300 ms after posting, by when the row is expected to have been
                    // measured. The row's height equals its tallest card, so copying it onto every
                    // card makes them equal, while a height of 0 leaves card heights unchanged.
                    height = ll_generic_template_list.getMeasuredHeight();
                    for (int i = 0; i < ll_generic_template_list.getChildCount(); i++) {
                        View childAt = ll_generic_template_list.getChildAt(i);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                        // The first card gets a 30dp left margin, and later cards get 5dp on each
                        // side. All cards get 10dp below.
                        if (i == 0) {
                            layoutParams.setMargins(DisplayUtil.dip2px(mContext, 30), 0, DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10));
                        } else {
                            layoutParams.setMargins(DisplayUtil.dip2px(mContext, 5), 0, DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10));
                        }
                        if (height != 0) {
                            layoutParams.height = height;
                        }
                        childAt.setLayoutParams(layoutParams);
                    }
                }
            }, 300);
            // The row is attached after the delayed task is posted. Because that task only runs
            // later, the row is in the scroll view by the time it is measured.
            sv_generic.addView(ll_generic_template_list);
        }
    }


}
