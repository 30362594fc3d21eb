/*
 * Stores the merchant-application draft and its item lists in one private SharedPreferences file,
 * using Gson to turn each object into a JSON string. A list is flattened into a count entry plus
 * one entry per index, and getList rebuilds it from that count. saveList, getList and removeList
 * must be given the same key. Every write goes through commit, so it finishes on the calling
 * thread before the method returns.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.IntoInfo;
import com.albeza.albeza_shop.model.PhotoInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 进件流程的本地保存: 资料草稿(intoInfo)、资料项列表(ariList 等)、上次刷卡的卡号
 */
public class SPUtils {

    private static final String SP_NAME = "into_info";
    private static final String KEY_INTO_INFO = "intoInfo";
    private static final String SIZE_SUFFIX = "_size";

    /**
     * Each call looks the preferences up again through the application instance, so these helpers
     * work without a caller-supplied Context.
     */
    private static SharedPreferences getSP() {
        return MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveIntoInfo(IntoInfo intoInfo) {
        // Passing null stores the JSON text "null", which getIntoInfo reads back as null.
        getSP().edit().putString(KEY_INTO_INFO, new Gson().toJson(intoInfo)).commit();
    }

    /**
     * @return 保存的资料草稿, 没有时为 null
     */
    public static IntoInfo getIntoInfo() {
        String json = getSP().getString(KEY_INTO_INFO, null);
        return json == null ? null : new Gson().fromJson(json, IntoInfo.class);
    }

    /**
     * 删除 key 下保存的内容, 如 "intoInfo"
     */
    public static void removeHistory(String key) {
        getSP().edit().remove(key).commit();
    }

    /**
     * 保存列表: 条数存在 key_size, 第 i 项存在 key + i
     */
    public static void saveList(String key, List<PhotoInfo.Body> list) {
        Gson gson = new Gson();
        SharedPreferences.Editor editor = getSP().edit();
        // For example, key "ariList" with 3 items writes "ariList_size"=3 plus "ariList0",
        // "ariList1" and "ariList2". If a later save is shorter, the higher-index entries stay in
        // the file but are never read, because reading stops at the stored count.
        editor.putInt(key + SIZE_SUFFIX, list.size());
        for (int i = 0; i < list.size(); i++) {
            editor.putString(key + i, gson.toJson(list.get(i)));
        }
        editor.commit();
    }

    /**
     * @return key 下保存的列表, 没有时为空列表
     */
    public static List<PhotoInfo.Body> getList(String key) {
        SharedPreferences sp = getSP();
        Gson gson = new Gson();
        // When there is no count the size is 0, so an unknown key yields an empty list.
        int size = sp.getInt(key + SIZE_SUFFIX, 0);
        List<PhotoInfo.Body> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String json = sp.getString(key + i, null);
            // A missing index entry is skipped, so the returned list can be shorter than the
            // stored count.
            if (json != null) {
                list.add(gson.fromJson(json, PhotoInfo.Body.class));
            }
        }
        return list;
    }

    /**
     * 删除 key 下保存的前 size 项和条数
     */
    public static void removeList(int size, String key) {
        // Only indexes 0 to size-1 are removed, so size should match the count that was saved
        // under this key.
        SharedPreferences.Editor editor = getSP().edit();
        for (int i = 0; i < size; i++) {
            editor.remove(key + i);
        }
        editor.remove(key + SIZE_SUFFIX);
        editor.commit();
    }

    public static void saveString(String key, String value) {
        getSP().edit().putString(key, value).commit();
    }

    /**
     * @return key 下保存的文本, 没有时为""
     */
    public static String getString(String key) {
        return getSP().getString(key, "");
    }
}
