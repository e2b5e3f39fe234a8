/*
 * Lets the user pick a province and a city. The area list is fetched once and cached in areas. A
 * two-step dialog then writes "province city" into a TextView and into location. selectlocation
 * and getareas call each other, so the first pick fetches the list and then opens the dialog.
 */
package com.zennelio.miya.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zennelio.miya.activity.group.CityDialog;
import com.zennelio.miya.bean.Area;
import com.zennelio.miya.bean.Areaschild;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 地区选择：先取省市列表，选中的"省 市"写入文本框和location；经纬度由定位结果填入
 */
public class LocationDialog {

	// 选中的地区
	public String location;

	public Double latitude;

	public Double longitude;

	private Activity activity;

	/**
	 * Empty until the first successful fetch; selectlocation fetches while it is empty.
	 */
	private List<Area> areas = new ArrayList<Area>();

	public LocationDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 取省市列表；text不为空时，取到后为它打开选择框
	 */
	public void getareas(final TextView text) {
		String url = ServerConfig.BASE_URL + "front/area/list.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(activity, url) {

			@Override
			protected void initParams(Map<String, Object> params) {
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				List<Area> list = JsonMapper.listFromJson(result, Area.class);
				// A missing or empty list is not cached, so the next selectlocation fetches again.
				if (list == null || list.isEmpty()) {
					return false;
				}
				areas = list;
				if (text != null) {
					// Calls selectlocation again with areas now filled, so the two methods stop
					// calling each other here.
					selectlocation(text);
				}
				return true;
			}

			@Override
			protected void processFailed(boolean isOffline) {
				// A null text means a silent prefetch, so no toast is shown.
				if (text != null) {
					toastNoNet();
				}
			}
		}, false);
	}

	/**
	 * 弹出省、市选择框，确定后把"省 市"写入text
	 */
	public void selectlocation(final TextView text) {
		if (areas.isEmpty()) {
			getareas(text);
			return;
		}
		new com.zennelio.miya.activity.group.LocationDialog(activity) {
			Area province;

			{
				// Only the province and the city are used here.
				tv_district.setVisibility(View.GONE);
			}

			@Override
			public void setconfirm() {
				// Confirm does nothing until both a province and a city have been chosen.
				if (province != null && tv_city.getText().length() > 0) {
					location = getCity();
					text.setText(location);
				}
			}

			@Override
			public void setcancle() {
			}

			@Override
			public void setprovince() {
				final ArrayList<Areaschild> names = new ArrayList<Areaschild>();
				for (Area area : areas) {
					Areaschild item = new Areaschild();
					item.id = area.id;
					item.name = area.name;
					names.add(item);
				}
				new CityDialog(activity, names) {
					@Override
					public void setitemclick(int position) {
						province = areas.get(position);
						setprovincet(province.name);
						// Changing the province clears the city, so a city from the old province
						// cannot be kept.
						setcityt("");
					}
				}.showDialog();
			}

			@Override
			public void setcity() {
				// No city list is offered until a province that has children is chosen.
				if (province == null || province.childs == null) {
					return;
				}
				final ArrayList<Areaschild> cities = new ArrayList<Areaschild>(Arrays.asList(province.childs));
				new CityDialog(activity, cities) {
					@Override
					public void setitemclick(int position) {
						setcityt(cities.get(position).name);
					}
				}.showDialog();
			}

			@Override
			public void setdistrict() {
			}
		}.showDialog();
	}
}
