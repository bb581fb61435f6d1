/*
 * A RecyclerView adapter for inbox messages whose rows swipe open to reveal a right-hand menu.
 * updateList replaces the backing list and redraws it. Each row shows an unread marker, the title,
 * HTML content and a localized time with the suffix HKT. Taps on a row's content and on its menu
 * go through SwipeCallback as onItemClick and onHideClick. A menu tap remembers that row's swipe
 * layout, so a later closeSml call can slide it shut.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.InboxMessageEntity;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows hold InboxMessageEntity objects, and each one is cast unchecked to T when it is handed to
 * the callback.
 */
public class NotificationListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_FOOTER_VIEW = 1;
    Context mContext;
    List<InboxMessageEntity> mDatas = new ArrayList<>();
    /**
     * Set through setCallback. While it is null, row and menu taps are ignored.
     */
    SwipeCallback<T> callback;

    /**
     * The swipe layout of the row whose menu was tapped last. closeSml acts on it, and it stays
     * set after closing.
     */
    private   SwipeHorizontalMenuLayout   tmpSml     =       null;
    /**
     * The language is read once in the constructor, so convertTime keeps using it for this
     * adapter's lifetime.
     */
    private String lang;

    public NotificationListAdapter(Context context) {
        lang = LocaleManger.getCurrentLanguage(context,0);
        mContext = context;
    }

    /**
     * The entries are copied into the adapter's own list after it is cleared, so later changes to
     * the caller's list do not show until updateList is called again.
     */
    public void updateList(List<InboxMessageEntity> messageEntities) {
        mDatas.clear();
        mDatas.addAll(messageEntities);
        notifyDataSetChanged();
    }

    public void setCallback(SwipeCallback<T> callback) {
        this.callback = callback;
    }



    public void closeSml(){
        if (tmpSml!=null){
            tmpSml.smoothCloseMenu();
        }
    }

    /**
     * Parses input in the form yyyy-MM-dd HH:mm. It reformats the value as dd MMM yyyy HH:mm with
     * English month names for en, as a Korean year-month-day pattern for kr, and as the
     * year-month-day pattern with 年月日 for jp and every other code. Input that does not parse is
     * printed and yields "".
     */
    public String convertTime(String lastUpdate, String lang){
        String date = "";
        SimpleDateFormat defFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        SimpleDateFormat newFormat = (TextUtils.equals("en", lang)) ? new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH) :
                (TextUtils.equals("kr", lang)) ? new SimpleDateFormat("yyyy년MM월dd일 HH:mm", Locale.KOREA) :
                        (TextUtils.equals("jp", lang)) ? new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.JAPAN) : new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.TAIWAN);
        try {
            date = newFormat.format(defFormat.parse(lastUpdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public int getItemCount() {
        if (mDatas.size() > 0)
            return mDatas.size();
        else
            return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer layout is inflated only for view type TYPE_FOOTER_VIEW, and every other type
        // gets a message row.
        if (viewType == TYPE_FOOTER_VIEW) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.view_notification_list_footview, parent, false);
            return new FooterViewHolder(v);
        }
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_home_notifi_spec_ann, parent, false);
        return new BaseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            if (holder instanceof BaseViewHolder) {
                if ((mDatas != null)) {
                    // A read flag of 1 hides the unread icon with INVISIBLE, which keeps its
                    // space. An empty title, content or time shows as blank; content is rendered
                    // from HTML, and " HKT" is appended to the converted time.
                    InboxMessageEntity dataList = mDatas.get(position);
                    ((BaseViewHolder) holder).ivRead.setVisibility(dataList.isHasRead() == 1 ? View.INVISIBLE : View.VISIBLE);
                    ((BaseViewHolder) holder).tvType.setText(TextUtils.isEmpty(dataList.getTitle()) ? "" : dataList.getTitle());
                    ((BaseViewHolder) holder).tvTitle.setText(TextUtils.isEmpty(dataList.getContent()) ? "" : Html.fromHtml(dataList.getContent()));
                    ((BaseViewHolder) holder).tvTime.setText(TextUtils.isEmpty(dataList.getLastUpdated()) ? "" : convertTime(dataList.getLastUpdated(), lang) + " HKT");
                    ((BaseViewHolder) holder).sml.setSwipeEnable(true);

                    ((BaseViewHolder) holder).smContentView.setTag(dataList);
                    ((BaseViewHolder) holder).smContentView.setOnClickListener(v -> {
                        // The tag holds the entity bound at this position, so a click reports the
                        // row's current data even after recycling rebinds the view.
                        if (v.getTag() != null && v.getTag() instanceof InboxMessageEntity && callback != null) {
                            callback.onItemClick((T) v.getTag());
                        }
                    });

                    ((BaseViewHolder) holder).llDel.setTag(dataList);
                    ((BaseViewHolder) holder).llDel.setOnClickListener(v -> {
                        if (v.getTag() != null && v.getTag() instanceof InboxMessageEntity && callback != null) {
                            if (((BaseViewHolder) holder).sml != null) {
                                // This row's layout is remembered before the callback runs, so a
                                // closeSml call made afterward slides this row's menu shut.
                                tmpSml=  ((BaseViewHolder) holder).sml;
                                callback.onHideClick((T) v.getTag());
                            }

                        }
                    });
                }

            } else if (holder instanceof FooterViewHolder) {
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
            return super.getItemViewType(position);
    }


    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        ImageView ivRead;
        CustomTextView tvType;
        CustomTextView tvTitle;
        CustomTextView tvTime;
        SwipeHorizontalMenuLayout sml;
        RelativeLayout smContentView;
        LinearLayout llDel;

        public BaseViewHolder(View v) {
            super(v);
            this.ivRead = v.findViewById(R.id.iv_home_notifi_spec_ann);
            this.tvType = v.findViewById(R.id.tv_msg_type);
            this.tvTitle = v.findViewById(R.id.tv_msg);
            this.tvTime = v.findViewById(R.id.tv_msg_time);
            this.sml = v.findViewById(R.id.sml);
            this.smContentView = v.findViewById(R.id.smContentView);
            this.llDel = v.findViewById(R.id.smMenuViewRight);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);

        }
    }

    /**
     * Adds onHideClick, fired from the row's right-hand swipe menu, to the library's item-click
     * callback.
     */
    public interface SwipeCallback<T> extends BaseItemClickCallback<T> {
        void onHideClick(T baseViewObject);
    }

}
