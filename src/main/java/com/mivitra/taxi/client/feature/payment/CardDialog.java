package com.mivitra.taxi.client.feature.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the card's 3-D Secure page. The page that ends the check carries its result in the
 * parameter data3ds; the dialog closes and hands that value back.
 */
public class CardDialog extends Dialog {

    public interface Callback {
        void onResult(Object data);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CardDialog(Activity activity, String url, final Callback callback) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                String data3ds = Uri.parse(pageUrl).getQueryParameter("data3ds");
                if (data3ds != null) {
                    dismiss();
                    callback.onResult(data3ds);
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }
}
