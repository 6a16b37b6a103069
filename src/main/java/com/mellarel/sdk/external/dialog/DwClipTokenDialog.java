/*
 * Dialog that fills a token field from the clipboard and, when its button is pressed, closes and
 * passes the field's text to RCSDK.uploadInitInfo. Each resume posts clipboardReader on the field
 * to run 1.5 seconds later, and destroying the dialog removes any pending run. It replaces the
 * base dialog's size with a smaller one.
 */
package com.mellarel.sdk.external.dialog;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellarel.sdk.external.RCSDK;

public class DwClipTokenDialog extends BaseDialogFragment implements View.OnClickListener {

    public Button pasteButton;
    public EditText tokenEdit;
    /**
     * Reads the first clipboard item as text and writes it into tokenEdit; when there is no clip,
     * no item or no text, clipText stays null and setText leaves the field empty.
     */
    public Runnable clipboardReader = new Runnable() {
        @Override
        public void run() {
            // Skips the read when the fragment is no longer attached to an activity.
            if (getActivity() == null) {
                return;
            }
            Context context = getActivity();
            String clipText = null;
            if (context == null) {
                clipText = "";
            } else {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null && clip.getItemCount() != 0) {
                        ClipData.Item item = clip.getItemAt(0);// 获取ClipData中的数据项
                        if (item != null) {
                            CharSequence copyValue = item.coerceToText(context);
                            // A 300-character clip keeps its first 256 characters; 256 or fewer
                            // are kept whole.
                            if (copyValue != null) {
                                // 最多取前256个字符
                                clipText = copyValue.length() >= 256 ? copyValue.subSequence(0, 256).toString()
                                        : copyValue.toString();
                            }
                        }
                    }
                }
            }
            tokenEdit.setText(clipText);
        }
    };

    @Override
    public String getLayoutId() {
        return "ddddw_dialog_clip_token";
    }

    @Override
    public void initView(View view) {
        tokenEdit = (EditText) view.findViewById(SdkUtils.getResourceIdOfType("id", "clip_et"));
        pasteButton = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "ddddw_btn_clip"));
        pasteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == pasteButton) {
            // tokenEdit is read after dismiss through the reference kept from initView.
            dismiss();
            String token = TextBuilder.textOf(tokenEdit);
            RCSDK.getInstance().uploadInitInfo(token);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tokenEdit != null) {
            // Removes a pending clipboard read so it cannot run after the dialog is gone.
            tokenEdit.removeCallbacks(clipboardReader);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted again on every resume, so each return to the dialog refills the field from the
        // clipboard.
        tokenEdit.postDelayed(clipboardReader, 1500);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the shorter side like the base class but at 0.8 by 0.4: a 1080-pixel short side
        // gives 864 by 432 in either orientation.
        if (getDialog() != null && getDialog().getWindow() != null) {
            //横屏
            if (dm.widthPixels > dm.heightPixels) {
                int width = (int) (dm.heightPixels * 0.8);   //宽度为屏幕高度的80%
                int height = (int) (dm.heightPixels * 0.4);   //高度为屏幕高度的40%
                getDialog().getWindow().setLayout(width, height);
            } else {
                //竖屏
                int width = (int) (dm.widthPixels * 0.8);   //宽度为屏幕宽度的80%
                int height = (int) (dm.widthPixels * 0.4);   //高度为屏幕宽度的40%
                getDialog().getWindow().setLayout(width, height);
            }

        }
    }
}
