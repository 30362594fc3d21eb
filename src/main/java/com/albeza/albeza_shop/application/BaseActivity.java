/*
 * Supplies the lifecycle template and shared helpers for pages: navigation with optional extras,
 * toasts, view lookup and one reusable progress dialog. The dialog is created on first use and
 * reused for every later call. Its cancelable setting is kept in a field, so a setCancelable call
 * made before the first show still applies. super.onDestroy here dismisses the dialog.
 */
package com.albeza.albeza_shop.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.utils.PreferenceUtils;

/**
 * 页面基类: onCreate 中依次 setContentView(getLayoutId())、initView()、eventOnClick()。
 * bundle 为启动时带来的参数(没有时为空 Bundle), 也用来给下一个页面传参。
 */
public abstract class BaseActivity extends ABBaseActivity {

    /**
     * Set to this in onCreate; it is null before that.
     */
    protected Activity mContext;
    protected Bundle bundle;
    protected CustomDialog progressDialog;
    /**
     * 分页加载的当前页
     */
    protected int currPage = 1;
    private boolean progressCancelable = true;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void eventOnClick();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        bundle = getIntent().getExtras();
        // The empty-Bundle fallback lets subclasses call bundle.getString and similar methods
        // without a null check. Missing keys then return null or the given default.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // bundle and mContext are set before initView runs, because subclasses read the extras
        // there. eventOnClick comes last, so listeners are attached to views that initView has
        // already found.
        setContentView(getLayoutId());
        initView();
        eventOnClick();
    }

    /**
     * 登录后按服务端的设置(customerkey)显示悬浮的在线客服按钮
     */
    @Override
    public boolean isShowCustomView() {
        return PreferenceUtils.getBooleanParam("customerkey", false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        return (T) findViewById(id);
    }

    public void setViewOnclickListener(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    public void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public Drawable getResDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public int getResColor(int resId) {
        return getResources().getColor(resId);
    }

    public void goActivity(Class<?> cls) {
        goActivity(cls, null);
    }

    /**
     * The parameter shadows the bundle field. Passing null starts the page with no extras.
     */
    public void goActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void goActivityForResult(Class<?> cls, int requestCode) {
        goActivityForResult(cls, null, requestCode);
    }

    public void goActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void showToast(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    public void showProgressDialog(String msg) {
        // Skipped while the page is finishing, for example when a reply arrives after finish() has
        // been called.
        if (isFinishing()) {
            return;
        }
        // There is one dialog per page, created lazily; touching outside it never closes it.
        if (progressDialog == null) {
            progressDialog = new CustomDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setLoading(msg);
        progressDialog.setCancelable(progressCancelable);
        // A second call while the dialog is showing only updates the message. Overlapping requests
        // therefore share one dialog, and the first dismiss hides it for all of them.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 加载框能否用返回键关闭
     */
    public void setCancelable(boolean cancelable) {
        progressCancelable = cancelable;
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog is not left attached to a destroyed
        // window.
        dismissProgressDialog();
        super.onDestroy();
    }
}
