/*
 * Shows a remote discovery page inside a WebView, with a title bar, a share button and a
 * tap-to-retry image. onCreate only builds the views and the loading dialog. onResume wires the
 * key, title and navigation callbacks and starts the load, so every return to the screen shows the
 * dialog and reloads the page. A finished page dismisses the dialog, and a load error swaps the
 * WebView for the no-network image; tapping that image swaps them back and loads again. The
 * title-bar back button and the hardware back key both walk the WebView history first.
 */
package com.valdenia.family.activity.personinfo.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.util.ShareUtil;
import com.valdenia.family.view.ActionSheetDialog;
import com.valdenia.family.view.LoadingDialog;

public class FreshManActivity extends FragmentActivity implements View.OnClickListener {
    public FrameLayout fl_find;
    public WebView mWebView;
    public ImageView bt_back, share, nonetwork;
    public TextView titleName;
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startContentView();
    }

    private void startContentView() {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.get_new_system);
        nonetwork = (ImageView) this.findViewById(R.id.no_network);
        mWebView = (WebView) findViewById(R.id.wb_getnew);
        fl_find = (FrameLayout) findViewById(R.id.fl_show_find);
        bt_back = (ImageView) findViewById(R.id.waika_home_back);
        titleName = (TextView) findViewById(R.id.tv_waika_title_name);
        share = (ImageView) findViewById(R.id.iv_share);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is enabled so that scripts on the loaded pages run; with the default setting
        // they would not run.
        settings.setJavaScriptEnabled(true);
        bt_back.setOnClickListener(this);
        share.setOnClickListener(this);
        nonetwork.setOnClickListener(this);
        // Created once here and reused by every load in onResume and by the retry tap, so show and
        // dismiss always act on the same dialog.
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down half of a back press is consumed, and only while the WebView
                // has history; otherwise false passes the key on, so the activity handles back as
                // usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title bar follows the title of whichever page the WebView last reported.
                titleName.setText(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("FreshManActivity", url);
                loadingDialog.dismiss();
            };

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView rather than an outside browser, which
                // keeps it in the history used by both back handlers.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a failed load the dialog is closed and the WebView hidden so the no-network
                // image takes its place; the visibility checks only skip calls that would change
                // nothing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (mWebView.getVisibility() != View.GONE) {
                    mWebView.setVisibility(View.GONE);
                }
                if (nonetwork.getVisibility() != View.VISIBLE) {
                    nonetwork.setVisibility(View.VISIBLE);
                }
            }
        });
        loadingDialog.show();
        mWebView.loadUrl("http://www.familycare.example/discovery/service/index");
    }

    // 在onDestory方法中将WebView给移除
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cached resources, including disk files, and saved form entries are wiped before the view
        // is detached.
        mWebView.clearCache(true);
        mWebView.clearFormData();
        fl_find.removeView(mWebView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_share:
            // All three share targets get the same title and text resources, icon link and page
            // link; only the ShareUtil method called differs.
            new ActionSheetDialog(this).builder().setOnSheetItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {

                @Override
                public void qqOnClick() {
                    new ShareUtil(FreshManActivity.this).qqPaPer(getResources().getString(R.string.calorics),
                            getResources().getString(R.string.recipe),
                            "http://cdn.familycare.example/ic_launcher.png",
                            "http://www.familycare.example/discovery/service/index");
                }

                @Override
                public void weChatOnClick() {
                    new ShareUtil(FreshManActivity.this).weChatPaPer(getResources().getString(R.string.calorics),
                            getResources().getString(R.string.recipe),
                            "http://cdn.familycare.example/ic_launcher.png",
                            "http://www.familycare.example/discovery/service/index", 1);
                }

                @Override
                public void weChatFriendsOnClick() {
                    new ShareUtil(FreshManActivity.this).weChatMomentsPaPer(
                            getResources().getString(R.string.calorics),
                            getResources().getString(R.string.recipe),
                            "http://cdn.familycare.example/ic_launcher.png",
                            "http://www.familycare.example/discovery/service/index", 1);
                }
            }).show();
            break;
        case R.id.waika_home_back:
            // Title-bar back mirrors the hardware key: it steps back in page history when possible
            // and otherwise closes the activity.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            break;

        case R.id.no_network:
            // Retry undoes what onReceivedError did and reloads; if the load fails again, the
            // error callback hides the WebView once more.
            loadingDialog.show();
            mWebView.setVisibility(View.VISIBLE);
            nonetwork.setVisibility(View.GONE);
            mWebView.loadUrl("http://www.familycare.example/discovery/service/index");
            break;
        }
    }

}
