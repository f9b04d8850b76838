/*
 * Shows a web page routed at "/like/web". initViews injects the "loadURL" extra into url, finds
 * the views and schedules loadWeb one second later on the main-thread handler; onDestroy cancels
 * that task before destroying the WebView. loadWeb sets up the WebView, and its progress and error
 * callbacks drive a custom progress bar. Past 80 percent, the bar runs to 100 and then
 * onLoadFinished fades it out. On a network error, the page is hidden, the bar runs a two-stage
 * progress, and then a tappable bad-network view appears that reloads the page.
 */
package com.drabedex.module.like;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.util.NetworkUtils;
import com.drabedex.module.common.widget.HProgressBarLoading;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@Route(path = "/like/web")
public class LikeWebActivity extends BaseBackActivity {
    WebView webView;
    HProgressBarLoading progressBar;
    TextView badNetView;
    /**
     * Replaced by the injected extra in initViews, so it is null when the launching intent carries
     * no "loadURL".
     */
    String url="";
    /**
     * Progress callbacks at 80 and above come many times; this flag keeps the 3-second run to 100
     * from being restarted and is cleared in that run's end listener.
     */
    private boolean progressRunning = false;
    Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_like_web;
    }

    @Override
    protected int getTitleRes() {
        return R.string.like_web_title;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        Log.e("======initViews==","=====initViews====");
        ARouter.getInstance().inject(this);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.top_progress);
        badNetView = findViewById(R.id.tv_center_badnet);
        // The 1000 ms delayed task touches webView, which is why onDestroy removes it.
        handler.postDelayed(loadWebTask, 1000);
    }
    Runnable loadWebTask = new Runnable() {
        @Override
        public void run() {
            loadWeb();
        }
    };
    private void loadWeb() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setPluginsEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                boolean isNetAvailable = NetworkUtils.isNetAvailable();
                Log.e("====isNet==","======isNet=="+isNetAvailable);
                // Both connectivity checks must pass on every progress callback; otherwise the
                // error flow starts.
                if (NetworkUtils.isConnected() && isNetAvailable) {
                    //正常加载
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Example: progress 45 sets the bar to 45 directly; the first callback at 85
                    // starts a 3000 ms run to 100, and later callbacks return early until that run
                    // ends.
                    if (newProgress >= 80) {
                        if (progressRunning) {
                            return;
                        }
                        progressBar.startProgress(100, 3000, new HProgressBarLoading.OnEndListener() {
                            @Override
                            public void onEnd() {
                                onLoadFinished(true);
                                progressRunning = false;
                            }
                        });
                        progressRunning = true;
                    } else {
                        progressBar.setNormalProgress(newProgress);
                    }
                } else {
                    showBadNetError();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //根据协议的参数,判断是否是所需要的url
                // weixin pay links go to the system as ACTION_VIEW. Returning true keeps the
                // WebView from loading them.
                if (url != null && url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书无效时不加载页面
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error is shown through the same flow as a missing network.
                showBadNetError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The screen title is replaced with the page title only when the page has a
                // non-empty one.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    showTitle(title);
                }
            }
        });
        Log.e("======loadURL==","====="+url);
        //自定义下载
        webView.setDownloadListener(new DownloadFileListener());

        webView.loadUrl(url);
    }

    /**
     * 文件下载
     */
    private class DownloadFileListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not fetched in the app; the URL is handed to the system as an
            // ACTION_VIEW intent.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through web history first; with no history the activity is finished and the
        // key event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack(); //goBack()表示返回webView的上一页面
                return true;
            } else {
                finishPage();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the task keeps loadWeb from running on a destroyed WebView when the screen
        // closes within the first second.
        handler.removeCallbacks(loadWebTask);
        webView.removeAllViews();
        webView.destroy();
    }

    void finishPage() {
        finish();
    }

    private void onLoadFinished(boolean isSuccess) {
        // A success hides the bad-network view and a failure shows it. The click listener is set
        // again on each call; a tap hides the view, makes the WebView visible again after
        // showBadNetError hid it, and reloads.
        progressBar.setNormalProgress(100);
        badNetView.setVisibility(isSuccess ? View.INVISIBLE : View.VISIBLE);
        badNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                badNetView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        fadeOutProgress();
    }

    private void fadeOutProgress() {
        // context comes from the base class. When the 1-second fade ends, the bar is set
        // INVISIBLE, which is the state onProgressChanged and showBadNetError check before showing
        // it again.
        AnimationSet set = createFadeAnimation(context);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        progressBar.startAnimation(set);
    }

    private AnimationSet createFadeAnimation(Context context) {
        AnimationSet animationSet = new AnimationSet(context, null);
        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(1000);
        animationSet.addAnimation(fadeAnimation);
        return animationSet;
    }

    private void showBadNetError() {
        // After hiding the page, the bar runs to 80 over 3500 ms and then to 100 over another 3500
        // ms, so the bad-network view appears about 7 seconds after the error.
        webView.setVisibility(View.INVISIBLE);
        if (View.INVISIBLE == progressBar.getVisibility()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.startProgress(80, 3500, new HProgressBarLoading.OnEndListener() {
            @Override
            public void onEnd() {
                progressBar.startProgress(100, 3500, new HProgressBarLoading.OnEndListener() {
                    @Override
                    public void onEnd() {
                        onLoadFinished(false);
                    }
                });
            }
        });
    }
}
