/*
 * Shows either the user agreement or the privacy page in a web view, chosen by the static
 * AgreementLinks.agreementType, which initView reads once. The back image dismisses the dialog.
 */
package com.mellarel.sdk.external.dialog;

import sdk.http.core.request.util.SdkUtils;
import app.net.request.ServerConfig;
import app.util.AgreementLinks;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class KtAgreementDialog extends BaseDialogFragment {

    public ImageView backImage;
    public WebView agreementWebView;
    public TextView agreementText;

    @Override
    public String getLayoutId() {
        return "kkkkt_dialog_agreement";
    }

    @Override
    public void initView(View view) {
        backImage = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_agreement_iv_back"));
        agreementWebView = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_agreement_webview"));
        agreementText = view.findViewById(SdkUtils.getResourceIdOfType("id", "agreetv"));

        // Value 1 loads the agreement at ServerConfig.baseUrl plus /sdk/agreement, and 2 loads the
        // privacy page. Any other value leaves the title and web view as the layout defines them.
        String agreementType = AgreementLinks.agreementType;
        if (agreementType.contentEquals("1")) {
            agreementText.setText(SdkUtils.getStringResource("kkkkt_agreement_title_text"));
            agreementWebView.loadUrl(ServerConfig.baseUrl + "/sdk/agreement");
        } else if (agreementType.contentEquals("2")) {
            agreementText.setText(SdkUtils.getStringResource("kkkkt_sercet_text"));
            agreementWebView.loadUrl(ServerConfig.baseUrl + "/privacy.html");
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
