/*
 * Shows two NumberPickers side by side. One lists the provinces read from the asset file, and the
 * other lists the cities of the selected province. The constructor loads the file into two
 * index-aligned lists, and the province picker's change listener reloads the city picker. Both
 * getters read the two pickers' current values as indexes into those lists, and they return ""
 * when no province was loaded.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省、市两级滚轮选择; 数据来自 assets/city.txt, 每行 "省:市,市,..."
 */
public class CityPicker extends LinearLayout {

    private static final String AREA_FILE = "city.txt";

    /**
     * provinces.get(i) and cities.get(i) always describe the same line of the file, because
     * loadAreas adds to both lists together.
     */
    private final List<String> provinces = new ArrayList<String>();
    private final List<String[]> cities = new ArrayList<String[]>();
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;

    public CityPicker(Context context) {
        this(context, null);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        loadAreas(context);
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner edit field from taking focus and
        // opening the keyboard, so values can only be chosen by scrolling.
        provincePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // A width of 0 with weight 1 splits the row into two equal halves.
        addView(provincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // With no data the pickers stay empty and no listener is set. The getters check for this
        // case before indexing.
        if (provinces.isEmpty()) {
            return;
        }
        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(provinces.size() - 1);
        provincePicker.setDisplayedValues(provinces.toArray(new String[provinces.size()]));
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(newVal);
            }
        });
        // The first province's cities are shown at the start, matching the province picker's
        // initial value of 0.
        showCities(0);
    }

    private void loadAreas(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(AREA_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // A line without a colon, or one that starts with a colon, is skipped and does not
                // shift the indexes.
                if (colon > 0) {
                    provinces.add(line.substring(0, colon));
                    // For "广东省:广州市,深圳市" this adds "广东省" and the array ["广州市", "深圳市"]. A line
                    // ending right after the colon gives an array holding one empty name.
                    cities.add(line.substring(colon + 1).split(","));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showCities(int provinceIndex) {
        String[] names = cities.get(provinceIndex);
        // 先清掉旧的显示值, 再改范围, 否则新范围可能超出旧数组
        cityPicker.setDisplayedValues(null);
        cityPicker.setMinValue(0);
        // The maximum is the last index of the array, so the picker's value is always a valid
        // index into names.
        cityPicker.setMaxValue(names.length - 1);
        cityPicker.setDisplayedValues(names);
        cityPicker.setValue(0);
    }

    /**
     * 选中的城市, 如 "广州市"; 没有数据时为 ""
     */
    public String getCitySelected() {
        if (provinces.isEmpty()) {
            return "";
        }
        // Both pickers start at 0, so their values can be used directly as indexes into the lists.
        return cities.get(provincePicker.getValue())[cityPicker.getValue()];
    }

    /**
     * 选中的省和市, 如 "广东省广州市"; 直辖市只有一次, 如 "北京市"
     */
    public String getCity_string() {
        if (provinces.isEmpty()) {
            return "";
        }
        String province = provinces.get(provincePicker.getValue());
        String city = getCitySelected();
        return province.equals(city) ? city : province + city;
    }
}
