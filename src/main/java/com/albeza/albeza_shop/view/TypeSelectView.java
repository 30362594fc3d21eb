/*
 * Two-column picker popup. The constructor parses the json into two lists kept in step by index,
 * shows the parent names on the left, and refills one shared child adapter whenever a parent is
 * tapped. Tapping a child reports its name, the parent's sys_value and its own sys_value to the
 * listener. That tap does not dismiss the popup here; only the cancel view does.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.utils.Constans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 所属行业选择: 左边行业大类, 右边该大类下的行业; 点右边的行业即完成选择。
 * 数据为行业接口返回的 json: body[] {sys_value, sys_name, array[] {sys_value, sys_name}}
 */
public class TypeSelectView extends PopupWindow {

    /**
     * Each entry is {sys_value, sys_name}: index 0 is the code and index 1 is the shown name.
     */
    private final List<String[]> parentTypes = new ArrayList<String[]>();
    /**
     * childTypes.get(i) holds the children of parentTypes.get(i). A parent without an "array" gets
     * an empty list, so the indexes stay aligned.
     */
    private final List<List<String[]>> childTypes = new ArrayList<List<String[]>>();
    private final ArrayAdapter<String> childAdapter;
    /**
     * Stays -1 until a parent is tapped, so child taps before that are ignored.
     */
    private int parentIndex = -1;
    private OnTypeSelectedListener listener;

    public TypeSelectView(Context context, String json) {
        super(View.inflate(context, R.layout.popup_type_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Constans.GRAY_LUCENCY_COLOR));
        parseTypes(json);

        View view = getContentView();
        ListView parentLv = (ListView) view.findViewById(R.id.lv_type_parent);
        ListView childLv = (ListView) view.findViewById(R.id.lv_type_child);
        List<String> parentNames = new ArrayList<String>();
        for (String[] type : parentTypes) {
            parentNames.add(type[1]);
        }
        parentLv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, parentNames));
        // Backed by a mutable ArrayList because the parent click handler clears it and adds to it.
        childAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        childLv.setAdapter(childAdapter);

        parentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parentIndex = position;
                // Replaces rather than appends: tapping parent 2 after parent 0 shows only parent
                // 2's children.
                childAdapter.clear();
                for (String[] child : childTypes.get(position)) {
                    childAdapter.add(child[1]);
                }
                childAdapter.notifyDataSetChanged();
            }
        });
        childLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null && parentIndex >= 0) {
                    // position indexes the child list currently shown, which was filled from
                    // childTypes.get(parentIndex), so the two stay in step.
                    String[] child = childTypes.get(parentIndex).get(position);
                    // Example: parent {"A1","Food"} with child {"B7","Bakery"} reports ("Bakery",
                    // "A1", "B7").
                    listener.onSelected(child[1], parentTypes.get(parentIndex)[0], child[0]);
                }
            }
        });
        view.findViewById(R.id.tv_type_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 每项为 {sys_value, sys_name}; json 为空或格式不对时没有可选项
     */
    private void parseTypes(String json) {
        // A null json leaves both lists empty, so both columns show nothing.
        if (json == null) {
            return;
        }
        try {
            // A missing body or a non-object entry throws JSONException, which is caught below;
            // entries parsed before the failure stay in the lists.
            JSONArray body = new JSONObject(json).getJSONArray("body");
            for (int i = 0; i < body.length(); i++) {
                JSONObject type = body.getJSONObject(i);
                List<String[]> children = new ArrayList<String[]>();
                JSONArray array = type.optJSONArray("array");
                for (int j = 0; array != null && j < array.length(); j++) {
                    JSONObject child = array.getJSONObject(j);
                    // optString returns "" for a missing key instead of throwing.
                    children.add(new String[]{child.optString("sys_value"), child.optString("sys_name")});
                }
                // A parent and its children are added together, and only after all the children
                // have parsed, so a failure inside one entry never leaves the two lists out of
                // step.
                parentTypes.add(new String[]{type.optString("sys_value"), type.optString("sys_name")});
                childTypes.add(children);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOnAreaSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTypeSelectedListener {
        /**
         * @param merType 行业名称
         * @param merMcc  行业大类的编码
         * @param induMcc 行业的编码
         */
        void onSelected(String merType, String merMcc, String induMcc);
    }
}
