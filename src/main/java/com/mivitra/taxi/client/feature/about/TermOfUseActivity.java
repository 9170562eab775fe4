/*
 * Shows either the terms of use or the privacy page in a WebView, chosen by the integer fromAction
 * extra of the starting intent. A progress message is shown before loading and closed when the
 * WebView reports a finished page.
 */
package com.mivitra.taxi.client.feature.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.util.Messages;

/**
 * Shows the terms of use or
 * privacy page
 * in a WebView.
 */

public class TermOfUseActivity extends PsgActivity {

    @BindView(R.id.wvTermOfUse)
    public WebView webView;

    @Override
    public void onBackPressed() {
        // Back always finishes the activity; it does not step back through pages visited inside
        // the WebView.
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.term_of_user_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is set before loadUrl so that the finish of the first page triggers
        // closeMessage.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                Messages.closeMessage();
            }

        });
        Messages.showProgress(TermOfUseActivity.this);
        // Assumes webView is already non-null once super.onCreate returns.
        webView.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 0 and falls into the privacy branch; only 1 selects the
            // terms page.
            int fromAction = intent.getIntExtra(
                    "fromAction", 0);
            if (fromAction == 1) {
                webView.loadUrl(getString(R.string.link_term));
            } else {
                // Only the privacy branch changes the title; the terms branch keeps the default
                // title.
                setTitle(getString(R.string.privacy));
                webView.loadUrl(getString(R.string.link_privacy));
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home id finishes the activity, just like Back.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
