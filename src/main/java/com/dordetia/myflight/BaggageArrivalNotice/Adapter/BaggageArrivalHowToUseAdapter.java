/*
 * Shows baggage counter entries as list rows, each with a name, an HTML description rendered in a
 * WebView, and a map icon when the entry has a POI id. updateList copies the counters out of a
 * result object. When that result has a non-blank title, it also inserts an empty placeholder at
 * index 0, so position 0 draws as a centered header. getView reuses rows through a ViewHolder,
 * alternates row backgrounds by position, and rescales text from the first measured sizes. Tapping
 * the map icon passes the row's POI id to the hosting MainActivity, and links in descriptions open
 * through an ACTION_VIEW intent.
 */
package com.dordetia.myflight.BaggageArrivalNotice.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageCounterListObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Description : Baggage Arrival How To Use Tab List Data Adapter Class
 * */
public class BaggageArrivalHowToUseAdapter extends BaseAdapter {

    /**
     * Used for inflating, reading resources and, on a map icon tap, casting to MainActivity, so
     * the map click needs that activity as the context.
     */
    Context mContext;
    BaggageCounterListObject.ResultEntity mBean = new BaggageCounterListObject().new ResultEntity();

    /**
     * Backing rows for the list. When a title is present, index 0 is a placeholder with no counter
     * data.
     */
    List<BaggageCounterListObject.ResultEntity.CountersEntity> countersEntity = new ArrayList<>();
    /**
     * Set to an empty string when the result's title is blank. getView checks it to decide whether
     * position 0 is a header.
     */
    String title;

    /**
     * Original text sizes in pixels, where 0 means not yet measured. They are captured on the
     * first bind so that later rescaling starts from the layout size instead of an already scaled
     * one.
     */
    float titleSize, iconSize, contentSize;

    /**
     * Only stores the bean. countersEntity stays empty, so getCount returns 0 until updateList is
     * called.
     */
    public BaggageArrivalHowToUseAdapter(Context mContext, BaggageCounterListObject.ResultEntity mBean) {
        this.mContext = mContext;
        this.mBean = mBean;
    }

    @Override
    public int getCount() {
        if (countersEntity != null && countersEntity.size() > 0) {
            return countersEntity.size();
        }

        return 0;
    }

    /**
     * Replaces all rows. For example, counters [A, B] with title "Bags" give rows [placeholder, A,
     * B] and a count of 3, while a blank title gives [A, B] and a count of 2.
     */
    public void updateList(BaggageCounterListObject.ResultEntity mBean) {
        this.mBean = mBean;
        countersEntity.clear();
        countersEntity.addAll(mBean.getCounters());
        if (!StringUtils.isBlank(mBean.getTitle())) {
            this.title = mBean.getTitle();
            // Built through the inner-class chain so it has the row type. Its fields are never
            // filled, because it only holds the header slot.
            BaggageCounterListObject.ResultEntity.CountersEntity countersSectionItem = new BaggageCounterListObject().new ResultEntity().new CountersEntity();
            this.countersEntity.add(0, countersSectionItem);
        } else {
            this.title = "";
        }
        this.notifyDataSetChanged();

    }

    @Override
    public Object getItem(int i) {
        // Position 0 can return the header placeholder rather than a real counter.
        return countersEntity.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change whenever updateList inserts or removes the
        // header.
        return i;
    }


    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        final ViewHolder holder;
        View rowView = v;
        if (rowView == null) {
            holder = new ViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            rowView = layoutInflater.inflate(
                    R.layout.item_baggage_arrival_how_to_use, parent, false);
            holder.ll_all = (LinearLayout) rowView
                    .findViewById(R.id.ll_all);
            holder.ll_content = (LinearLayout) rowView
                    .findViewById(R.id.ll_content);
            holder.txt_header_title = (TextView) rowView
                    .findViewById(R.id.txt_header_title);
            holder.wv_content = (WebView) rowView
                    .findViewById(R.id.wv_content);
            holder.tv_item_shop_map = (IconFontTextView) rowView
                    .findViewById(R.id.tv_item_shop_map);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Odd positions are tinted and even ones are white. Position 3 is tinted, and the header
        // at 0 is white.
        if (position % 2 == 1) {
            holder.ll_all.setBackgroundColor(mContext.getResources().getColor(R.color.baggage_how_to_get_item));
        } else {
            holder.ll_all.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        if (!StringUtils.isBlank(title)) {
            // first row shows the title as a header
            if (position == 0) {
                holder.txt_header_title.setTextColor(mContext.getResources().getColor(R.color.baggage_how_to_get_title));
                holder.txt_header_title.setText(title);
                holder.ll_content.setGravity(Gravity.CENTER);
                holder.txt_header_title.setGravity(Gravity.CENTER);
                holder.wv_content.setVisibility(View.GONE);
                holder.tv_item_shop_map.setVisibility(View.GONE);
            } else {
                // Body rows reset gravity, color and WebView visibility, because a recycled view
                // may last have drawn the header.
                holder.txt_header_title.setGravity(Gravity.LEFT);
                holder.txt_header_title.setTextColor(mContext.getResources().getColor(R.color.baggage_detail_update));
                holder.txt_header_title.setText(countersEntity.get(position).getName());
                holder.ll_content.setGravity(Gravity.LEFT);
                holder.txt_header_title.setGravity(Gravity.LEFT);
                holder.wv_content.setVisibility(View.VISIBLE);
                setText(countersEntity.get(position).getDescription(), holder.wv_content);
            }

        } else {
            holder.txt_header_title.setGravity(Gravity.LEFT);
            holder.txt_header_title.setTextColor(mContext.getResources().getColor(R.color.baggage_detail_update));
            holder.txt_header_title.setText(countersEntity.get(position).getName());
            holder.ll_content.setGravity(Gravity.LEFT);
            holder.txt_header_title.setGravity(Gravity.LEFT);
            holder.wv_content.setVisibility(View.VISIBLE);
            setText(countersEntity.get(position).getDescription(), holder.wv_content);
        }

        // INVISIBLE keeps the icon's space, so names line up whether or not a row has a map.
        if (TextUtils.isEmpty(countersEntity.get(position).getPoi_id())) {
            holder.tv_item_shop_map.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_item_shop_map.setVisibility(View.VISIBLE);
        }

        // Measured once from the first bound row and reused for every later row.
        if (titleSize == 0) {
            titleSize = holder.txt_header_title.getTextSize();
        }

        if (iconSize == 0) {
            iconSize = holder.tv_item_shop_map.getTextSize();
        }

        //set dynamic text size in original size
        holder.txt_header_title.setTextSize(CommonHKIA.returnTextSize(mContext, titleSize));
        holder.tv_item_shop_map.setTextSize(CommonHKIA.returnTextSize(mContext, iconSize));

        // The listener is set again on each bind so that a recycled view opens the POI of its
        // current position.
        holder.tv_item_shop_map.setOnClickListener(view -> {
            ((MainActivity) mContext).callMapFragmentByPoiId_strArr(new String[]{countersEntity.get(position).getPoi_id()});
        });

        return rowView;
    }


    private boolean valid(String url) {
        // rejects javascript: and mailto: links
        return !url.matches("javascript:.*|mailto:.*");
    }

    /**
     * Finds each anchor in the HTML, pulls out its href, and stores acceptable URLs as the view's
     * tag. It then renders the HTML as styled text.
     */
    private void setText(String result, @NonNull TextView textView) {
        if (!TextUtils.isEmpty(result)) {
            // the view opens the last valid link found in the html
            String regexLink = "<a\\b[^>]*href=\"[^>]*>(.*?)</a>";
            // Matches from href=" up to the quote-and-bracket that closes the opening tag,
            // including any attributes in between.
            String regexUrl = "href=\"[^>]*\">";
            Pattern pttLink = Pattern.compile(regexLink);
            Pattern pttUrl = Pattern.compile(regexUrl);
            Matcher m = pttLink.matcher(result);
            while (m.find()) {
                Matcher tmpM = pttUrl.matcher(m.group());
                tmpM.find();
                String url = tmpM.group()
                        .replaceFirst("href=\"", "")
                        .replaceFirst("\">", "")
                        .replaceFirst("\"[\\s]?target=\"[a-zA-Z_0-9]*", "");
                if (valid(url)) textView.setTag(url);
                else continue;

                // The URL is read from the tag at click time rather than captured here, so the
                // click uses whichever link was stored last.
                textView.setOnClickListener(v -> {
                    if (v.getTag() != null && v.getTag() instanceof String) {
                        Uri uri = Uri.parse((String) v.getTag());
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(uri);
                        v.getContext().startActivity(i);
                    }
                });
            }

            // FROM_HTML_MODE_LEGACY needs API 24. Older devices fall back to the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                textView.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
            else textView.setText(Html.fromHtml(result));

        } else {
            textView.setText("");
        }
    }

    /**
     * Loads the HTML as page data with no base URL, so relative links have nothing to resolve
     * against.
     */
    private void setText(String result, @NonNull WebView webView) {
        if (!TextUtils.isEmpty(result)) {
            webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            // Every navigation goes to an external ACTION_VIEW activity, and returning true stops
            // the WebView from loading the page itself.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The WebResourceRequest overload exists from API 21. Older versions call the
                    // String overload below instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(request.getUrl());
                        view.getContext().startActivity(i);
                    }
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(uri);
                    view.getContext().startActivity(i);

                    return true;
                }
            });
        } else {
            // An empty description removes the WebView from the row layout. Body rows turn it
            // visible again before calling this method.
            webView.removeAllViews();
            webView.stopLoading();
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Caches child views on the row's tag so that findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        LinearLayout ll_all, ll_content;
        WebView wv_content;
        IconFontTextView tv_item_shop_map;
        TextView txt_header_title;
    }

}
