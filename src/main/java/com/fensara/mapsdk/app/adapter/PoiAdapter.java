/*
 * Builds the list behind a RecyclerView of POIs, each wrapped with a travel duration, followed by
 * one footer row. The constructor matches each given POI by id against the wrappers from
 * PMPPOIByDuration.getAll(), adding it through addDurationPOI with the found duration or
 * Float.MAX_VALUE. When there is no indoor location, every duration is then overwritten with
 * Float.MAX_VALUE. Positions below the POI count bind POI rows, and the position equal to the
 * count is the footer, whose height comes from footerHeight. Each POI row shows the POI's own
 * image or, failing that, an icon from one of its categories or its brand's first category.
 */
package com.fensara.mapsdk.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.view.POIGroupItemView;
import com.fensara.mapsdk.cms.PMPPOIByDuration;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <B>描述：</B>搜索 選擇 POI 的列表<BR>
 */
public class PoiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Wrapped POIs in the order addDurationPOI leaves them; getPois returns this same list.
     */
    private List<PMPPOIByDuration> pois = new ArrayList<>();
    private PoiClickListener poiClickListener;
    /**
     * Read only when the footer view is created, so it must be set before the footer row is first
     * created for the new height to apply.
     */
    public int footerHeight = 0;

    public PoiAdapter(List<Pois> pois) {
        List<PMPPOIByDuration> poiByDurations = PMPPOIByDuration.getAll();
        Maps defaultFloor = null;
        if (CoreEngine.getInstance().getIndoorLocation() == null) {
            for (int i = 0; i < PMPDataManager.getInstance(null).getResponseData().getMaps().size(); i++) {
                if (PMPDataManager.getInstance(null).getResponseData().getMaps().get(i).getDefaultProperty()) {
                    defaultFloor = PMPDataManager.getInstance(null).getResponseData().getMaps().get(i);
                    break;
                }
            }

        }
        if (CoreEngine.getInstance().getIndoorLocation() != null) {
            poiByDurations = PMPPOIByDuration.getAll();
        }
        // First matching id wins; for example POI 5 with a cached entry of 120 is wrapped with
        // 120, while POI 9 with no entry gets Float.MAX_VALUE.
        for (Pois poi : pois) {
            boolean added = false;
            for (PMPPOIByDuration poiByDuration : poiByDurations) {
                if (poiByDuration.poi.getId() == poi.getId()) {
                    PMPPOIByDuration.addDurationPOI(new PMPPOIByDuration(poi, poiByDuration.duration), this.pois);
                    added = true;
                    break;
                }
            }
            if (!added) {
                PMPPOIByDuration.addDurationPOI(new PMPPOIByDuration(poi, Float.MAX_VALUE), this.pois);
            }
        }
        // Without an indoor location any durations copied from the cache are discarded, so every
        // row shows the MAX_VALUE duration.
        if (CoreEngine.getInstance().getIndoorLocation() == null) {
            for (PMPPOIByDuration poi : this.pois) {
                poi.duration = Float.MAX_VALUE;
            }
        }
    }

    public int getPoiCount() {
        if (this.pois != null) {
            return this.pois.size();
        } else {
            return 0;
        }
    }

    public void setPoiClickListener(PoiClickListener listener) {
        this.poiClickListener = listener;
    }

    public List<PMPPOIByDuration> getPois() {
        return this.pois;
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer; three POIs give four items with the footer at
        // position 3.
        if (this.pois != null) {
            return this.pois.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is type 1; every other position gets the default type from the superclass,
        // which creates a POI row.
        if (position == this.pois.size()) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are left alone; an exception while binding is printed and the row keeps
        // whatever it showed before.
        try {
            if (holder instanceof PoiViewHolder) {
                PMPPOIByDuration poi = this.pois.get(position);
                ((PoiViewHolder) holder).bind(poi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View theView;
        if (viewType == 1) {
            theView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pmp_cell_poi_footer, parent, false);
            // The footer height is fixed at creation from footerHeight, with full parent width.
            theView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.footerHeight));
            return new FooterViewHolder(theView);
        } else {
            theView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pmp_cell_poi_group, parent, false);
            return new PoiViewHolder(parent.getContext(), theView);
        }
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder {

        private PMPPOIByDuration poiDuration;
        private POIGroupItemView groupView;
        private Context context;

        public PoiViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.groupView = (POIGroupItemView) itemView;
            // One listener per holder; it reports the POI from the most recent bind, so a recycled
            // holder reports its current item.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PoiAdapter.this.poiClickListener != null) {
                        PoiAdapter.this.poiClickListener.onPoiClicked(PoiViewHolder.this.poiDuration.poi);
                    }
                }
            });
        }

        public void bind(PMPPOIByDuration poiDuration) {
            this.poiDuration = poiDuration;
            // Cleared first so a recycled row does not keep the previous POI's image when no image
            // or category is found below.
            groupView.setImageURL(null);
            if (this.poiDuration.poi.getImage() != null && this.poiDuration.poi.getImage().length() > 0) {
                groupView.setImageURL(this.poiDuration.poi.getImage());
                groupView.setThumbPadding(0, 0, 0, 0);
            } else {
                PoiCategories category = null;
                if (this.poiDuration.poi.getPoiCategoryIds() != null && this.poiDuration.poi.getPoiCategoryIds().size() != 0) {
                    int categoryId;
                    // More than two category ids picks the first, otherwise the last: [3, 7, 9]
                    // gives 3, [3, 7] gives 7 and [4] gives 4.
                    if (this.poiDuration.poi.getPoiCategoryIds().size() > 2) {
                        categoryId = (int) this.poiDuration.poi.getPoiCategoryIds().get(0);
                    } else {
                        categoryId = (int) this.poiDuration.poi.getPoiCategoryIds().get(this.poiDuration.poi.getPoiCategoryIds().size() - 1);
                    }
                    category = PMPDataManager.getInstance(null).getResponseData().getPoiCategoryMap().get(categoryId);
                }
                // Brand fallback runs only when no category was resolved and the brand id is
                // non-zero, and it uses the brand's first category id.
                if (category == null && this.poiDuration.poi.getBrandId() != 0) {
                    Brands brand = PMPDataManager.getInstance(null).getResponseData().getBrandMap().get((int) this.poiDuration.poi.getBrandId());
                    if (brand != null && brand.getPoiCategoryIds() != null && brand.getPoiCategoryIds().size() != 0) {
                        int categoryId = (int) brand.getPoiCategoryIds().get(0);
                        category = PMPDataManager.getInstance(null).getResponseData().getPoiCategoryMap().get(categoryId);
                    }
                }
                if (category != null) {
                    String imgUrl = category.getImage();
                    groupView.setImageURL(imgUrl);
                    // 20 dp converted to pixels, for example 40 px per side at density 2; category
                    // icons get this padding while POI images get none.
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
                    groupView.setThumbPadding(padding, padding, padding, padding);
                }
            }
            groupView.setDuration(this.context, poiDuration.duration);
            groupView.setPOIName(MapUtils.getLocalizedText(this.poiDuration.poi.getName()));
            groupView.setAddress(MapUtils.buildPoiAddress(context, this.poiDuration.poi));
            // The remark is shown only when its localized text is non-empty; null or empty text
            // hides it.
            if (this.poiDuration.poi.getRemark() != null) {
                String description = MapUtils.getLocalizedText(this.poiDuration.poi.getRemark());
                if (description.compareTo("") != 0) {
                    groupView.setRemark(description);
                    groupView.setShowRemark(true);
                } else {
                    groupView.setShowRemark(false);
                }
            } else {
                groupView.setShowRemark(false);
            }

        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }


    public static interface PoiClickListener {
        public void onPoiClicked(Pois poi);
    }
}
