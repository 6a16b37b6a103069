/*
 * Dialog for real-name binding: it reads a name and an ID number, rejects either one when empty
 * with a toast, and sends both with the logged-in token and uid to the data manager's
 * bindRealName. IdCardBindCallback receives this dialog along with the entered values.
 */
package com.mellarel.sdk.external.dialog;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.dialog.IdCardBindCallback;
import app.sdk.login.impl.LoginManager;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.dialog.view.FloatView;

public class DwBindCardDialog extends BaseDialogFragment implements View.OnClickListener {
    public Button bindButton;
    public EditText nameEdit, numberEdit;

    @Override
    public String getLayoutId() {
        // Resource name that BaseDialogFragment resolves when inflating.
        return "ddddw_dialog_bind_card";
    }

    @Override
    public void initView(View view) {
        nameEdit = (EditText) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_bind_card_name"));
        numberEdit = (EditText) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_bind_card_number"));
        bindButton = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_bind_card"));
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the bind button is wired to this listener; the empty checks run in order, so a
        // missing name is reported before a missing number.
        if (v == bindButton) {
            String name = TextBuilder.textOf(nameEdit);
            String number = TextBuilder.textOf(numberEdit);
            if (TextUtils.isEmpty(name)) {
                SdkUtils.showToast(mContext, "身份证姓名不能为空");
                return;
            }
            if (TextUtils.isEmpty(number)) {
                SdkUtils.showToast(mContext, "身份证号码不能为空");
                return;
            }
            // Token and uid come from the current login data, which must already be set.
            RCSDK.getInstance().getSdkDataManager()
                    .bindRealName(LoginManager.getInstance().loginData.token,
                            LoginManager.getInstance().loginData.uid, name, number,
                            new IdCardBindCallback(this, name, number));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The FloatView singleton is torn down and shown again each time this dialog resumes.
        FloatView.getInstance(RCSDK.getInstance().getContext()).destroy();
        FloatView.getInstance(RCSDK.getInstance().getContext()).show();
    }

    
}
