/*
 * Builds a two-wheel province and city chooser. Province and city names are read once from an XML
 * resource into static arrays, and the city wheel lists every city of every province in one flat
 * sequence. Each wheel's change listener moves the other wheel, using per-province city counts to
 * map a global city index to its province and back. On creation the wheels are filled and then
 * preselected from the stored user info for the current user name. getProvince and getCity read
 * the chosen names back through the shared static indices.
 */
package com.cynorio.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cynorio.R;
import com.cynorio.protocol.Api;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 实例化用户地址选择器
 * 
 */
@SuppressLint("HandlerLeak")
@TargetApi(11)
public class ProvinceCityPicker extends LinearLayout {
	/**
	 * Static, so every instance in the process shares one selection. The listeners write these
	 * indices and the getters read them.
	 */
	static int provinceIndex;
	static int cityIndex =1;
	private static String[] provinces;
	private static String[] citys;
	private String province;
	private String city;
	/**
	 * Holds each province's city count minus one, in XML order. Both listeners add the one back
	 * before using it.
	 */
	static int[] howMuchProvinces;// 记录每个省有多少个城市

	private NumberPicker provincePicker;
	private NumberPicker cityPicker;

	/**
	 * The pickers must be looked up before update(), because initCity dereferences both of them.
	 */
	public ProvinceCityPicker(Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.widget_province_city_picker,
				this, true);
		provincePicker = (NumberPicker) findViewById(R.id.province);
		cityPicker = (NumberPicker) this.findViewById(R.id.city);
		update();
	}

	public ProvinceCityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.widget_province_city_picker, this, true);
		provincePicker = (NumberPicker) findViewById(R.id.province);
		cityPicker = (NumberPicker) this.findViewById(R.id.city);
		update();
	}

	/**
	 * Reads the static array at the static index, so the result reflects the last wheel change
	 * made by any instance.
	 */
	public String getProvince() {
		return provinces[provinceIndex];
	}

	public String getCity() {
		return citys[cityIndex];
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
	}

	/**
	 * country() must run first, because init() reads the arrays it fills.
	 */
	public void update() {
		country();
		init();
	}

	/**
	 * These values are used only by a later initPositin(); calling update() or init() overwrites
	 * them first.
	 */
	public void setProCity(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public void init() {
		// Runs before the user info is read, because it writes default province and city values
		// that the stored ones then replace when a bundle exists.
		initCity();

		Bundle b = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
		if(null!=b){
			province = b.getString("province");
			city = b.getString("city");
		}

		initPositin();
	}

	/**
	 * 将从data获取的城市一一对应至列表中并且初始化显示在地址选择器上
	 */
	public void initPositin() {
		int i = 0;
		boolean cityFlag = false;
		boolean proFlag = false;
		boolean finalFlag = false;
		// If either name is missing, the wheels keep the static indices left from earlier use.
		if (province != null && city != null) {
			// Strips the province and city suffix characters so the stored names can equal the
			// bare names in the arrays.
			province = province.replace("省", "");
			city = city.replace("市", "");
			// A single index scans both arrays together. Whichever of the two names matches second
			// ends the loop; otherwise the loop stops once it reaches the length of the city
			// array.
			while (finalFlag == false) {
				if (i < provinces.length) {
					if (province.equals(provinces[i])) {
						provinceIndex = i;
						if (proFlag) {
							finalFlag = true;
						}
						cityFlag = true;
					} 
				}
				if (i < citys.length) {
					if (city.equals(citys[i])) {
						cityIndex = i;
						if (cityFlag) {
							finalFlag = true;
						}
						proFlag = true;
					} 
				}
				i++;
				if (i == citys.length) {
					finalFlag = true;
				}
			}
		}
		Log.d("ProvinceCity", "2获取的省份--->" + province + "获取的城市--->" + city);
		cityPicker.setValue(cityIndex);
		provincePicker.setValue(provinceIndex);
	}

	/**
	 * 初始化城市选择器
	 */
	private void initCity() {
		// 切换城市
		cityPicker.setMinValue(0);
		// The city wheel's value is a global city index across all provinces, in the order the XML
		// lists them.
		cityPicker.setMaxValue(citys.length - 1);
		cityPicker.setDisplayedValues(citys);
		cityPicker.setValue(cityIndex);
		// Defaults to the second city and, below, the first province. These apply when no user
		// info is found.
		city = cityPicker.getDisplayedValues()[1];
		cityPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						int i = 0;
						boolean flag = false;
						int temp = 0;
						cityIndex = newVal;
						// Walks cumulative province sizes. With sizes 3 and 4: newVal 3 first
						// gives temp 3, which equals newVal, so province 1 is chosen; newVal 5
						// passes temp 3, then reaches temp 7, and 5 < 7 also selects province 1.
						while (flag == false) {
							temp += howMuchProvinces[i] + 1;
							if (newVal < temp) {
								provincePicker.setValue(i);
								provinceIndex = i;
								flag = true;
							} else if (newVal == temp) {
								provincePicker.setValue(i + 1);
								provinceIndex = i + 1;
								flag = true;
							}
							if (i < 33) {
								i++;
							}
						}
					}
				});

		// 切换省份
		provincePicker.setMinValue(0);
		provincePicker.setMaxValue(provinces.length - 1);
		provincePicker.setDisplayedValues(provinces);
		provincePicker.setValue(provinceIndex);
		province = provincePicker.getDisplayedValues()[0];
		provincePicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// With sizes 3 and 4, choosing province 1 adds 2 + 3 = 5 to count.
						provinceIndex = newVal;
						int count = 0;// 计算到达此省份的城市前有几个城市
						for (int i = 0; i < newVal + 1; i++) {
							count += howMuchProvinces[i];
						}
						// Summing (size - 1) over the earlier provinces and adding newVal gives
						// the number of cities before this province, which is the index of its
						// first city. With sizes 3 and 4, province 1 gives 3.
						cityIndex = count - howMuchProvinces[newVal] + newVal;// 获取该省份的第一个城市
						cityPicker.setValue(cityIndex);
					}
				});
	}

	/**
	 * 初始化省市列表数据
	 */
	private void country() {
		// The arrays are static, so the XML is parsed only once per process; later instances reuse
		// the loaded data.
		if (provinces != null && citys != null && citys.length > 0
				&& provinces.length > 0)
			return;

		List<String> pro = new LinkedList<String>();
		List<String> cit = new LinkedList<String>();
		List<List<String>> howMuchProvince = new LinkedList<List<String>>();
		List<String> provinceCities = new LinkedList<String>();
		XmlResourceParser xml = getResources().getXml(R.xml.location);
		try {
			int event = xml.getEventType();
			while (event != XmlResourceParser.END_DOCUMENT) {
				switch (event) {
				case XmlResourceParser.START_DOCUMENT:
					break;
				case XmlResourceParser.START_TAG:
					String name = xml.getName();
					if (name.equals("State")) {
						// A new list is started at each State tag, so the City tags that follow
						// are added to that province as well as to the flat city list, in the same
						// order.
						provinceCities = new ArrayList<String>();
						pro.add(xml.getAttributeValue(null, "Name"));
					} else if (name.equals("City")) {
						String c = xml.getAttributeValue(null, "Name");
						provinceCities.add(c);
						cit.add(c);
					}
					break;
				case XmlResourceParser.END_TAG:
					String tagName = xml.getName();
					// Each province's list is appended when its State tag closes, so this list
					// lines up with pro.
					if (tagName.equals("State"))
						howMuchProvince.add(provinceCities);
				}
				event = xml.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xml.close();
		}
		provinces = pro.toArray(new String[pro.size()]);
		citys = cit.toArray(new String[cit.size()]);
		howMuchProvinces = new int[provinces.length];
		for (int j = 0; j < howMuchProvince.size(); j++) {
			List<String> c = howMuchProvince.get(j);
			// 让城市都一一对应省份的位置，这样选择时省份就会跟着变化到正确的位置
			howMuchProvinces[j] = c.size() - 1;
		}
	}
}
