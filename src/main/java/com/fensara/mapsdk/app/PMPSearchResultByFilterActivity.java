/*
 * Shows a list of points of interest chosen by an int array of ids from the launching intent.
 * onCreate picks the matching entries out of the full POI list held by the data manager. It stores
 * them in the activity's pois field, which the inner adapter reads for its count and rows. Tapping
 * a row opens a detail fragment over the list. If the ids extra is absent, pois stays null and the
 * list is empty.
 */
package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;
import com.zenmeria.pmpmap.PMPDataManager;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class PMPSearchResultByFilterActivity extends FragmentActivity {

    /**
     * Intent extra key for the int array of POI ids. Each id is compared against every POI's id
     * after that id is cast to int.
     */
    public static String extraPoiIds = "POI_IDS";
    public static String headerExtra = "Header";

    private ImageButton backButton;
    private TextView headerText;
    private ListView listView;

    private PoiAdapter adapter = new PoiAdapter();

    private RelativeLayout fragmentContainer;

    private List<Pois> pois;

    /**
     * The detail fragment is added, not replaced, so it sits over the list inside
     * fragment_container. Because it is on the back stack, pressing back pops it instead of
     * finishing the activity.
     */
    private void showPoiDetail(Pois poi) {
        PMPPOIDetailFragment detailFragment = new PMPPOIDetailFragment();

        Bundle args = new Bundle();
        args.putString("PMP_POI_ID", poi.getExternalId());
        detailFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, detailFragment)
                .addToBackStack("").commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pmp_search_result_by_filter);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        headerText = (TextView) findViewById(R.id.tv_header);
        listView = (ListView) findViewById(R.id.listview);

        fragmentContainer = (RelativeLayout) findViewById(R.id.fragment_container);

        int[] poiIds = getIntent().getIntArrayExtra(extraPoiIds);
        PMPDataManager cmsManager = PMPDataManager.getInstance(this);
        // With no ids, pois is left null and the adapter's getCount returns 0.
        if (poiIds == null) {
            Log.d("", "Empty POI Ids");
        } else {
            List<Pois> result = new ArrayList<>();
            List<Pois> allPois = cmsManager.getResponseData().getPois();
            // The result follows the order of allPois, not the order of poiIds. For example, ids
            // {7, 3} against POIs ordered 3, 5, 7 yield 3, 7. The inner break stops at the first
            // matching id, so a repeated id cannot add the same POI twice.
            for (Pois poi : allPois) {
                for (int poiId : poiIds) {
                    if ((int) poi.getId() == poiId) {
                        result.add(poi);
                        break;
                    }
                }
            }

            pois = result;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerText.setText(getIntent().getStringExtra(headerExtra));

        // The adapter is attached only after pois is assigned, so its first getCount already sees
        // the filtered list.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list position is used directly as the index into pois.
                showPoiDetail(adapter.getPoi(position));
            }
        });
    }

    private class PoiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No POI ids were passed in the intent
            if (pois == null) {
                return 0;
            }
            return pois.size();
        }

        @Override
        public Object getItem(int i) {
            return getPoi(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View relatedView, ViewGroup viewGroup) {
            View holder;
            // Recycled rows are reused; a new row is inflated only when no view is passed in.
            if (relatedView == null) {
                LayoutInflater inflater = LayoutInflater.from(PMPSearchResultByFilterActivity.this);
                holder = inflater.inflate(R.layout.pmp_cell_poi, null);
            } else {
                holder = relatedView;
            }

            Pois poi = getPoi(i);

            ((TextView) holder.findViewById(R.id.tv_name)).setText(MapUtils.getLocalizedText(poi.getName()));
            ((TextView) holder.findViewById(R.id.tv_address)).setText(MapUtils.buildPoiAddress(getApplicationContext(), poi));

            ImageView iconImageView = (ImageView) holder.findViewById(R.id.iv_icon);
            Log.d("Search", "IMG URL: " + poi.getImage() + "[" + i + "]");
            // Clearing the icon first stops a reused row from showing the previous POI's image
            // before the new one is loaded.
            iconImageView.setImageDrawable(null);
            MapUtils.loadImage(iconImageView, poi.getImage());

            return holder;
        }

        /**
         * Positions come from the list within getCount, so pois is non-null whenever this is
         * called.
         */
        public Pois getPoi(int i) {
            return pois.get(i);
        }
    }

}
