/*
 * Shows pages from a PagerAdapter in a CustomViewPager with a row of radio-button dots, and moves
 * to the next page every three seconds. setAdapter builds one dot per page and gives each dot its
 * page index as its view id. That link lets a page change check the matching dot and lets a
 * checked dot select its page. A background thread posts page indexes to a Handler that changes
 * the page. The thread starts in setAdapter, is interrupted when the view detaches, and is
 * restarted when it reattaches. Height reports from the pager are passed on to an optional
 * listener.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.albeza.albeza_shop.R;

public class CustomDisplayView extends RelativeLayout {


    private View view;
    private CustomViewPager disPager;
    private RadioGroup vpRadioGroup;
    /**
     * Page count captured in setAdapter; the rotation thread reads it to know when to wrap back to
     * the first page.
     */
    private int CountPager;
    private onGetViewHeightListener listener;
    private Thread switchThread;

    public CustomViewPager getDisPager(){
        return disPager;
    }
    public CustomDisplayView(Context context) {
        super(context);
        InitView(context);
    }
    private void InitView(Context context) {

        view = View.inflate(context, R.layout.sale_viewpager,this);
        disPager = (CustomViewPager) view.findViewById(R.id.display_viewpager);
        vpRadioGroup = (RadioGroup) view.findViewById(R.id.vp_radiogroup);
        InitListener();
    }
    private void InitListener(){
        disPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Checks the dot at child index position, which relies on setAdapter adding the dots
            // in page order.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton)vpRadioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vpRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the index given by setId in setAdapter, so it can be used directly as
            // the page number.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                disPager.setCurrentItem(checkedId);
            }
        });
    }
    public void setAdapter(PagerAdapter adapter){
        CountPager = adapter.getCount();
        for (int i = 0; i < CountPager; i++) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setButtonDrawable(R.drawable.radio_selector);
            // Using the index as the id ties each dot to its page for onCheckedChanged.
            radioButton.setId(i);
            radioButton.setPadding(3,0,3,0);
            vpRadioGroup.addView(radioButton);
        }
        vpRadioGroup.check(0);
        // With one page or none the dots are hidden, but the rotation thread is still started
        // below.
        if (CountPager <= 1) {
            vpRadioGroup.setVisibility(GONE);
        }
        disPager.setAdapter(adapter);
        disPager.setIGetViewHeight(new CustomViewPager.IGetViewHeightListener() {
            @Override
            public void getViewHeight(int height) {
                if (listener != null){
                    listener.getHeight(height);
                }
            }
        });
        SwitchViewPager();
    }


    private void SwitchViewPager(){
       // The Handler is created on the caller's thread, normally the UI thread, so setCurrentItem
       // runs there even though the indexes come from the background thread.
       final Handler handler = new Handler(){
           @Override
           public void handleMessage(Message msg) {
               disPager.setCurrentItem((int) msg.obj);
           }
       };

        // 每3秒切换到下一页，循环轮播
        switchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int i =0;
                while (true){
                    Message msg = Message.obtain();
                    // With CountPager at 3, the posted indexes run 0, 1, 2, 0, 1, 2: after 2 is
                    // posted, i becomes 3 and wraps to 0.
                    msg.obj = i++;
                    if (i==CountPager){
                        i=0;
                    }
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt from onDetachedFromWindow arrives here during sleep and
                        // ends the thread.
                        return;
                    }
                }
            }
        });
        switchThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts rotation only after a detach has cleared switchThread, and only once an adapter
        // has been set.
        if (switchThread == null && disPager.getAdapter() != null) {
            SwitchViewPager();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (switchThread != null) {
            switchThread.interrupt();
            // Clearing the field lets onAttachedToWindow start a fresh thread later.
            switchThread = null;
        }
    }

    public interface onGetViewHeightListener{
        void getHeight(int height);
    }
    public void setOnGetViewHeightListener(onGetViewHeightListener listener){
        this.listener = listener;
    }
}
