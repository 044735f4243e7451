/*
 * Shows search results from one of three lists chosen by currentType: 1 for countries, 2 for
 * cities and 3 for view spots. Short result lists are padded with blank rows so the list always
 * shows at least four rows. The Filter ignores the typed constraint: it republishes whichever list
 * currentType selects and refreshes the view, so the caller sets the lists and the type and then
 * calls filter.
 */
package com.privilia.youji.yoki.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.model.CityVo;
import com.privilia.youji.yoki.model.CountryVo;
import com.privilia.youji.yoki.model.ViewSpotVo;
import com.privilia.youji.yoki.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter implements Filterable {

	private int selectItem;
	private List<CountryVo> mCountryList;
	private List<CityVo> mCityList;
	private List<ViewSpotVo> mViewSpotList;
	private Context mContext;
	private LayoutInflater inflater = null;
	private MyFilter mFilter;
	private int currentType;

	public SearchResultAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public List<CountryVo> getCountryList() {
		return mCountryList;
	}

	public void setCountryList(List<CountryVo> mCountryList) {
		this.mCountryList = mCountryList;
	}

	public List<CityVo> getCityList() {
		return mCityList;
	}

	public void setCityList(List<CityVo> mCityList) {
		this.mCityList = mCityList;
	}

	public List<ViewSpotVo> getViewSpotList() {
		return mViewSpotList;
	}

	public void setViewSpotList(List<ViewSpotVo> mViewSpotList) {
		this.mViewSpotList = mViewSpotList;
	}

	public int getCurrentType() {
		return currentType;
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Any non-null list is padded to four rows, so 2 cities give a count of 4 with positions 2
		// and 3 blank. Any other currentType gives 0.
		if (currentType == 1) {
			if (ListUtils.isNotNull(mCountryList)) {
				count = mCountryList.size() >= 4 ? mCountryList.size() : 4;
			} else {
				count = 0;
			}
		} else if (currentType == 2) {
			if (ListUtils.isNotNull(mCityList)) {
				count = mCityList.size() >= 4 ? mCityList.size() : 4;
			} else {
				count = 0;
			}
		} else if (currentType == 3) {
			if (ListUtils.isNotNull(mViewSpotList)) {
				count = mViewSpotList.size() >= 4 ? mViewSpotList.size() : 4;
			} else {
				count = 0;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;

		if (currentType == 1) {
			if (mCountryList.size() >= position + 1) {
				object = mCountryList.get(position);
			}
		} else if (currentType == 2) {
			if (mCityList.size() >= position + 1) {
				object = mCityList.get(position);
			}
		} else if (currentType == 3) {
			if (mViewSpotList.size() >= position + 1) {
				object = mViewSpotList.get(position);
			}
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ResultHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_global_result_item, null);
			holder = new ResultHolder();
			holder.mResultText = (TextView) convertView.findViewById(R.id.search_result_textview);

			convertView.setTag(holder);
		} else {
			holder = (ResultHolder) convertView.getTag();
		}

		// Padding positions clear the text and return early, so a recycled row does not show an
		// old result. A type outside 1 to 3 shows an empty string.
		String resultText = "";
		if (currentType == 1) {
			if (mCountryList.size() >= position + 1) {
				resultText = mCountryList.get(position).getCountryName();
			} else {
				holder.mResultText.setText("");
				return convertView;
			}
		} else if (currentType == 2) {
			if (mCityList.size() >= position + 1) {
				resultText = mCityList.get(position).getCityName();
			} else {
				holder.mResultText.setText("");
				return convertView;
			}
		} else if (currentType == 3) {
			if (mViewSpotList.size() >= position + 1) {
				// A view spot is shown as the city name, a space, then the spot name.
				resultText = mViewSpotList.get(position).getCityName() + " " + mViewSpotList.get(position).getViewSpotName();
			} else {
				holder.mResultText.setText("");
				return convertView;
			}
		}
		holder.mResultText.setText(resultText);
		return convertView;
	}

	class ResultHolder {

		TextView mResultText;
	}

	@Override
	public Filter getFilter() {
		// The filter is created lazily once and reused for every later call.
		if (mFilter == null) {
			mFilter = new MyFilter();
		}
		return mFilter;
	}

	private class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (currentType == 1) {
				if (mCountryList == null) {
					mCountryList = new ArrayList<CountryVo>();
				}

				results.values = mCountryList;
				results.count = mCountryList.size();
			} else if (currentType == 2) {

				if (mCityList == null) {
					mCityList = new ArrayList<CityVo>();
				}

				results.values = mCityList;
				results.count = mCityList.size();
			} else if (currentType == 3) {

				if (mViewSpotList == null) {
					mViewSpotList = new ArrayList<ViewSpotVo>();
				}

				results.values = mViewSpotList;
				results.count = mViewSpotList.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Results are delivered on the UI thread. An unknown type leaves the count at 0, which
			// invalidates the view.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}
	}

}
