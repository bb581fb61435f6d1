/*
 * Shows the facilities-and-services list. onCreateView sets up a ListView backed by the inner
 * adapter, shows the loading dialog and logs an analytics event. onResume asks the CMS
 * "getInformation" endpoint for the "facilities_and_services" section in the current language, and
 * the callback closes the dialog and hands a usable body to the adapter. The adapter reports row
 * taps back to this fragment through OnFacilitiesListener, which then opens FacilitiesListFragment
 * for the tapped item.
 */
package com.dordetia.myflight.Facilities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.Facilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacilitiesFragment extends _AbstractFragment implements OnFacilitiesListener {

    private ListView mListView;
    private FacilitiesAdapter mFacilitiesAdapter;

    /**
     * Toolbar style id handed to the base fragment.
     */
    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FACL_SERV;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facilities, container, false);

        mListView = (ListView) view.findViewById(R.id.listview);
        mFacilitiesAdapter = new FacilitiesAdapter(getActivity());
        mFacilitiesAdapter.setOnFacilitiesListener(this);
        mListView.setAdapter(mFacilitiesAdapter);

        // The cast and call sit in a try so that a null activity or a host that is not
        // MainActivity skips the dialog instead of crashing.
        try {
            ((MainActivity) getActivity()).showLoadingDialog();
        } catch (Exception e) {
        }

        //Log the Flurry Event
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FAC_LIST);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an activity there is no context for the language lookup, so no request is made.
        if (getActivity() == null) {
            return;
        }
        // The request runs on every resume, so coming back to this screen refetches and replaces
        // the adapter's data.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // The URL is the CMS base domain plus "api/getInformation"; the second argument names the
        // section and the third is the language that LocaleManger returns for this activity with 0
        // as its second argument.
        Call<Facilities> call = apiService.GET_FACILITIES(Environment.DOMAIN_API_CMS() + "api/getInformation", "facilities_and_services", LocaleManger.getCurrentLanguage(getActivity(), 0));

        call.enqueue(new Callback<Facilities>() {
            @Override
            public void onResponse(Call<Facilities> call, Response<Facilities> response) {
                // The dialog is closed before the body is checked, so it also goes away on an
                // empty or error response.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                }
                Facilities facilities = response.body();
                // A null body or a missing result leaves the list as it was; only a response with
                // a result replaces the data and makes the list visible.
                if (facilities != null && facilities.result != null) {
                    mFacilitiesAdapter.setFacilities(facilities);
                    mFacilitiesAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Facilities> call, Throwable t) {
                // On failure only the dialog is closed; the list keeps any earlier data or stays
                // empty.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * position is the adapter row index and contents is that row's item; newInstance stores both
     * as arguments for the detail fragment.
     */
    @Override
    public void onServiceClick(int position, Facilities.Contents contents) {
        if (getActivity() != null) {
            //Log the Flurry Event
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FAC_LIST_ACTION);

            ((MainActivity) getActivity()).addFragment(FacilitiesListFragment.newInstance(position, contents));
        }

    }

    /**
     * Serves rows straight from result.contents of the last Facilities set, so new data shows only
     * after setFacilities is followed by notifyDataSetChanged.
     */
    public class FacilitiesAdapter extends BaseAdapter {

        private Context mContext;
        private Facilities mFacilities;
        private OnFacilitiesListener mOnFacilitiesListener;

        public FacilitiesAdapter(Context context) {
            mContext = context;
        }

        public void setFacilities(Facilities facilities) {
            mFacilities = facilities;
        }

        public void setOnFacilitiesListener(OnFacilitiesListener onFacilitiesListener) {
            mOnFacilitiesListener = onFacilitiesListener;
        }

        @Override
        public int getCount() {
            // The count stays 0 until a response with a result arrives, which keeps getView from
            // running while mFacilities is still null.
            if (mFacilities != null && mFacilities.result != null) {
                return mFacilities.result.contents.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mFacilities != null && mFacilities.result != null) {
                return mFacilities.result.contents.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getView is reached only after getCount returned a non-zero count, so mFacilities and
            // its result are set here.
            final Facilities.Contents contents = mFacilities.result.contents.get(position);
            if (convertView == null) {
                // Rows are recycled: a new row is inflated only when the list offers none to
                // reuse.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_facilities, null);
            }
            FrameLayout container = (FrameLayout) convertView.findViewById(R.id.container);
            ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
            CustomTextView title = (CustomTextView) convertView.findViewById(R.id.title);

            Glide.with(mContext).load(contents.image)

                    .into(cover);
            title.setText(contents.title);

            //User Click Action
            container.setTag(Integer.valueOf(position));
            // The listener is replaced on every bind, so a recycled row reports its current
            // position from the tag and the contents captured for this bind.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, taps are ignored.
                    if (mOnFacilitiesListener != null) {
                        mOnFacilitiesListener.onServiceClick((Integer) view.getTag(), contents);
                    }
                }
            });


            return convertView;
        }
    }

    /**
     * Same bottom bar index as the facilities detail screen.
     */
    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

}
