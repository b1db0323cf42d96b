/*
 * Shows the privacy policy page in a full-screen WebView with a close button that ends the
 * activity. start launches it from any Context. initViews configures the WebView before loading
 * the page, so the settings apply to the first load.
 */
package com.valtavo.planet.activitys.policy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtavo.planet.R;
import com.valtavo.planet.config.BaseAct;

import app.binding.PolicyBinding;
import ui.base.PlainPresenter;
import ui.base.PlainView;
import mvp.BaseView;

public class PolicyAct extends BaseAct<PolicyBinding, Object, PlainView> implements BaseView{

    public static  void start(Context context){
        Intent intent = new Intent(context,PolicyAct.class);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        setFullColor(R.color.white);
        getBinding().close.setOnClickListener(v-> onClose(v));

        // JavaScript is on and every zoom control is off; SINGLE_COLUMN asks the WebView to fit
        // content to the screen width.
        WebSettings webSettings = getBinding().web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Links tapped inside the page load into this same WebView instead of leaving the app.
        getBinding().web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The WebView shows no vertical scrollbar and is not treated as a scroll container when
        // the window resizes.
        getBinding().web.setScrollContainer(false);
        getBinding().web.setVerticalScrollBarEnabled(false);
        getBinding().web.loadUrl("https://app.privacy-site.example/privacyPolicy.html");
    }

    private void onClose(View v) {
        finish();
    }

    @Override
    public PlainView createPresenter() {
        return new PlainPresenter();
    }

    @Override
    public PolicyBinding createBinding() {
        return PolicyBinding.inflate(LayoutInflater.from(this));
    }
}
