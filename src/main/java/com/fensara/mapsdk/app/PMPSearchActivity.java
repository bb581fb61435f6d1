/*
 * Lets the user pick a POI from the data loaded by PMPDataManager, either by typing part of its
 * name or by choosing a category, and returns the chosen POI id to the caller. onCreate indexes
 * POIs by category id and shows the category list. Typing swaps the list to POIs whose names
 * match, and clearing the text swaps it back and shows recent searches again. A category tap sends
 * that category's POI ids to PMPSearchResultByFilterActivity, and its result is passed on
 * unchanged. Recent search terms live in a private file that is rewritten on each typed selection
 * and reloaded in onResume.
 */
package com.fensara.mapsdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmapsdk.R;
import com.zenmeria.pmpmap.PMPDataManager;
import com.fensara.mapsdk.cms.model.Name;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.utils.MapUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Search screen listing POI categories, POIs matching the typed text and recent searches.
 */
public class PMPSearchActivity extends Activity {

	/**
	 * Request code for the category result screen. onActivityResult forwards any result without
	 * checking it.
	 */
	public static int REQUEST_CODE_SEARCH = 111;
	/**
	 * Key of the result extra. selectPoi stores one int POI id under it.
	 */
	public static String EXTRA_POI_IDS = "POI_IDS";

	private EditText searchEditText;
	private ImageButton closeButton;

	private ListView resultListView;
	private List<PoiCategories> poiCategories;
	/**
	 * Built once in onCreate. A POI with several category ids appears in the list of each one.
	 */
	private Map<Integer, List<Pois>> poisByCategoryId;
	/**
	 * Replaced on every non-empty text change and read only by PoiAdapter.
	 */
	private List<Pois> filteredPois;
	private LinearLayout recentSearchHolder;
	/**
	 * Newest term first. onResume replaces it with the list stored in the file.
	 */
	private Vector<String> recentSearches;

	private CategoryAdapter categoryAdapter = new CategoryAdapter();
	private PoiAdapter poiAdapter = new PoiAdapter();
	private String recentSearchFileName = "RecentSearch.bin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pmp_search_activity);

		searchEditText = (EditText) findViewById(R.id.edit_search);
		closeButton = (ImageButton) findViewById(R.id.btn_close);
		resultListView = (ListView) findViewById(R.id.listview);
		recentSearchHolder = (LinearLayout) findViewById(R.id.recent_search_holder);

		final PMPDataManager cmsManager = PMPDataManager.getInstance(this);
		poisByCategoryId = new HashMap<>();
		// Without loaded response data, no category is indexed, no adapter or item listener is
		// set, and the text search finds nothing.
		if (cmsManager.getResponseData() != null) {
			poiCategories = cmsManager.getResponseData().getPoiCategories();
			for (Pois fPoi : cmsManager.getResponseData().getPois()) {
				// For example, a POI with category ids [3, 7] is added to both the list under 3
				// and the list under 7.
				for (int fCatId : fPoi.getPoiCategoryIds()) {
					List<Pois> fList = poisByCategoryId.get(fCatId);
					if (fList == null) {
						fList = new ArrayList<>();
						poisByCategoryId.put(fCatId, fList);
					}
					fList.add(fPoi);
				}
			}
			resultListView.setAdapter(categoryAdapter);
			//listView点击时触发
			resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// One listener serves both lists. The adapter attached at the moment of the
					// tap decides whether the row is a category or a POI.
					if (parent.getAdapter() == categoryAdapter) {
						startFilterByCategory(categoryAdapter.getCategory(position));
					} else if (parent.getAdapter() == poiAdapter) {
						selectPoi(poiAdapter.getPoi(position));
					}
				}
			});
		}

		//搜索框文本变化时触发
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the text brings back the category list and the recent-search row.
				if (s.length() == 0) {
					resultListView.setAdapter(categoryAdapter);
					recentSearchHolder.setVisibility(View.VISIBLE);
				} else {
					recentSearchHolder.setVisibility(View.GONE);
					List<Pois> ff = new ArrayList<>();
					if (cmsManager.getResponseData() != null) {
						for (Pois fPoi : cmsManager.getResponseData().getPois()) {
							for (Name fName : fPoi.getName()) {
								// Case-insensitive substring test over every name of the POI. The
								// break stops at the first matching name, so each POI is added at
								// most once. For example, typing "caf" matches a POI named "Cafe".
								if (fName.getContent().toLowerCase().contains(s.toString().toLowerCase())) {
									ff.add(fPoi);
									break;
								}
							}
						}
					}
					filteredPois = ff;
					resultListView.setAdapter(poiAdapter);
					poiAdapter.notifyDataSetInvalidated();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//取消键监听器
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recentSearches = new Vector<>();
	}

	private void startFilterByCategory(PoiCategories cat) {
		// A category with no indexed POIs still opens the result screen, with an empty id array.
		List<Pois> p = poisByCategoryId.get((int) cat.getId());
		if (p == null) {
			p = new ArrayList<>();
		}
		int[] poiIds = new int[p.size()];
		int pos = 0;
		for (Pois pois : p) {
			poiIds[pos] = (int) pois.getId();
			pos++;
		}
		Intent intent = new Intent(this, PMPSearchResultByFilterActivity.class);
		intent.putExtra(PMPSearchResultByFilterActivity.extraPoiIds, poiIds);
		intent.putExtra(PMPSearchResultByFilterActivity.headerExtra, MapUtils.getLocalizedText(cat.getName()));
		startActivityForResult(intent, REQUEST_CODE_SEARCH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data leaves this screen open. Returned data is passed back to this
		// activity's caller together with its result code.
		if (data != null) {
			setResult(resultCode, data);
			finish();
		}
	}

	private void selectPoi(Pois poi) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_POI_IDS, (int) poi.getId());
		setResult(RESULT_OK, intent);
		finish();
		// Only typed searches are recorded. An existing copy of the term is removed first, so the
		// term moves to the front rather than appearing twice.
		if (searchEditText.length() != 0) {
			String nName = searchEditText.getText().toString();
			if (recentSearches.contains(nName)) {
				recentSearches.remove(nName);
			}
			recentSearches.insertElementAt(nName, 0);
			// Drops the oldest entries from the end until the list fits the configured limit. For
			// example, with a limit of 3 and four entries, the fourth is removed.
			while (recentSearches.size() > PMPDataManager.getInstance(this).getResponseData().getMapNumRecentSearch()) {
				/*
				 * Trim down recent searches
				 */
				recentSearches.remove(recentSearches.size() - 1);
			}
			FileOutputStream out = null;
			ObjectOutputStream objectOut = null;
			try {
				// MODE_PRIVATE replaces the file's contents, so after a successful write the file
				// holds the whole current list.
				out = openFileOutput(recentSearchFileName, MODE_PRIVATE);
				objectOut = new ObjectOutputStream(out);
				objectOut.writeObject(recentSearches);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (objectOut != null) {
					try {
						objectOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FileInputStream in = null;
		ObjectInputStream objectIn = null;
		try {
			in = openFileInput(recentSearchFileName);
			objectIn = new ObjectInputStream(in);
			// Any failure, including the file not existing before the first save, is caught and
			// leaves recentSearches unchanged.
			recentSearches = (Vector<String>) objectIn.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The rows are rebuilt on each resume so that the holder matches the list just loaded.
		recentSearchHolder.removeAllViews();
		if (recentSearches == null || recentSearches.size() == 0)
			return;
		for (final String s : recentSearches) {
			View view = LayoutInflater.from(this).inflate(R.layout.pmp_cell_search,
					null);
			TextView nameView = (TextView) view.findViewById(R.id.tv_name);
			nameView.setText(s);
			ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
			iconView.setImageResource(R.drawable.search_icon_history);
			recentSearchHolder.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting the text triggers the text watcher, which runs the name search for
					// that term.
					searchEditText.setText(s);
				}
			});
		}
	}

	private class CategoryAdapter extends BaseAdapter {
		//类别适配器，返回被指定位置的类别
		public PoiCategories getCategory(int position) {
			return poiCategories.get(position);
		}

		public CategoryAdapter() {
		}
        //返回poiCategories的大小
		@Override
		public int getCount() {
			// Returns 0 when no data was loaded, so the list shows no categories.
			return poiCategories == null ? 0 : poiCategories.size();
		}

		@Override
		//返回对应position的值
		public Object getItem(int position) {
			return getCategory(position);
		}

		@Override
		//返回对应position的值的id
		public long getItemId(int position) {
			return position;
		}

		@Override
		//返回视图
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only gets its text and icon rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(PMPSearchActivity.this).inflate(R.layout.pmp_cell_poi_cat,
						null);
			}
			PoiCategories category = getCategory(position);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
			nameView.setText(MapUtils.getLocalizedText(category.getName()));
			ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			MapUtils.loadImage(iconView, category.getImage());
			return convertView;
		}
	}

	private class PoiAdapter extends BaseAdapter {

		public Pois getPoi(int position) {
			return filteredPois.get(position);
		}

		@Override
		public int getCount() {
			return filteredPois.size();
		}

		@Override
		public Object getItem(int position) {
			return getPoi(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PMPSearchActivity.this).inflate(R.layout.pmp_cell_search,
							null);
			}
			Pois poi = getPoi(position);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
			//TextView的内容
			String ContentTextTemp = MapUtils.getLocalizedText(poi.getName()).toLowerCase();
			//Edittext查询内容
			String nameViewTemp = searchEditText.getText().toString().toLowerCase();
			SpannableString spannableString = new SpannableString(MapUtils.getLocalizedText(poi.getName()));
			// Looks up the typed text in lowercased copies and colours its first occurrence in the
			// displayed name. For example, typing "caf" in "Blue Cafe" gives a span from 5 to 8.
			int searchTxtLocation = ContentTextTemp.indexOf(nameViewTemp);
			// The match may have come from a name in another language, so the localized name may
			// not contain the text. In that case no span is added.
			if (searchTxtLocation != -1) {
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.nav_arrived_notcoverd_view_color));
				spannableString.setSpan(foregroundColorSpan, searchTxtLocation, searchTxtLocation + nameViewTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			nameView.setText(spannableString);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			List<PoiCategories> pc = PMPDataManager.getInstance(PMPSearchActivity.this).getResponseData().getPoiCategories();
			// The icon comes from the category matching the POI's first category id. With no
			// category ids or no matching category, the row keeps its current image.
			for (PoiCategories category : pc) {
				if (poi.getPoiCategoryIds().size() > 0 && (int) category.getId() == poi.getPoiCategoryIds().get(0)) {
					MapUtils.loadImage(iconView, category.getImage());
					break;
				}
			}
			return convertView;
		}
	}
}
