/*
 * Binds a list of strings to a Spinner through an ArrayAdapter, using the app's spinner_textview
 * layout for the closed view and the platform's simple dropdown item layout for the open list.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.albeza.albeza_shop.R;

import java.util.ArrayList;

public class SpinnerUtil {
  public static  void setSpinner(Context context, Spinner mSpinner, ArrayList<String> mList) {
    ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context,R.layout.spinner_textview,mList);
    mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mSpinner.setAdapter(mAdapter);
  }
}
