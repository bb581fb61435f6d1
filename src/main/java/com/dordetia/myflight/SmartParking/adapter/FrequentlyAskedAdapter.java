/*
 * Shows SmartParkFaq.FAQ items with a section header above the first item and wherever the type
 * name differs from the item before it, so the list must be grouped by type for each type to get
 * one header. Each row shows its answer only while the item's flag is true. Tapping the row flips
 * that flag on the data item and calls notifyDataSetChanged, so convert rebuilds every row from
 * the flags.
 */
package com.dordetia.myflight.SmartParking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.AlignTextView;
import com.dordetia.myflight.Utils.object.SmartParkFaq;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import java.util.List;

public class FrequentlyAskedAdapter<T> extends CommonAdapter {

    public FrequentlyAskedAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int i) {

        int positon = i;
        // The row's own item comes from the passed object, while the header check reads the
        // previous item from mDatas.
        final SmartParkFaq.FAQ faq = (SmartParkFaq.FAQ) o;
                /*
                 1.如果是第0条或者和它上一条的partType不一样就显示分类并且显示标题
                  2.如果是和它上一条的partType一样的话，就隐藏分类
                 */
        AppCompatTextView belongPart = (AppCompatTextView) holder.getView(R.id.tv_belong_part);
        //设置文字样式
        if (i==0)
        {
            setText(faq.getFaq_type_name(), belongPart);
            belongPart.setVisibility(View.VISIBLE);
        }
        else if (!((SmartParkFaq.FAQ) mDatas.get(i - 1)).getFaq_type_name().equals(faq.getFaq_type_name()))
        {
            setText(faq.getFaq_type_name(), belongPart);
            belongPart.setVisibility(View.VISIBLE);
        }
        else {
            belongPart.setVisibility(View.GONE);
        }
        final RelativeLayout rl_expend_or_collapsed = (RelativeLayout) holder.getView(R.id.rl_expend_or_collapsed);
        AlignTextView faqTitle = (AlignTextView) holder.getView(R.id.tv_faq_title);
        AppCompatTextView faqAnswer = (AppCompatTextView) holder.getView(R.id.tv_faq_answer);
        // The title is the sequence number, a dot and the question, for example "3. How to pay".
        faqTitle.setText(String.valueOf(faq.getSequence()) + ". " +faq.getQuestion());
        faqAnswer.setText(String.valueOf(faq.getAnswer()));
        final IconFontTextView collapsedOrExpend = (IconFontTextView) holder.getView(R.id.tv_faq_collapsed_or_expend);

        IconFontTextView view = (IconFontTextView) collapsedOrExpend;
        // The glyph and the answer's visibility both come from the flag, so they always match
        // after a rebind.
        view.setText(faq.isFlg() ? "\ue806" : "\ue803");

        faqAnswer.setVisibility(faq.isFlg() ? View.VISIBLE : View.GONE);

        //使用setTag 注意一点 一定是要绑定事件一起使用
        rl_expend_or_collapsed.setTag(Integer.valueOf(positon));
        // The listener keeps the position and the arrow view. It changes the flag through mDatas
        // and does not read the tag.
        rl_expend_or_collapsed.setOnClickListener(new OnClickOpen(positon,collapsedOrExpend));
    }

    /**
     * 设置不同字体颜色
     *
     * @param content
     * @param start
     * @return
     */
    private SpannableString getTextSpannable(String content, int start) {
        SpannableString blaSpannableString = new SpannableString(content);
        ForegroundColorSpan foreRed = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        // Colours the text from start to the end red. For "abcdef" with start 2, "cdef" is red.
        blaSpannableString.setSpan(foreRed, start, blaSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return blaSpannableString;
    }

    //    设置对应的文字
    private void setText(String string, AppCompatTextView mTextView)
    {
        // Type names other than Booking, Payment and Parking are shown as they are,
        // and the header is still made visible.
        mTextView.setText(string);
        // Booking, Payment and Parking are replaced by localized strings, and any other value is
        // shown as it came.
        if (!TextUtils.isEmpty(string))
        {
            if (string.equals("Booking"))
            {
                mTextView.setText(mTextView.getResources().getString(R.string.smart_parking_faq_booking));
            }
            else if (string.equals("Payment"))
            {
                mTextView.setText(mTextView.getResources().getString(R.string.smart_parking_faq_payment));
            }
            else if (string.equals("Parking"))
            {
                mTextView.setText(mTextView.getResources().getString(R.string.smart_parking_faq_parking));
            }
        }
    }

    class OnClickOpen implements View.OnClickListener{

        private int positon;
        private IconFontTextView mIconFontTextView;

        public OnClickOpen(int positon,IconFontTextView iconFontTextView) {
            this.positon = positon;
            this.mIconFontTextView = iconFontTextView;
        }

        @Override
        public void onClick(View v) {
            //进行界面刷新
            if(mIconFontTextView.getText().toString().equals("\ue803")){
                mIconFontTextView.setText("\ue806");
                // findViewById searches the clicked view and its children, so the flag only
                // changes when the answer view is inside the clicked layout.
                if (v.findViewById(R.id.tv_faq_answer) != null){
                    SmartParkFaq.FAQ faq = (SmartParkFaq.FAQ) mDatas.get(positon);
                    //置为true
                    faq.setFlg(true);
                }

            }else{
                mIconFontTextView.setText("\ue803");
                if (v.findViewById(R.id.tv_faq_answer) != null){
                    SmartParkFaq.FAQ  faq = (SmartParkFaq.FAQ) mDatas.get(positon);
                    faq.setFlg(false);
                }
            }
            // A full refresh makes convert reapply the glyph and the answer visibility from the
            // updated flag.
            notifyDataSetChanged();
        }
    }


}
