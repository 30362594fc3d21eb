/*
 * Turns merchant-type JSON into MerType lists, pulls a digit run of a given length out of text,
 * and stores PubADVInfo lists in preferences as JSON under a caller's tag. setDataList and
 * getDataList are a pair: one serializes with Gson and saves, the other reads the same tag back
 * and deserializes. getMerType walks the outer structure with org.json and hands each nested array
 * to Gson.
 */
package com.albeza.albeza_shop.utils;

import android.text.TextUtils;
import android.util.Log;

import com.albeza.albeza_shop.model.MerType;
import com.albeza.albeza_shop.model.PubADVInfo;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Replaced with a new list at the start of each getMerType call, which fills and returns it.
     */
    private static List<MerType> merTypeList = new ArrayList<>();

    /**
     * Keeps the last run of digits and dots whose length equals length, or "" if there is none.
     * Dots count toward the length, so for "pin 12.4 or 5678" and length 4 both runs qualify and
     * the result is "5678".
     */
    public static String getDynamicPassword(String str, int length) {
        Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+"); //数字
        Matcher m = continuousNumberPattern.matcher(str);
        String dynamicPassword = "";
        while (m.find()) {
            if (m.group().length() == length) {
                dynamicPassword = m.group();
            }
        }
        return dynamicPassword;
    }

    /**
     * Expects {"body":[{"sys_value","sys_name","array":[...]}]}. A JSONException ends parsing and
     * returns the entries added before it, so a bad third element yields a list of two.
     */
    public static List<MerType> getMerType(String json) {
        merTypeList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("body");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                MerType merType = new MerType(object.getString("sys_value"), object.getString("sys_name"));
                JSONArray jsonArray1 = object.getJSONArray("array");
                TypeToken<List<MerType.InduType>> tt = new TypeToken<List<MerType.InduType>>() {
                };
                List<MerType.InduType> list = new Gson().fromJson(jsonArray1.toString(), tt.getType());
                merType.setSysValue(list);
                merTypeList.add(merType);
                Log.d("JsonUtils", "list.size(): " + list.size());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return merTypeList;
    }


    /**
     * A null or empty list writes nothing, which leaves any earlier value under tag in place.
     */
    public static void setDataList(String tag, List<PubADVInfo> datalist) {
        if (null == datalist || datalist.size() <= 0)
            return;
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        PreferenceUtils.saveParam(tag, strJson);
    }

    /**
     * Returns an empty list when nothing is stored under tag; otherwise the stored JSON is parsed
     * back with Gson.
     */
    public static List<PubADVInfo> getDataList(String tag) {
        List<PubADVInfo> datalist = new ArrayList<>();
        String strJson = PreferenceUtils.getStringParam(tag, "");
        if (TextUtils.isEmpty(strJson)) {
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<List<PubADVInfo>>() {
        }.getType());
        return datalist;
    }
}
