/*
 * Base for the SDK's fixed-size dialogs: a subclass names its layout resource and wires its views,
 * and this class inflates that layout, makes the window untitled, transparent and non-cancelable,
 * then sizes it when started. onAttach keeps the activity in mContext, which subclasses use for
 * toasts and follow-up dialogs.
 */
package com.mellarel.sdk.external.dialog;

import sdk.http.core.request.util.SdkUtils;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialogFragment extends DialogFragment {
    public Activity mContext;

    public BaseDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        // The layout is looked up by resource name through SdkUtils, and initView runs only after
        // inflation so subclasses can find their views in it.
        View viewContainer = inflater.inflate(SdkUtils.getResourceIdOfType("layout", this.getLayoutId()), container);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a touch outside closes the dialog; subclasses must dismiss it
        // themselves.
        this.getDialog().setCancelable(false);
        this.getDialog().setCanceledOnTouchOutside(false);
        this.initView(viewContainer);
        return viewContainer;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(this.getDialog() != null && this.getDialog().getWindow() != null) {
            // Sizes from the shorter screen side: 0.9 of it wide and 0.85 of it tall, so a 1080 by
            // 2400 screen gives 972 by 918 in either orientation.
            if(dm.widthPixels > dm.heightPixels) {
                this.getDialog().getWindow().setLayout((int)(dm.heightPixels * 0.9D), (int)(dm.heightPixels * 0.85D));
            } else {
                this.getDialog().getWindow().setLayout((int)(dm.widthPixels * 0.9D), (int)(dm.widthPixels * 0.85D));
                Log.d("ttt", "onStart: 宽度：" + (int)(dm.widthPixels * 0.5D));
                Log.d("ttt", "onStart: 高度：" + (int)(dm.heightPixels * 0.8D));
            }
        }

    }

    public abstract String getLayoutId();

    public abstract void initView(View view);
}
