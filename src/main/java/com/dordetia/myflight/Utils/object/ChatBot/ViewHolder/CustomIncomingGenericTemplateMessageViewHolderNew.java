/*
 * Shows a chatbot "generic template" message as a horizontal RecyclerView of cards, one per
 * element parsed from the message's JSON. Before binding the list, onBind estimates shared sizes
 * across all elements: the most content lines, the most title lines, and the tallest button block.
 * It turns these into pixel heights and hands them to ShopListAdapter. Every card therefore gets
 * the same title and content height, and the cards line up without a measuring pass. The adapter
 * inflates each card, sizes its image by shape, applies those heights, and rebuilds the card's
 * button list with throttled click handlers.
 */
package com.dordetia.myflight.Utils.object.ChatBot.ViewHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ChatBot.Message;
import com.jakewharton.rxbinding2.view.RxView;
import com.stfalcon.chatkit.commons.ButtonClickCallBack;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.ChatBotRespondObject;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CustomIncomingGenericTemplateMessageViewHolderNew extends MessageHolders.IncomingGenericTemplateMessageViewHolder<Message> {

    protected ImageView image;
    protected TextView txt_title;
    protected TextView txt_content;
    protected View imageOverlay;
    protected LinearLayout ll_buttons;
    protected RelativeLayout rel_all;
    /**
     * Looked up by the sv_generic id, which in this holder's layout is a RecyclerView.
     */
    protected RecyclerView recyShop;
    protected LinearLayout ll_generic_template_list;

    protected Context mContext;
    WeakReference<ImageView> wrfImage;

    private int height;
    /**
     * A new adapter is built on every bind, so the sizes it holds always match the current
     * message.
     */
    private ShopListAdapter mAdapter;

    public CustomIncomingGenericTemplateMessageViewHolderNew(View itemView) {
        super(itemView);
        recyShop = itemView.findViewById(R.id.sv_generic);
        mContext = itemView.getContext();
        ll_generic_template_list = new LinearLayout(mContext);

    }

    /**
     * Returns the largest estimated number of content lines over all elements, or -1 when the list
     * is empty or every content is blank. Text is measured with a plain Paint at the given size,
     * against the width minus 10dp.
     */
    private int getTextLineCount(List<ChatBotRespondObject.RespondsBean.ElementsBean> mElementsBeans, int maxWidth, float textSize){
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        int viewWidth = maxWidth - LayoutUtils.getDpAsPixel(mContext, 10);
        int finalTextHeight = -1;
        for (ChatBotRespondObject.RespondsBean.ElementsBean shop : mElementsBeans) {
            int textWidth = 0;
            if (StringUtils.isBlank(shop.getContent())) {
                continue;
            }
            float measureText = paint.measureText(shop.getContent());
            int startLineCount = 0;
            // Only the first separator form found is counted, with "\r\n" checked before "\n"
            // because it contains "\n". Tracing the code, 2 or 3 pieces give 1, while a single
            // piece (text ending in one break, since split drops trailing empties) gives 2.
            // Likewise 4 pieces give 5, and 5 pieces give 6.
            if (shop.getContent().contains("\r\n")) {
                startLineCount = shop.getContent().split("\r\n").length;
                if (startLineCount / 2 == 1) {
                    startLineCount = 0;
                }
                startLineCount++;
            } else if (shop.getContent().contains("\n")) {
                startLineCount = shop.getContent().split("\n").length;
                if (startLineCount / 2 == 1) {
                    startLineCount = 0;
                }
                startLineCount++;
            } else if (shop.getContent().contains("\r")) {
                startLineCount = shop.getContent().split("\r").length;
                if (startLineCount / 2 == 1) {
                    startLineCount = 0;
                }
                startLineCount++;
            }

            if (measureText > viewWidth) {
                // The cast applies to measureText before %, so this rounds the wrapped line count
                // up: for example 950 px over 400 px gives 2 + (150 > 0 ? 1 : 0) = 3.
                int line = (int) (measureText / viewWidth) + ((int) measureText % viewWidth > 0 ? 1 : 0);
                textWidth = line;
                // Both the comparison and the stored value add the break count to the wrapped
                // count.
                if (textWidth + startLineCount > finalTextHeight) {
                    finalTextHeight = textWidth + startLineCount;
                }
            } else {
                // In this branch the break count is added once. One break piece (1) yields 1 + 1
                // = 2.
                textWidth = 1 + startLineCount;
                if (textWidth > finalTextHeight) {
                    finalTextHeight = textWidth;
                }
            }
        }
        // A result of -1 makes the content height negative in onBind, which tells the adapter to
        // hide content on every card.
        return finalTextHeight;
    }

    /**
     * Same estimate as the content count, but for titles measured with fake bold, and without
     * adding breaks. A text that fits yields 1. The result is -1 when the list is empty or every
     * title is blank.
     */
    private int getTitleHeight(List<ChatBotRespondObject.RespondsBean.ElementsBean> mElementsBeans, int maxWidth, float titleTextSize){
        Paint titlePaint = new Paint();
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setFakeBoldText(true);
        int viewWidth = maxWidth - LayoutUtils.getDpAsPixel(mContext, 10);
        int finalTitleHeight = -1;
        for (ChatBotRespondObject.RespondsBean.ElementsBean shop : mElementsBeans) {
            int titleWidth = 0;
            if (StringUtils.isBlank(shop.getTitle())) {
                continue;
            }
            //标题高度
            float measureTitleText = titlePaint.measureText(shop.getTitle());
            int startTitleLineCount = 0;
            if (shop.getContent() != null) {
                if (shop.getContent().contains("\r\n")) {
                    startTitleLineCount = shop.getContent().split("\r\n").length / 2;
                } else if (shop.getContent().contains("\n")) {
                    startTitleLineCount = shop.getContent().split("\n").length / 2;
                } else if (shop.getContent().contains("\r")) {
                    startTitleLineCount = shop.getContent().split("\r").length / 2;
                }
            }

            if (measureTitleText > viewWidth) {
                // Rounds up the same way: a 500 px title in a 400 px width gives 1 + 1 = 2 lines.
                int line = (int) (measureTitleText / viewWidth) + ((int) measureTitleText % viewWidth > 0 ? 1 : 0);
                titleWidth = line;
                if (titleWidth > finalTitleHeight) {
                    finalTitleHeight = titleWidth;
                }
            } else {
                titleWidth = 1;
                if (titleWidth > finalTitleHeight) {
                    finalTitleHeight = titleWidth;
                }
            }
        }
        return finalTitleHeight;
    }

    /**
     * Returns the tallest button block over all elements, where each button counts (lineHeight + 2
     * * margin + text size) and the cast truncates before multiplying. For example, (3 + 2 * 24 +
     * 36) * 2 buttons = 174. Elements without buttons are skipped, and the result is 0 if none
     * have any.
     */
    private int getFunctionLineNumber(List<ChatBotRespondObject.RespondsBean.ElementsBean> mElementsBeans, int lineHeight, int lineBtnMargin, float functionTextSize){
        int llBtnHeight = 0;
        for (ChatBotRespondObject.RespondsBean.ElementsBean shop : mElementsBeans) {
            int functionHeight = 0;
            if (shop.getButtons() == null || shop.getButtons().isEmpty()) {
                continue;
            }
            int buttons = shop.getButtons().size();
            if (llBtnHeight == 0) {
                llBtnHeight = (int) (lineHeight + lineBtnMargin * 2 + functionTextSize) * buttons;
            } else {
                functionHeight = (int) (lineHeight + lineBtnMargin * 2 + functionTextSize) * buttons;
                if (functionHeight > llBtnHeight) {
                    llBtnHeight = functionHeight;
                }
            }
        }
        return llBtnHeight;
    }

    @Override
    @SuppressLint("CheckResult")
    public void onBind(Message message) {
        super.onBind(message);
        List<ChatBotRespondObject.RespondsBean.ElementsBean> mElementsBeans = new Gson().fromJson(message.getGenericTemplateJson(), new TypeToken<List<ChatBotRespondObject.RespondsBean.ElementsBean>>() {
        }.getType());

        // Width used only for the text estimates; the adapter itself sizes cards at the screen
        // width minus 63dp.
        int cardMinWidth = (mContext.getResources().getDisplayMetrics().widthPixels) - DisplayUtil.dip2px(mContext, 68F);

        float textSize = mContext.getResources().getDimension(R.dimen.message_outcoming_bubble_content);
        float lineHeight = textSize;
        // Content lines are estimated at the content text size, which also serves as the line
        // height.
        int lineCount = getTextLineCount(mElementsBeans, cardMinWidth, textSize);

        float functionTextSize = mContext.getResources().getDimension(R.dimen.message_date_header_text_size);
        int lineBtnMargin = DisplayUtil.dip2px(mContext, 1F);
        int llBtnMargin = DisplayUtil.dip2px(mContext, 8F);
        // Receives the 1dp value as its lineHeight and the 8dp value as its per-button margin.
        int llBtnHeight = getFunctionLineNumber(mElementsBeans, lineBtnMargin, llBtnMargin, functionTextSize);


        float titleTextSize = mContext.getResources().getDimension(R.dimen.message_outcoming_bubble_title);
        int titleHeight = getTitleHeight(mElementsBeans, cardMinWidth, titleTextSize);


        // The heights below apply to every card. For example, a 42 px size with 3 content lines
        // gives (int)(42 * 3 * 1.3) = 163. A title count of 2 gives 42 * 2 * 1.5 = 126, scaled by
        // the content text size. A count of -1 yields a negative height, which hides that view on
        // all cards.
        mAdapter = new ShopListAdapter(mContext, R.layout.item_incoming_generic_template, mElementsBeans, imageLoader.get(), clickCallBack.get(), isSelected(), (int) (lineHeight * lineCount * 1.3), llBtnHeight, (int) (textSize * titleHeight * 1.5));
        // Horizontal orientation lets the cards scroll sideways, as one row.
        recyShop.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        recyShop.setAdapter(mAdapter);
    }


    /**
     * Binds each element to a card, using sizes fixed at construction so that every card in one
     * message gets identical title and content heights.
     */
    public static class ShopListAdapter<T> extends CommonAdapter {

        ImageLoader imageLoader;
        ButtonClickCallBack callback;
        boolean isSelect;
        int contentHeight;
        int llBtnHeight;
        int titleHeight;

        public ShopListAdapter(Context context, int layoutId, List<T> datas, ImageLoader imageLoader, ButtonClickCallBack callback, boolean isSelect, int contentHeight, int llBtnHeight, int titleHeight) {
            super(context, layoutId, datas);
            this.imageLoader = imageLoader;
            this.callback = callback;
            this.isSelect = isSelect;
            this.contentHeight = contentHeight;
            this.titleHeight = titleHeight;
            this.llBtnHeight = llBtnHeight;
        }

        @Override
        protected void convert(ViewHolder holder, final Object item, int position) {
            // The element is read from mDatas by position and cast to the element type; the item
            // parameter is not used.
            final ChatBotRespondObject.RespondsBean.ElementsBean mElementsBean = (ChatBotRespondObject.RespondsBean.ElementsBean) mDatas.get(position);
            LinearLayout mCardView = holder.getView(R.id.rel_all);

            ImageView image = holder.getView(R.id.image);
            TextView txt_title = holder.getView(R.id.txt_title);
            TextView txt_content = holder.getView(R.id.txt_content);
            View imageOverlay = holder.getView(R.id.imageOverlay);
            LinearLayout ll_buttons = holder.getView(R.id.ll_buttons);

            // Card and image width is the screen width minus 63dp, for example 1080 - 189 = 891 px
            // at 3x density.
            int itemViewMaxWidth = (mContext.getResources().getDisplayMetrics().widthPixels) - DisplayUtil.dip2px(mContext, 63F);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // Shape 1 gives a square image, and shape 2 gives width / 1.91 (891 -> 466). Other
            // values keep the layout's size.
            if (mElementsBean.getImage_Shape() == 1) {
                params.width = itemViewMaxWidth;
                params.height = itemViewMaxWidth;
            } else if (mElementsBean.getImage_Shape() == 2) {
                params.width = itemViewMaxWidth;
                params.height = (int) (params.width / 1.91);
            }
            image.setLayoutParams(params);
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, mElementsBean.getImage_URL(), params.width, params.height, 5);
            }
            // A negative title height comes only from -1, meaning no element has a title, so all
            // titles are hidden. Otherwise every card reserves the shared height, even one whose
            // own title is blank.
            if (titleHeight < 0) {
                txt_title.setVisibility(View.GONE);
            } else {
                txt_title.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) txt_title.getLayoutParams();
                params2.height = titleHeight;
                txt_title.setLayoutParams(params2);
                txt_title.setText(mElementsBean.getTitle());
            }
            if (contentHeight < 0) {
                txt_content.setVisibility(View.GONE);
                // Clearing the text matters because holders are recycled and could still show a
                // previous card's content.
                txt_content.setText("");
            } else {
                txt_content.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) txt_content.getLayoutParams();
                params1.height = contentHeight;
                txt_content.setLayoutParams(params1);
                txt_content.setText(TextUtils.isEmpty(mElementsBean.getContent()) ? "" : mElementsBean.getContent());
            }
            if (imageOverlay != null) {
                imageOverlay.setSelected(isSelect);
            }
            // Recycled holders keep earlier buttons, so the list is emptied first; otherwise
            // buttons from earlier bindings would pile up.
            ll_buttons.removeAllViews();
            if (mElementsBean.getButtons() != null && mElementsBean.getButtons().size() > 0) {
                for (int j = 0; j < mElementsBean.getButtons().size(); j++) {
                    TextView txt_textMessage = new TextView(mContext);
                    final ChatBotRespondObject.RespondsBean.ElementsBean.ButtonsBean mButtonsBean = mElementsBean.getButtons().get(j);
                    txt_textMessage.setTextColor(mContext.getResources().getColor(R.color.cornflower_blue_two));
                    txt_textMessage.setTextSize(16);
                    txt_textMessage.setText(mElementsBean.getButtons().get(j).getText());
                    // Each label is preceded by a 1dp divider. Clicks pass the element and the
                    // tapped button to the callback given at construction.
                    RxView.clicks(txt_textMessage)
                            .throttleFirst(500, TimeUnit.MILLISECONDS) //500毫秒内只取一个点击事件，防抖操作
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    callback.ButtonOnClick(mElementsBean, mButtonsBean);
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
                ll_buttons.invalidate();
            }
            // The card root is the RecyclerView item, so its params are RecyclerView.LayoutParams.
            // The first card gets a 25dp left margin and the others 10dp, with 8dp above and
            // below.
            RecyclerView.LayoutParams params1 = (RecyclerView.LayoutParams) mCardView.getLayoutParams();
            params1.width = itemViewMaxWidth;
            if (position == 0) {
                params1.setMargins(DisplayUtil.dp2px(mContext, 25), DisplayUtil.dp2px(mContext, 8), DisplayUtil.dp2px(mContext, 10), DisplayUtil.dp2px(mContext, 8));
            } else {
                params1.setMargins(DisplayUtil.dp2px(mContext, 10), DisplayUtil.dp2px(mContext, 8), DisplayUtil.dp2px(mContext, 10), DisplayUtil.dp2px(mContext, 8));
            }
            mCardView.setLayoutParams(params1);
        }
    }


}
