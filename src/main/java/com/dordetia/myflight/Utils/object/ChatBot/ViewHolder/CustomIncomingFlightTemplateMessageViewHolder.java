/*
 * Renders a chatbot flight-template message as a horizontal strip of cards inside a scroll view.
 * Each bind parses the message's JSON into element objects, inflates one card per element, sizes
 * its image from the screen width, and fills in the title, the content and a stack of buttons.
 * Each card is then appended to a row layout that the holder keeps for its whole life. Button taps
 * go through the inherited click callback, and bookmark buttons are relabelled from the local
 * bookmark store. After a short delay, every card is given the row's measured height and its
 * margins.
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
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ChatBot.Message;
import com.jakewharton.rxbinding2.view.RxView;
import com.stfalcon.chatkit.commons.models.ChatBotRespondObject;
import com.stfalcon.chatkit.messages.MessageHolders;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Extends the library's incoming flight-template holder; imageLoader, clickCallBack and
 * isSelected() come from that base class.
 */
public class CustomIncomingFlightTemplateMessageViewHolder extends MessageHolders.IncomingFlightTemplateMessageViewHolder<Message> {


    protected HorizontalScrollView sv_generic;
    /**
     * Created once in the constructor and reused by every bind; it is cleared and re-added to the
     * scroll view each time rather than rebuilt.
     */
    protected LinearLayout ll_generic_template_list;
    protected Context mContext;
    WeakReference<ImageView> wrfImage;
    /**
     * These per-card view fields are overwritten for each card inflated in onBind, so after the
     * loop they point at the last card's views.
     */
    protected RelativeLayout rel_all;
    protected ImageView image;
    protected TextView txt_title;
    protected TextView txt_content;
    protected View imageOverlay;
    protected LinearLayout ll_buttons;
    /**
     * Measured height of the card row, written by the delayed runnable in onBind and used to give
     * every card the same height.
     */
    int height;


    public CustomIncomingFlightTemplateMessageViewHolder(View itemView) {
        super(itemView);
        sv_generic = itemView.findViewById(R.id.sv_generic);
        mContext = itemView.getContext();
        // Built in code with LinearLayout's default horizontal orientation, so the cards sit side
        // by side.
        ll_generic_template_list = new LinearLayout(mContext);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBind(Message message) {
        super.onBind(message);

            final Gson gson = new Gson();
            Type type = new TypeToken<List<ChatBotRespondObject.RespondsBean.ElementsBean>>() {}.getType();
            // A null or empty result skips all card building and leaves the scroll view empty
            // after the clears below.
            List<ChatBotRespondObject.RespondsBean.ElementsBean> list = gson.fromJson(message.getGenericTemplateJson(), type);

            // Clearing the scroll view first detaches the reused row from the previous bind, so
            // the addView at the end does not fail on a view that already has a parent; clearing
            // the row then drops the previous message's cards.
            sv_generic.removeAllViews();
            ll_generic_template_list.removeAllViews();

            if (list != null && list.size() > 0) {

                for (int i = 0; i < list.size(); i++) {

                    final ChatBotRespondObject.RespondsBean.ElementsBean mElementsBean = list.get(i);
                    // Inflated without a parent, so the card's size comes from the params set in
                    // code below rather than from the parent.
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_incoming_flight_template, null);

                    rel_all = view.findViewById(R.id.rel_all);
                    image = view.findViewById(R.id.image);
                    txt_title = view.findViewById(R.id.txt_title);
                    txt_content = view.findViewById(R.id.txt_content);
                    imageOverlay = view.findViewById(R.id.imageOverlay);
                    ll_buttons = view.findViewById(R.id.ll_buttons);     //buttons的layout

                    // 先取得目前螢幕寬度大小，再用寬度去設定 ImageView的size
                    wrfImage = new WeakReference<ImageView>(image);
                    // Card and image width: screen width in pixels minus 126dp. For a 1080px-wide
                    // screen at density 3, 126dp is 378px, which leaves 702px.
                    int larWidth = mContext.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(mContext, 126); //版型後的圖片寬度
                    ViewGroup.LayoutParams imageLayoutParams = wrfImage.get().getLayoutParams();
                    // Shape 1 makes the image square, and shape 2 makes the height width/1.91,
                    // e.g. 702/1.91 truncated to 367px. Any other shape keeps the layout's own
                    // image size.
                    if (mElementsBean.getImage_Shape() == 1) {   //1: 1:1 =正方形
                        imageLayoutParams.width = larWidth;
                        imageLayoutParams.height = larWidth;
                    } else if (mElementsBean.getImage_Shape() == 2) { //2: 1.91:1 的長方形
                        imageLayoutParams.width = larWidth;
                        imageLayoutParams.height = (int)(larWidth / 1.91);
                    }
                    wrfImage.get().setLayoutParams(imageLayoutParams);

                    // The loader is reached through the inherited reference and skipped if it is
                    // absent or cleared; the computed width and height are passed so the image is
                    // loaded at the card's size.
                    if (wrfImage.get() != null && imageLoader != null && imageLoader.get() != null)
                        imageLoader.get().loadImage(wrfImage.get(), mElementsBean.getImage_URL(), imageLayoutParams.width, imageLayoutParams.height, 6);


                    // title 無值,mark不display title，並且標題只會在第2個出現
                    if (StringUtils.isBlank(mElementsBean.getTitle())) {
                        // Blank titles are hidden. Of the non-blank ones only index 1 is shown,
                        // and at any other index the title view is left as inflated.
                        txt_title.setVisibility(View.GONE);
                    } else {
                        //title 不管幾個都只顯示第2個 title
                        if(i == 1){
                            txt_title.setVisibility(View.VISIBLE);
                            txt_title.setText(mElementsBean.getTitle());
                        }
                    }

                    // content 無值
                    if (StringUtils.isBlank(mElementsBean.getContent())) {
                        txt_content.setVisibility(View.GONE);
                    } else {
                        txt_content.setVisibility(View.VISIBLE);
                        txt_content.setText(mElementsBean.getContent());
                    }

                    // Mirrors the holder's selection state on the overlay.
                    if (imageOverlay != null) {
                        imageOverlay.setSelected(isSelected());
                    }


                    if (mElementsBean.getButtons() != null && mElementsBean.getButtons().size() > 0) {
                        TextView tv_buttons_item;
                        for (int j = 0; j < mElementsBean.getButtons().size(); j++) {
                            tv_buttons_item = new TextView(mContext);
                            final ChatBotRespondObject.RespondsBean.ElementsBean.ButtonsBean mButtonsBean = mElementsBean.getButtons().get(j);
                            tv_buttons_item.setTextColor(mContext.getResources().getColor(R.color.cornflower_blue_two));
                            tv_buttons_item.setTextSize(16);

                            // Bookmark buttons (type 7) get their label from whether the flight ID
                            // is already stored. The element's save flag is set to true when it is
                            // not stored and false when it is, and that same element object is
                            // later handed to the click callback.
                            if (mElementsBean.getButtons().get(j).getButton_Type() == 7) {               //7: Bookmark，依前端資訊判斷後複寫 button text
                                String btnText = "";
                                if(FlightBookmarkDB.isRecordedForGid(mElementsBean.getFlight_ID(), mContext)){
                                    mElementsBean.setSave(false);
                                    btnText = mElementsBean.getButtons().get(j).getText_Untrack();
                                }  else{
                                    mElementsBean.setSave(true);
                                    btnText = mElementsBean.getButtons().get(j).getText_Track();
                                }
                                tv_buttons_item.setText(btnText);
                            } else {
                                tv_buttons_item.setText(mElementsBean.getButtons().get(j).getText());
                            }

                            // throttleFirst passes the first tap and drops further taps for 500
                            // ms, so a quick double tap triggers the callback once; the callback
                            // reference is re-checked on every tap.
                            RxView.clicks(tv_buttons_item).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) {

                                    if (clickCallBack != null && clickCallBack.get() != null)
                                        clickCallBack.get().ButtonOnClick(mElementsBean, mButtonsBean);
                                }
                            });
                            LinearLayout.LayoutParams tv_buttons_item_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            tv_buttons_item.setLayoutParams(tv_buttons_item_Params);
                            tv_buttons_item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            tv_buttons_item.setPadding(0, DisplayUtil.dp2px(mContext, 8), 0, DisplayUtil.dp2px(mContext, 8));


                            // Each button is preceded by a 1dp divider, so every button, the first
                            // included, has a line above it.
                            View viewLine = new View(mContext);
                            viewLine.setBackgroundColor(mContext.getResources().getColor(R.color.chatbot_line_color));
                            LinearLayout.LayoutParams viewLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 1));
                            viewLine.setLayoutParams(viewLineParams);


                            ll_buttons.addView(viewLine);
                            ll_buttons.addView(tv_buttons_item);

                        }
                    }

                    // The card root gets fresh RelativeLayout params with its width pinned to
                    // larWidth, so the card matches the image width computed above.
                    rel_all.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rel_all.getLayoutParams();
                    layoutParams.width = larWidth;
                    rel_all.setLayoutParams(layoutParams);

                    ll_generic_template_list.addView(view);
                }

                // 等 layout 量測完成後，統一所有卡片高度並設定間距
                ll_generic_template_list.postDelayed(new Runnable() {
                    public void run() {

                        // Runs 300 ms after posting, giving the row time to be measured; if the
                        // measured height is still 0, the cards keep their own heights and only
                        // margins are applied.
                        height = ll_generic_template_list.getMeasuredHeight();

                        // Every card gets the row's height so they line up. The first card gets a
                        // 30dp left margin and the rest 5dp, with 5dp on the right and 10dp at the
                        // bottom for all.
                        for (int i = 0; i < ll_generic_template_list.getChildCount(); i++) {
                            View view = ll_generic_template_list.getChildAt(i);
                            // The cast holds because addView without params gave each card
                            // LinearLayout params.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                            if (i == 0) {
                                layoutParams.setMargins(DisplayUtil.dip2px(mContext, 30), 0, DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10));
                            } else {
                                layoutParams.setMargins(DisplayUtil.dip2px(mContext, 5), 0, DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10));
                            }
                            if (height != 0) {
                                layoutParams.height = height;
                            }
                            view.setLayoutParams(layoutParams);
                        }
                    }
                }, 300);

                // Attached after the runnable is posted; by the time it runs 300 ms later, the row
                // is already in the scroll view.
                sv_generic.addView(ll_generic_template_list);
            }
    }
}
