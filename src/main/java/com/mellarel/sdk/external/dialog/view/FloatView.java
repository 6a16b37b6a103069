/*
 * Draws a floating button and a hidden menu over an activity's content view. The button toggles
 * the menu, and each menu entry closes the menu and opens a dialog fragment. A static instance
 * keeps one panel per activity: getInstance reuses it, show attaches it once, and destroy detaches
 * it and clears the static slot.
 */
package com.mellarel.sdk.external.dialog.view;

import sdk.http.core.request.util.SdkUtils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellarel.sdk.external.dialog.DwGiftDialog;
import com.mellarel.sdk.external.dialog.DwKeFuDialog;
import com.mellarel.sdk.external.dialog.DwUserCenterDialog;

/**
 * Small floating panel over the game, shown after login. Its button opens a menu whose entries
 * open the user center, the gift page and customer service.
 */
public class FloatView extends FrameLayout implements View.OnClickListener {

    public static FloatView instance;

    public Activity mActivity;
    public View floatButton;
    public View menuLayout;
    public View userItem, giftItem, kfItem;

    /**
     * One view per activity: a new one is made after destroy() or for another activity.
     */
    public static FloatView getInstance(Context context) {
        // An identity check: the same activity gets the stored panel back, and any other context
        // gets a new one.
        if (instance == null || instance.mActivity != context) {
            // The cast requires an Activity; any other Context fails here with a
            // ClassCastException.
            instance = new FloatView((Activity) context);
        }
        return instance;
    }

    public FloatView(Activity activity) {
        super(activity);
        mActivity = activity;
        // Inflating with this as the root adds the layout as children of the panel, so
        // findViewById on the returned view finds the menu parts. The ids are looked up by name at
        // run time.
        View view = FrameLayout.inflate(activity, SdkUtils.getResourceIdOfType("layout", "ddddw_float_view"), this);
        floatButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "ddddw_float_button"));
        menuLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "ddddw_float_menu"));
        userItem = view.findViewById(SdkUtils.getResourceIdOfType("id", "ddddw_float_user"));
        giftItem = view.findViewById(SdkUtils.getResourceIdOfType("id", "ddddw_float_gift"));
        kfItem = view.findViewById(SdkUtils.getResourceIdOfType("id", "ddddw_float_kf"));
        menuLayout.setVisibility(View.GONE);
        floatButton.setOnClickListener(this);
        userItem.setOnClickListener(this);
        giftItem.setOnClickListener(this);
        kfItem.setOnClickListener(this);
    }

    /**
     * Puts the panel over the activity's content, at its top left, unless it is there already.
     */
    public void show() {
        // A view can have only one parent, so adding it again would throw; a second show only
        // makes the panel visible.
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Removes the panel; the next getInstance makes a new one.
     */
    public void destroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Clears the static slot only if it still points to this panel, so destroying an older
        // panel does not drop the current one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == floatButton) {
            menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        // Any menu entry closes the menu first, so the menu is hidden when the dialog comes up.
        menuLayout.setVisibility(View.GONE);
        if (v == userItem) {
            new DwUserCenterDialog().show(mActivity.getFragmentManager(), "userCenterDialog");
        } else if (v == giftItem) {
            new DwGiftDialog().show(mActivity.getFragmentManager(), "giftDialog");
        } else if (v == kfItem) {
            new DwKeFuDialog().show(mActivity.getFragmentManager(), "kfDialog");
        }
    }
}
