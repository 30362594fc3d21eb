/*
 * Base fragment that inflates getLayoutId() in onCreateView and then calls initView() and
 * eventOnClick() from onViewCreated, in that order. The view helpers use rootView, so they work
 * only between onCreateView and the end of the view's life. One loading dialog is created on first
 * use, reused after that, and dismissed in onDestroyView.
 */
package com.albeza.albeza_shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.dialog.CustomDialog;

/**
 * Fragment 基类, 约定与 BaseActivity 相同: 视图创建后依次 initView()、eventOnClick()。
 * bundle 用来给下一个页面传参。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView, so it stays null until the view is first created.
     */
    protected Context mContext;
    protected Bundle bundle = new Bundle();
    protected View rootView;
    /**
     * Created lazily by showProgressDialog and reused, so repeated calls never stack several
     * dialogs.
     */
    private CustomDialog progressDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void eventOnClick();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views should be found in initView before eventOnClick attaches listeners to them.
        initView();
        eventOnClick();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        // Needs rootView from onCreateView; called earlier, it throws NullPointerException. A
        // missing id returns null.
        return (T) rootView.findViewById(id);
    }

    public void setViewOnclickListener(int id, View.OnClickListener listener) {
        // Throws NullPointerException if the id is not in the inflated layout.
        rootView.findViewById(id).setOnClickListener(listener);
    }

    public void goActivity(Class<?> cls) {
        goActivity(cls, null);
    }

    public void goActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showToast(CharSequence msg) {
        if (mContext != null) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressDialog() {
        // Skips the dialog when the fragment is detached or its activity is finishing, because a
        // dialog needs a live window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new CustomDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setLoading(getString(R.string.loading));
        }
        // Calling this twice in a row still shows the dialog only once.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes any open loading dialog before the view goes away, so it cannot stay on screen
        // after the fragment's view is gone.
        dismissProgressDialog();
        super.onDestroyView();
    }
}
