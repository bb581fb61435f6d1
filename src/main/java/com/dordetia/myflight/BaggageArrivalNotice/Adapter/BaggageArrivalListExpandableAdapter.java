/*
 * Adapts one baggage-tag snapshot for an ExpandableListView, showing it as a single group whose
 * children are the first airline entry's tags followed by every tag from the other list. The
 * constructor and updateList copy the snapshot into flat lists through arrangeList, and the
 * expandable-list callbacks index into those lists by child position. Each child row's views carry
 * the row's entity as their view tag, so click handlers read the entity at click time and report
 * it to OnItemClickListener. When there is no airline entry, clicks instead toggle the other tag's
 * checked flag in place.
 */
package com.dordetia.myflight.BaggageArrivalNotice.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageMappingObject.Values;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject.ResultEntity.Tag_infoEntity;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one Tag_infoEntity plus flat copies of its airline and other lists. Every list callback
 * reads these copies, so a new snapshot has to come in through updateList for the view to stay
 * consistent.
 */
public class BaggageArrivalListExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    public OnItemClickListener onItemClickListener;
    public OnModifyClickListener onModifyClickListener;
    /**
     * Filled only by arrangeList. It is cleared and refilled but never replaced, so it is never
     * null.
     */
    private List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity> airlineEntities = new ArrayList<>();
    /**
     * Scratch list that getChildrenCount and getChild rebuild on every call. It holds no state
     * between calls.
     */
    private List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity.ListEntity> airlineChild;
    /**
     * Copy of the snapshot's other list, refilled by arrangeList. It is empty, not null, when the
     * snapshot has none.
     */
    private List<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity> otherEntities = new ArrayList<>();
    /**
     * Scratch list rebuilt by getChildrenCount, or by getChild when a position falls past the
     * airline tags.
     */
    private List<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity> otherChild;
    /**
     * Current snapshot. getGroup still reads its other list directly, so it must match the copies
     * that arrangeList made.
     */
    BaggageSetupObject.ResultEntity.Tag_infoEntity tag_infoEntity;

    /**
     * Created from the constructor's context and used to inflate the group and child rows.
     */
    LayoutInflater inflater;
    /**
     * Zero means the size has not been read yet. Each size is read once from the first inflated
     * view, so later calls always scale the layout's size and never one already scaled on a
     * recycled view.
     */
    float groupTextSize = 0, childNameTextSize = 0, childStatusTextSize = 0;

    /**
     * Calls arrangeList before anything else, so tag_infoEntity must be non-null when the adapter
     * is built.
     */
    public BaggageArrivalListExpandableAdapter(Context context, Tag_infoEntity tag_infoEntity) {
        this.tag_infoEntity = tag_infoEntity;
        arrangeList();
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Must be called before any arrow tap, because the arrow handler calls this listener without a
     * null check.
     */
    public void setOnItemClick(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Required before the group's modify button is tapped, since that click calls the listener
     * directly.
     */
    public void setOnModifyClick(OnModifyClickListener onModifyClickListener) {
        this.onModifyClickListener = onModifyClickListener;
    }

    /**
     * Replaces the snapshot, rebuilds the flat lists, then asks the list view to redraw. The order
     * matters: notifying before arrangeList would let the view query stale lists.
     */
    public void updateList(final Tag_infoEntity tag_infoEntity) {
        this.tag_infoEntity = tag_infoEntity;
        arrangeList();
        notifyDataSetChanged();
    }

    public void arrangeList() {
        // A null list from the entity leaves that list empty. tag_infoEntity must be non-null here.
        airlineEntities.clear();
        otherEntities.clear();
        if (tag_infoEntity.getAirline() != null) {
            airlineEntities.addAll(tag_infoEntity.getAirline());
        }

        if (tag_infoEntity.getOther() != null) {
            otherEntities.addAll(tag_infoEntity.getOther());
        }
    }

    @Override
    public int getGroupCount() {
        // The list always has exactly one group, so every groupPosition that reaches the other
        // methods is 0. Their airlineEntities.get(groupPosition) calls therefore read the first
        // airline entry.
        return 1   ;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the first airline entry's tags plus all other tags. For example, 2 airline tags
        // and 3 other tags give 5 children, at positions 0 to 4.
        int result = 0;
        airlineChild = new ArrayList<>();
        // With no airline entries, only the other list is counted, so the size check guards the
        // get(0) call.
        if(airlineEntities.size() > 0) {
            if (airlineEntities.get(groupPosition).getList() != null && airlineEntities.get(groupPosition).getList().size() > 0) {
                airlineChild.addAll(airlineEntities.get(groupPosition).getList());
                result += airlineChild.size();
            }
        }

        if (otherEntities.size() > 0) {
            otherChild = new ArrayList<>();
            otherChild.addAll(otherEntities);
            result += otherChild.size();
        }

        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // With the single group at position 0, this returns the first airline entry when there is
        // one. Otherwise it returns the snapshot's raw other list, which can be null.
        if (groupPosition < airlineEntities.size())
            return airlineEntities.get(groupPosition);
        else
            return tag_infoEntity.getOther();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Rebuilds both scratch lists so the airline/other split uses the current data.
        airlineChild = new ArrayList<>();
        otherChild = new ArrayList<>();

        if (airlineEntities.size() > 0 && airlineEntities.get(groupPosition).getList() != null)
            airlineChild.addAll(airlineEntities.get(groupPosition).getList());

        // Airline tags come first. With 2 airline tags, childPosition 3 takes the else branch and
        // returns the other tag at index 3 - 2 = 1.
        if (childPosition < airlineChild.size()) {
            return airlineChild.get(childPosition);
        }
        else {
            otherChild.addAll(otherEntities);
            return otherChild.get(childPosition - airlineChild.size());
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. With hasStableIds true, the list view treats the row at the
        // same position as the same item.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 and do not include the group, which is fine with only one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Standard view-holder pattern: a fresh view gets its child views looked up once and
        // stored in its tag, and a recycled view reuses them.
        GroupHolder holder = null;
        if (convertView == null) {
            // Inflates with a null parent, so the root layout parameters of the header layout are
            // not applied against the list.
            convertView = inflater.inflate(R.layout.item_baggage_arrival_list_header, null);
            holder = new GroupHolder();
            holder.ll_btn = (LinearLayout) convertView.findViewById(R.id.ll_btn);
            holder.txt_name = (CustomTextView) convertView.findViewById(R.id.txt_name);
            holder.txt_airline = (CustomTextView) convertView.findViewById(R.id.txt_airline);
            holder.txt_btn = (CustomTextView) convertView.findViewById(R.id.txt_btn);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // Airline mode: left-aligned header title plus the flight line, with the modify button
        // shown.
        if (airlineEntities.size() > 0) {
            holder.txt_name.setVisibility(View.VISIBLE);
            holder.txt_name.setGravity(Gravity.LEFT);
            holder.txt_airline.setVisibility(View.VISIBLE);
            holder.txt_airline.setGravity(Gravity.LEFT);
            holder.txt_name.setText(mContext.getResources().getString(R.string.baggage_list_header));

            // Dashes in the formatted date become spaces. For example, flight_no "AB1" and date
            // "a-b-c" show as "AB1(a b c)". getScheduled_date_format must be non-null here.
            String date = airlineEntities.get(groupPosition).getScheduled_date_format().replaceAll("-", " ");
            holder.txt_airline.setText(airlineEntities.get(groupPosition).getFlight_no() + "(" + date + ")");

            holder.ll_btn.setVisibility(View.VISIBLE);
        } else {
            holder.txt_name.setVisibility(View.VISIBLE);
            holder.txt_name.setGravity(Gravity.CENTER);
            holder.txt_airline.setVisibility(View.GONE);

            holder.ll_btn.setVisibility(View.GONE);

            if (otherEntities.size() > 0) {
                holder.txt_name.setVisibility(View.VISIBLE);
                holder.txt_name.setText(mContext.getString(R.string.baggage_list_not_title));
            } else {
                holder.txt_name.setVisibility(View.GONE);
            }

        }
        // Reads the layout's size only on the first call, so rescaling a recycled view does not
        // compound.
        if (groupTextSize == 0)
            groupTextSize = holder.txt_name.getTextSize();

        holder.txt_name.setTextSize(CommonHKIA.returnTextSize(mContext, groupTextSize));
        holder.txt_airline.setTextSize(CommonHKIA.returnTextSize(mContext, groupTextSize));

        // Attached on every bind, which replaces any earlier listener on a recycled view.
        holder.txt_btn.setOnClickListener(v -> onModifyClickListener.OnModify());
        return convertView;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same view-holder reuse as getGroupView, using the child layout.
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_baggage_arrival_add_tag, null);
            holder = new ItemHolder();
            holder.cv_all = (CardView) convertView.findViewById(R.id.cv_view_search);

            holder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            holder.view_header_bg = convertView.findViewById(R.id.view_header_bg);
            holder.view_content = convertView.findViewById(R.id.view_content);

            holder.iv_view_search = (ImageView) convertView.findViewById(R.id.iv_view_search);
            holder.txt_icon = (IconFontTextView) convertView.findViewById(R.id.txt_icon);
            holder.txt_arrow = (IconFontTextView) convertView.findViewById(R.id.txt_arrow);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Holds the row id in a one-element array that the arrow's click lambda reads.
        final String[] id = new String[1];
        String tagName;
        String tagCode;
        String flightId;
        List<Values> prefix_select;
        List<String> prefix;
        int status;

        Tag_infoEntity.AirlineEntity.ListEntity tag_airline = null;
        Tag_infoEntity.OtherEntity tag_other = null;

        // Three row kinds follow. An airline tag always gets the bound style. An other tag shown
        // beside an airline entry gets the unbound style. An other tag with no airline entry gets
        // a style that follows its checked flag.
        if (airlineEntities.size() > 0) {
            // Positions below airline 0's tag count are airline tags. A null tag list counts as
            // no airline tags.
            int airlineCount = airlineEntities.get(groupPosition).getList() != null ? airlineEntities.get(groupPosition).getList().size() : 0;
            if (childPosition < airlineCount) {
                tag_airline = airlineEntities.get(groupPosition).getList().get(childPosition);
                prefix_select = airlineEntities.get(groupPosition).getList().get(childPosition).getFlight_prefix_select();
                prefix = airlineEntities.get(groupPosition).getList().get(childPosition).getFlight_prefix();
                id[0] = airlineEntities.get(groupPosition).getList().get(childPosition).getId();
                tagName = airlineEntities.get(groupPosition).getList().get(childPosition).getTag_name();
                tagCode = airlineEntities.get(groupPosition).getList().get(childPosition).getTag_code();
                flightId = airlineEntities.get(groupPosition).getList().get(childPosition).getFlight_id();
                status = airlineEntities.get(groupPosition).getList().get(childPosition).getStatus_code();

                holder.txt_name.setText(airlineEntities.get(groupPosition).getList().get(childPosition).getTag_name());
                // This colour is overwritten by setLayoutStyle below, which sets txt_name's colour
                // in every branch.
                holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.baggage_list_item_txt_blue));
                // data[0] picks the icon glyph and data[1] is a colour string passed to
                // Color.parseColor.
                String[] data = CommonHKIA.returnBaggageIconAndColor(mContext, tagCode);

                if (data[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD))
                    holder.txt_icon.setText(mContext.getString(R.string.icon_smart_baggage_old));
                else
                    holder.txt_icon.setText(mContext.getString(R.string.icon_smart_baggage_new));

                holder.txt_icon.setTextColor(Color.parseColor(data[1]));
                holder.txt_name.setText(tagName);
                // isTag and isBound are both true, so airline tags always show the check icon and
                // the full-strength colours.
                setLayoutStyle(holder, status, true, true,tagCode);

            } else {
                // Other tags are indexed after the airline tags. With 2 airline tags,
                // childPosition 2 reads other tag 0.
                tag_other = otherEntities.get(childPosition - airlineCount);
                prefix_select = otherEntities.get(childPosition - airlineCount).getFlight_prefix_select();
                prefix = otherEntities.get(childPosition - airlineCount).getFlight_prefix();
                id[0] = otherEntities.get(childPosition - airlineCount).getId();
                tagName = otherEntities.get(childPosition - airlineCount).getTag_name();
                tagCode = otherEntities.get(childPosition - airlineCount).getTag_code();
                status = otherEntities.get(childPosition - airlineCount).getStatus_code();
                // Other tags have no flight, so the arrow click reports an empty flightId.
                flightId = "";
                String[] data = CommonHKIA.returnBaggageIconAndColor(mContext, tagCode);

                if (data[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD))
                    holder.txt_icon.setText(mContext.getString(R.string.icon_smart_baggage_old));
                else
                    holder.txt_icon.setText(mContext.getString(R.string.icon_smart_baggage_new));

                holder.txt_name.setText(tagName);

                // Other tags in airline mode always get the unbound grey style, whatever their
                // checked flag is.
                setLayoutStyle(holder, status, true, false,tagCode);

            }
        } else {
            // No airline entries, so child positions map one-to-one onto the other list.
            tag_other = otherEntities.get(childPosition);
            prefix_select = otherEntities.get(childPosition).getFlight_prefix_select();
            prefix = otherEntities.get(childPosition).getFlight_prefix();
            id[0] = otherEntities.get(childPosition).getId();
            tagName = otherEntities.get(childPosition).getTag_name();
            tagCode = otherEntities.get(childPosition).getTag_code();
            status = otherEntities.get(childPosition).getStatus_code();
            flightId = "";
            String[] data = CommonHKIA.returnBaggageIconAndColor(mContext, tagCode);
            if (data[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD))
                holder.txt_icon.setText(mContext.getString(R.string.icon_smart_baggage_old));
            else
                holder.txt_icon.setText(mContext.getString(R.string.icon_smart_baggage_new));

            holder.txt_name.setText(tagName);

            // In this mode the checked flag decides the style, and the click handlers below flip
            // it.
            if (tag_other.isChecked())
                setLayoutStyle(holder, status, true, true,tagCode);
            else
                setLayoutStyle(holder, status, false, false,tagCode);
        }

        // Caches the child text sizes once, for the same reason as groupTextSize.
        if (childNameTextSize == 0)
            childNameTextSize = holder.txt_name.getTextSize();

        if (childStatusTextSize == 0)
            childStatusTextSize = holder.txt_status.getTextSize();

        holder.txt_name.setTextSize(CommonHKIA.returnTextSize(mContext, childNameTextSize));
        holder.txt_status.setTextSize(CommonHKIA.returnTextSize(mContext, childStatusTextSize));


        holder.txt_arrow.setVisibility(View.VISIBLE);
        // Calls the listener without a null check and passes state 1. The captured values belong
        // to this bind, and a later bind of the same recycled view replaces the listener.
        holder.txt_arrow.setOnClickListener(v -> onItemClickListener.OnItemClick(id[0], tagName, tagCode, flightId, prefix_select, prefix, status, 1));

        // Stores the current row's entity on every clickable view. The handlers read v.getTag()
        // when clicked, so a recycled view acts on the row it shows now, not on the row it was
        // first built for.
        if (tag_airline != null){
            holder.iv_view_search.setTag(tag_airline);
            holder.view_header_bg.setTag(tag_airline);
            holder.view_content.setTag(tag_airline);
            holder.txt_name.setTag(tag_airline);
            holder.txt_icon.setTag(tag_airline);
        } else if (tag_other != null){
            holder.iv_view_search.setTag(tag_other);
            holder.view_header_bg.setTag(tag_other);
            holder.view_content.setTag(tag_other);
            holder.txt_name.setTag(tag_other);
            holder.txt_icon.setTag(tag_other);
        }

        // Copies captured by the click lambdas below, so they restyle this holder with this row's
        // status and tag code.
        ItemHolder finalHolder = holder;
        int finalStatus = status;
        String finalTagCode = tagCode;
        // Airline tags and, in airline mode, other tags are passed to the listener to associate or
        // dissociate. With no airline entry, the other tag's checked flag is flipped in place, the
        // row is restyled from the new flag, and selectTag reports it. The list is not refreshed,
        // so only this row's views change.
        holder.view_header_bg.setOnClickListener(v->{
            if(onItemClickListener!=null && v.getTag()!=null){
                if(v.getTag() instanceof AirlineEntity.ListEntity){
                    Tag_infoEntity.AirlineEntity.ListEntity tag = (AirlineEntity.ListEntity) v.getTag();
                    onItemClickListener.AssociateOrDissassociateItem(tag);
                } else if(v.getTag() instanceof Tag_infoEntity.OtherEntity){
                    Tag_infoEntity.OtherEntity tagother = (Tag_infoEntity.OtherEntity) v.getTag();
                    if(airlineEntities!=null && !airlineEntities.isEmpty()){
                        onItemClickListener.AssociateOrDissassociateItem(tagother);
                    }else {
                        // The icon is chosen from the flag before the flip: a checked tag about to
                        // be unchecked shows the add icon. setLayoutStyle then sets the icon again
                        // from the new state.
                        finalHolder.iv_view_search.setImageResource(tagother.isChecked() ? R.drawable.icon_baggage_add : R.drawable.icon_baggage_check);
                        tagother.setChecked(!tagother.isChecked());
                        if (tagother.isChecked()) {
                            setLayoutStyle(finalHolder, finalStatus, true, true, finalTagCode);
                        } else {
                            setLayoutStyle(finalHolder, finalStatus,  false, false, finalTagCode);
                        }
                        onItemClickListener.selectTag(tagother);
                    }
                }

            }
        });

        // Same handling as the header background, so a tap anywhere on the content area behaves
        // the same way.
        holder.view_content.setOnClickListener(v->{
            if(onItemClickListener!=null && v.getTag()!=null){
                if(v.getTag() instanceof AirlineEntity.ListEntity){
                    Tag_infoEntity.AirlineEntity.ListEntity tag = (AirlineEntity.ListEntity) v.getTag();
                    onItemClickListener.AssociateOrDissassociateItem(tag);
                } else if(v.getTag() instanceof Tag_infoEntity.OtherEntity){
                    Tag_infoEntity.OtherEntity tagother = (Tag_infoEntity.OtherEntity) v.getTag();
                    if(airlineEntities!=null && !airlineEntities.isEmpty()){
                        onItemClickListener.AssociateOrDissassociateItem(tagother);
                    }else {
                        finalHolder.iv_view_search.setImageResource(tagother.isChecked() ? R.drawable.icon_baggage_add : R.drawable.icon_baggage_check);
                        tagother.setChecked(!tagother.isChecked());
                        if (tagother.isChecked()) {
                            setLayoutStyle(finalHolder, finalStatus, true, true, finalTagCode);
                        } else {
                            setLayoutStyle(finalHolder, finalStatus,  false, false, finalTagCode);
                        }
                        onItemClickListener.selectTag(tagother);
                    }
                }

            }
        });
        // Same handling again, for the add or check circle.
        holder.iv_view_search.setOnClickListener(v->{
            if(onItemClickListener!=null && v.getTag()!=null){
                if(v.getTag() instanceof AirlineEntity.ListEntity){
                    Tag_infoEntity.AirlineEntity.ListEntity tag = (AirlineEntity.ListEntity) v.getTag();
                    onItemClickListener.AssociateOrDissassociateItem(tag);
                } else if(v.getTag() instanceof Tag_infoEntity.OtherEntity){
                    Tag_infoEntity.OtherEntity tagother = (Tag_infoEntity.OtherEntity) v.getTag();
                    if(airlineEntities!=null && !airlineEntities.isEmpty()){
                        onItemClickListener.AssociateOrDissassociateItem(tagother);
                    }else {
                        finalHolder.iv_view_search.setImageResource(tagother.isChecked() ? R.drawable.icon_baggage_add : R.drawable.icon_baggage_check);
                        tagother.setChecked(!tagother.isChecked());
                        if (tagother.isChecked()) {
                            setLayoutStyle(finalHolder, finalStatus, true, true, finalTagCode);
                        } else {
                            setLayoutStyle(finalHolder, finalStatus,  false, false, finalTagCode);
                        }
                        onItemClickListener.selectTag(tagother);
                    }
                }

            }
        });

        // Same handling, for the baggage icon glyph.
        holder.txt_icon.setOnClickListener(v->{
            if(onItemClickListener!=null && v.getTag()!=null){
                if(v.getTag() instanceof AirlineEntity.ListEntity){
                    Tag_infoEntity.AirlineEntity.ListEntity tag = (AirlineEntity.ListEntity) v.getTag();
                    onItemClickListener.AssociateOrDissassociateItem(tag);
                } else if(v.getTag() instanceof Tag_infoEntity.OtherEntity){
                    Tag_infoEntity.OtherEntity tagother = (Tag_infoEntity.OtherEntity) v.getTag();
                    if(airlineEntities!=null && !airlineEntities.isEmpty()){
                        onItemClickListener.AssociateOrDissassociateItem(tagother);
                    }else {
                        finalHolder.iv_view_search.setImageResource(tagother.isChecked() ? R.drawable.icon_baggage_add : R.drawable.icon_baggage_check);
                        tagother.setChecked(!tagother.isChecked());
                        if (tagother.isChecked()) {
                            setLayoutStyle(finalHolder, finalStatus, true, true, finalTagCode);
                        } else {
                            setLayoutStyle(finalHolder, finalStatus,  false, false, finalTagCode);
                        }
                        onItemClickListener.selectTag(tagother);
                    }
                }

            }
        });
        // Same handling, for the tag name. The arrow is the only view in the row that opens the
        // item through OnItemClick.
        holder.txt_name.setOnClickListener(v->{
            if(onItemClickListener!=null && v.getTag()!=null){
                if(v.getTag() instanceof AirlineEntity.ListEntity){
                    Tag_infoEntity.AirlineEntity.ListEntity tag = (AirlineEntity.ListEntity) v.getTag();
                    onItemClickListener.AssociateOrDissassociateItem(tag);
                } else if(v.getTag() instanceof Tag_infoEntity.OtherEntity){
                    Tag_infoEntity.OtherEntity tagother = (Tag_infoEntity.OtherEntity) v.getTag();
                    if(airlineEntities!=null && !airlineEntities.isEmpty()){
                        onItemClickListener.AssociateOrDissassociateItem(tagother);
                    }else {
                        finalHolder.iv_view_search.setImageResource(tagother.isChecked() ? R.drawable.icon_baggage_add : R.drawable.icon_baggage_check);
                        tagother.setChecked(!tagother.isChecked());
                        if (tagother.isChecked()) {
                            setLayoutStyle(finalHolder, finalStatus, true, true, finalTagCode);
                        } else {
                            setLayoutStyle(finalHolder, finalStatus,  false, false, finalTagCode);
                        }
                        onItemClickListener.selectTag(tagother);
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * isTag false always means the unbound grey style. isTag true uses isBound to choose between
     * the blue bound style and that same grey style. isBound also decides how the status line is
     * coloured.
     */
    private void setLayoutStyle(ItemHolder holder, int status, boolean isTag, boolean isBound,String tagcode) {
        // data[1] must be a "#RRGGBB" colour, because it is parsed directly and also has two alpha
        // digits spliced in after the '#'.
        final String data[] = CommonHKIA.returnBaggageIconAndColor(mContext, tagcode);
        if (isTag) {
            if (isBound) {
                holder.iv_view_search.setImageResource(R.drawable.icon_baggage_check);
                holder.iv_view_search.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_blue_circle));
                // Resource id 0 clears the grey background that an unbound bind may have left on a
                // recycled view.
                holder.view_header_bg.setBackgroundResource(0);
                holder.cv_all.setCardBackgroundColor(Color.WHITE);
                holder.txt_icon.setTextColor(Color.parseColor(data[1]));
                holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_no_arrival));
                holder.txt_arrow.setTextColor(mContext.getResources().getColor(R.color.baggage_list_header_airline_blue));
            } else {
                holder.iv_view_search.setImageResource(R.drawable.icon_baggage_add);
                holder.iv_view_search.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_grey_circle));
                holder.view_header_bg.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_grey));
                holder.cv_all.setCardBackgroundColor(Color.WHITE);
                // add an 0x80 alpha after the '#' to dim the icon colour
                StringBuilder a = new StringBuilder(data[1]);
                // For example, "#1A2B3C" becomes "#801A2B3C". Color.parseColor reads that as alpha
                // 0x80, so the colour is drawn at about half opacity.
                a.insert(1, "80");
                holder.txt_icon.setTextColor(Color.parseColor(a.toString()));
                holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_other));
                holder.txt_arrow.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_other));
            }
        } else {
            holder.iv_view_search.setImageResource(R.drawable.icon_baggage_add);
            holder.iv_view_search.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_grey_circle));
            holder.view_header_bg.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_grey));
            holder.cv_all.setCardBackgroundColor(Color.WHITE);
            // add an 0x80 alpha after the '#' to dim the icon colour
            StringBuilder a = new StringBuilder(data[1]);
            // Same half-alpha dimming as the unbound branch above.
            a.insert(1, "80");
            holder.txt_icon.setTextColor(Color.parseColor(a.toString()));
            holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_other));
            holder.txt_arrow.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_other));
        }

        // Only status code 0 shows the status line. Every other code hides it.
        if (status == 0) {
            holder.txt_status.setVisibility(View.VISIBLE);
            if (isBound) {
                holder.txt_status.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_delivered));
                // Bound tags with status 0 show a delivered label prefixed by a filled-circle
                // bullet (U+25CF).
                holder.txt_status.setText("\u25CF " + mContext.getString(R.string.baggage_home_viewpage_status_delivered));
            } else {
                // Unbound tags with status 0 get only the grey colour here, and the label text is
                // not set in this branch.
                holder.txt_status.setTextColor(mContext.getResources().getColor(R.color.baggage_list_item_txt_grey));
            }
        }else
            holder.txt_status.setVisibility(View.GONE);


    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, but the row's own click listeners do the actual handling.
        return true;
    }

    /**
     * Forwards a tag row's arrow click, as ExpandableChildClickListener captured it, to the item
     * listener.
     */
    static void handleChildClick(BaggageArrivalListExpandableAdapter adapter, String id, String name, String code, String flightId, List<Values> select, List<String> prefix, int status, View view) {
        // Sends the constant state 1, the same value as the arrow lambda in getChildView. The
        // adapter's listener must already be set.
        adapter.onItemClickListener.OnItemClick(id, name, code, flightId, select, prefix, status, 1);
    }

    /**
     * Receiver for child-row actions. OnItemClick comes only from the arrow, and the other methods
     * come from taps elsewhere in the row.
     */
    public interface OnItemClickListener {
        /**
         * The state argument is always 1 for calls from this adapter.
         */
        void OnItemClick(String id, String baggageName,String baggageCode, String flightId, List<Values> select, List<String> prefix, int status, int state);
        /**
         * Sent for airline tags, from any of the five tappable views.
         */
        void AssociateOrDissassociateItem(Tag_infoEntity.AirlineEntity.ListEntity tag);
        /**
         * Sent for other tags, but only when the adapter has at least one airline entry.
         */
        void AssociateOrDissassociateItem(Tag_infoEntity.OtherEntity tag);
        /**
         * Sent after the tag's checked flag has already been flipped, so the listener sees the new
         * value.
         */
        void selectTag(Tag_infoEntity.OtherEntity tag);
    }

    /**
     * Receiver for the group header's modify button. It takes no arguments, so the handler has to
     * get what it needs from its own state.
     */
    public interface OnModifyClickListener {
        void OnModify();
    }

}
