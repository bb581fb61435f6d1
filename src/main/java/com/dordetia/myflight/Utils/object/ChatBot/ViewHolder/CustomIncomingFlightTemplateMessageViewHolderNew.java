/*
 * Renders a chatbot flight-template message as a horizontal RecyclerView of cards. onBind parses
 * the message JSON into elements and measures all titles once to find the largest number of rows
 * any title needs. It passes that row count and a derived pixel height to a new adapter, so every
 * card reserves the same title height. The adapter's convert fills each recycled card: it sizes
 * the image from the screen width, sets the title and content, and rebuilds the buttons from
 * scratch. It also resolves bookmark labels from the local bookmark store, by flight ID or by
 * flight number and schedule, and applies position-dependent margins. Button taps reach the
 * callback captured when the adapter was created.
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
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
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

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Extends the library's incoming flight-template holder; imageLoader, clickCallBack and
 * isSelected() are inherited.
 */
public class CustomIncomingFlightTemplateMessageViewHolderNew extends MessageHolders.IncomingFlightTemplateMessageViewHolder<Message> {


    /**
     * Looked up by the sv_generic ID, which in this layout is a RecyclerView.
     */
    protected RecyclerView recyFlight;
    protected LinearLayout ll_generic_template_list;
    protected Context mContext;
    WeakReference<ImageView> wrfImage;
    protected RelativeLayout rel_all;
    protected ImageView image;
    protected TextView txt_title, txt_content;
    protected View imageOverlay;
    protected LinearLayout ll_buttons;
    int height;

    /**
     * Replaced by a new adapter on every bind.
     */
    private FlightListAdapter mAdapter;


    public CustomIncomingFlightTemplateMessageViewHolderNew(View itemView) {
        super(itemView);
        recyFlight = itemView.findViewById(R.id.sv_generic);
        mContext = itemView.getContext();
        ll_generic_template_list = new LinearLayout(mContext);
    }

    /**
     * Returns the largest row count needed by any non-blank title at the given text size and
     * width, or -1 when every title is blank or the list is empty. Text is measured with fake bold
     * enabled.
     */
    private int getTextCount(List<ChatBotRespondObject.RespondsBean.ElementsBean> list, int larWidth, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
        // The usable width is reduced by a further 10dp before it is compared with the measured
        // text width.
        larWidth -= LayoutUtils.getDpAsPixel(mContext, 10);

        int iEnterCount = 0;
        int iTitleRowCount = -1;

        for (ChatBotRespondObject.RespondsBean.ElementsBean item : list) {

            if (StringUtils.isBlank(item.getTitle()))
            {
                continue;
            }

            float totalWidth = paint.measureText(item.getTitle());

            // 資料中含有換行ㄉ word
            // 字串前後頭去換行ㄉword "\r\n"之後，抓出ㄉ迭組長度就是換行ㄉ次數 "/" split is 2 => 只有換行1次
            if (item.getTitle().contains("\r\n")) {
                // A title with line breaks is split on the first separator type it contains. A
                // two-piece split (one break) gives 2/2 == 1, resets to 0, then becomes 1, so a
                // title that fits the width with one break counts 2 rows.
                String[] elementTitleEnter = item.getTitle().split("\r\n");
                iEnterCount = elementTitleEnter.length;

                if(iEnterCount / 2 == 1){   iEnterCount = 0; }


                iEnterCount = iEnterCount + 1;        //TODO:　需再十分檢查
            } else if (item.getTitle().contains("\n")){
                String[] elementTitleEnter = item.getTitle().split("\n");
                iEnterCount = elementTitleEnter.length;

                if(iEnterCount / 2 == 1){   iEnterCount = 0; }

                iEnterCount = iEnterCount + 1;        //TODO:　需再十分檢查
            } else if (item.getTitle().contains("\r")){
                String[] elementTitleEnter = item.getTitle().split("\r");
                iEnterCount = elementTitleEnter.length;

                if(iEnterCount / 2 == 1){   iEnterCount = 0; }

                iEnterCount = iEnterCount + 1;        //TODO:　需再十分檢查
            } else {
                iEnterCount = 0;
            }

            int rowCount = 0;
            // When the measured width exceeds the usable width, the row count is the rounded-up
            // quotient and line breaks are not counted. For example, 950.4px over 400px gives 2,
            // plus 1 for the 150px remainder, so 3 rows.
            if (totalWidth > larWidth) {

                rowCount = (int) (totalWidth / larWidth ) + (( (int) totalWidth  % larWidth) > 0 ? 1 : 0);

                // Only the maximum across titles is kept, so the tallest title decides the shared
                // height.
                if (rowCount > iTitleRowCount) {
                    iTitleRowCount = rowCount;
                }

            // 字串長度不超過所屬寬度
            } else {
                // A title that fits in one width takes one row plus the break count worked out
                // above.
                rowCount = iEnterCount + 1;

                if (rowCount > iTitleRowCount) {
                    iTitleRowCount = rowCount;
                }
            }

        }

        return iTitleRowCount;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBind(Message message) {
        super.onBind(message);

            final Gson gson = new Gson();
            Type type = new TypeToken<List<ChatBotRespondObject.RespondsBean.ElementsBean>>() {}.getType();
            List<ChatBotRespondObject.RespondsBean.ElementsBean> list = gson.fromJson(message.getGenericTemplateJson(), type);

            // Width used for title measurement: screen width minus 68dp, then minus 10dp inside
            // getTextCount. getDimension returns the title text size already in pixels.
            int larWidth = mContext.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(mContext, 68); //版型後的圖片寬度
            float fTextSize = mContext.getResources().getDimension(R.dimen.message_outcoming_bubble_title); //get dimens
            int iTextCount = getTextCount(list, larWidth, fTextSize);

            // Title height is rows × text size × 1.3, truncated; e.g. 2 rows at 48px gives 124.8,
            // so 124px. When the count is -1 the height is negative, but the adapter hides titles
            // in that case and never applies it. The loader and callback are dereferenced here, so
            // the adapter holds the objects themselves rather than the references.
            mAdapter = new FlightListAdapter(mContext, R.layout.item_incoming_flight_template_new, list, imageLoader.get(), clickCallBack.get(), isSelected(), iTextCount, (int)(iTextCount * fTextSize * 1.3 ));
            // A horizontal, non-reversed layout, so the cards scroll sideways.
            recyFlight.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyFlight.setAdapter(mAdapter);

    }

    /**
     * The type parameter is used only by the constructor's list; convert casts every item to
     * ElementsBean.
     */
    public static class FlightListAdapter<T> extends CommonAdapter {

        ImageLoader imageLoader;
        ButtonClickCallBack callback;
        /**
         * Selection state captured at bind time and applied to every card's overlay.
         */
        boolean isSelect;
        /**
         * Shared title row count from getTextCount; a negative value means no card shows a title.
         */
        int titleTextLine;
        /**
         * Pixel height given to every visible title, so cards line up whatever the length of their
         * own title.
         */
        int titleHeight;
        public FlightListAdapter(Context context, int layoutId, List<T> datas, ImageLoader imageLoader, ButtonClickCallBack callback, boolean isSelected, int titleTextLine, int titleHeight) {
            super(context, layoutId, datas);
            this.imageLoader = imageLoader;
            this.callback = callback;
            this.isSelect = isSelected;
            this.titleTextLine = titleTextLine;
            this.titleHeight = titleHeight;
        }

        /**
         * Called for each bound position. Because card views are recycled, everything touched here
         * must be reset, which is why buttons are cleared and title visibility is set in both
         * branches.
         */
        @Override
        protected void convert(com.zhy.adapter.recyclerview.wrapper.ViewHolder holder, Object o, final int position) {

            final ChatBotRespondObject.RespondsBean.ElementsBean mElementsBean = (ChatBotRespondObject.RespondsBean.ElementsBean) mDatas.get(position);

            final RelativeLayout rel_all = holder.getView(R.id.rel_all);
            final ImageView image = holder.getView(R.id.image);
            final TextView txt_title = holder.getView(R.id.txt_title);
            final TextView txt_content = holder.getView(R.id.txt_content);
            final View imageOverlay = holder.getView(R.id.imageOverlay);
            final LinearLayout ll_buttons = holder.getView(R.id.ll_buttons);     //buttons的layout

            // 先取得目前螢幕寬度大小，再用寬度去設定 ImageView的size

            int larWidth = mContext.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(mContext, 63); //版型後的圖片寬度
            // Card width here is screen width minus 63dp, e.g. 891px on a 1080px screen at density
            // 3. Shape 2 then gives 891/1.91 truncated to 466px.
            ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();

            if (mElementsBean.getImage_Shape() == 1) {   //1: 1:1
                imageLayoutParams.width = larWidth;
                imageLayoutParams.height = larWidth;
            } else if (mElementsBean.getImage_Shape() == 2) { //2: 1.91:1
                imageLayoutParams.width = larWidth;
                imageLayoutParams.height = (int)(larWidth / 1.91);
            }

            image.setLayoutParams(imageLayoutParams);

            if (image != null && imageLoader != null)
                imageLoader.loadImage(image, mElementsBean.getImage_URL(), imageLayoutParams.width, imageLayoutParams.height, 6);

            // 所有項目的 title 皆無值時不顯示 title
            if (this.titleTextLine < 0) {
                // No element has a title, so the view is hidden and its text cleared in case the
                // recycled card showed one.
                txt_title.setVisibility(View.GONE);
                txt_title.setText("");
            } else {
                // At least one element has a title, so every card shows its title view at the
                // shared height, with empty text where its own title is missing.
                txt_title.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txt_title.getLayoutParams();
                layoutParams.height = titleHeight;
                txt_title.setLayoutParams(layoutParams);

                txt_title.setText(TextUtils.isEmpty(mElementsBean.getTitle()) ? "" : mElementsBean.getTitle());
            }
            // content 無值
            if (StringUtils.isBlank(mElementsBean.getContent())) {
                txt_content.setVisibility(View.GONE);
            } else {
                txt_content.setVisibility(View.VISIBLE);
                txt_content.setText(mElementsBean.getContent());
            }
            if (imageOverlay != null) {
                imageOverlay.setSelected(isSelect);
            }

            // Recycled cards still hold the previous element's buttons and dividers, so these are
            // removed before rebuilding.
            ll_buttons.removeAllViews();
            if (mElementsBean.getButtons() != null && mElementsBean.getButtons().size() > 0) {
                TextView tv_buttons_item;

                for (int j = 0; j < mElementsBean.getButtons().size(); j++) {
                    tv_buttons_item = new TextView(mContext);
                    final ChatBotRespondObject.RespondsBean.ElementsBean.ButtonsBean mButtonsBean = mElementsBean.getButtons().get(j);
                    tv_buttons_item.setTextColor(mContext.getResources().getColor(R.color.cornflower_blue_two));
                    tv_buttons_item.setTextSize(16);

                    //7: Bookmark,依前端資訊判斷後複寫 button text
                    if (mElementsBean.getButtons().get(j).getButton_Type() == 7) {

                        // The Track text is the default and stays in place if neither lookup below
                        // can run.
                        String btnText = mElementsBean.getButtons().get(j).getText_Track();

                        // With a flight ID, the bookmark is looked up by that ID. The save flag is
                        // set true when the flight is not stored and false when it is, matching
                        // the label.
                        if(!StringUtils.isBlank(mElementsBean.getFlight_ID())){
                            if(FlightBookmarkDB.isRecordedForGid(mElementsBean.getFlight_ID(), mContext)){
                                mElementsBean.setSave(false);
                                btnText = mElementsBean.getButtons().get(j).getText_Untrack();
                            }  else{
                                mElementsBean.setSave(true);
                                btnText = mElementsBean.getButtons().get(j).getText_Track();
                            }
                        }else{
                            // Without a flight ID, the schedule is reformatted into the date and
                            // time form the bookmark store is queried with. The parse format uses
                            // the default locale, and the output formats use English month names.
                            SimpleDateFormat respDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            SimpleDateFormat requestDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                            SimpleDateFormat requestTimeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

                            // 將 response 中的 DateTime 轉換為 dd-MMM-yyyy 與 HH:mm 格式資料來 bookmark
                            String strFlightDate = "";  // 顯示 dd-MMM-yyyy
                            String strFlightTime = "";  // 顯示 HH:mm
                            try {

                                Date dateTemp = respDateFormat.parse(mElementsBean.getFlight_Schedule());

                                strFlightDate = requestDateFormat.format(dateTemp);
                                strFlightTime = requestTimeFormat.format(dateTemp);
                            } catch (ParseException e) {
                                // On a parse failure both strings stay empty, so the lookup below
                                // is skipped: the button keeps the Track text and the save flag is
                                // not changed.
                                e.printStackTrace();
                            }

                            if(!StringUtils.isBlank(strFlightDate) && !StringUtils.isBlank(strFlightTime)){
                                // Departure flights pass "false" as the second argument, and every
                                // other flight type passes "true".
                                if (FlightBookmarkDB.isRecordedForGid(mContext, mElementsBean.getFlight_Type().equals("Departure") ? "false" : "true", mElementsBean.getFlight_Number(), strFlightDate, strFlightTime)) {
                                    mElementsBean.setSave(false);
                                    btnText = mElementsBean.getButtons().get(j).getText_Untrack();
                                } else {
                                    mElementsBean.setSave(true);
                                    btnText = mElementsBean.getButtons().get(j).getText_Track();
                                }
                            }
                        }
                        tv_buttons_item.setText(btnText);
                    } else {
                        tv_buttons_item.setText(mElementsBean.getButtons().get(j).getText());
                    }

                    // Taps within 500 ms of a passed tap are dropped. The callback captured in the
                    // constructor is called with this card's element and button.
                    RxView.clicks(tv_buttons_item).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            callback.ButtonOnClick(mElementsBean, mButtonsBean);
                        }
                    });
                    LinearLayout.LayoutParams tv_buttons_item_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tv_buttons_item.setLayoutParams(tv_buttons_item_Params);
                    tv_buttons_item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tv_buttons_item.setPadding(0, DisplayUtil.dp2px(mContext, 8), 0, DisplayUtil.dp2px(mContext, 8));

                    // A 1dp divider is added above each button.
                    View viewLine = new View(mContext);
                    viewLine.setBackgroundColor(mContext.getResources().getColor(R.color.chatbot_line_color));
                    LinearLayout.LayoutParams viewLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 1));
                    viewLine.setLayoutParams(viewLineParams);

                    ll_buttons.addView(viewLine);
                    ll_buttons.addView(tv_buttons_item);
                }

                ll_buttons.invalidate();
            }

            // The root gets fresh RelativeLayout params on each bind, with its width pinned to the
            // image width, so values from the previous element do not carry over.
            rel_all.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rel_all.getLayoutParams();
            layoutParams.width = larWidth;
            // The first card gets a 25dp left and 5dp right margin, and the others get 10dp on
            // both sides; all get 8dp at top and bottom.
            if (position == 0) {
                layoutParams.setMargins(DisplayUtil.dp2px(mContext, 25), DisplayUtil.dp2px(mContext, 8), DisplayUtil.dp2px(mContext, 5), DisplayUtil.dp2px(mContext, 8));
            } else {
                layoutParams.setMargins(DisplayUtil.dp2px(mContext, 10), DisplayUtil.dp2px(mContext, 8), DisplayUtil.dp2px(mContext, 10), DisplayUtil.dp2px(mContext, 8));
            }

            rel_all.setLayoutParams(layoutParams);

        }
    }
}
