/*
 * WebView-based player for arbitrary page URLs. The constructor enables JavaScript and installs
 * the clients; the failed flag, reset when each page starts and set on a load error, lets
 * onPageFinished report onVideoReady only for pages that loaded cleanly, since a WebView also
 * reports finished after an error. Events fired before a listener is set are lost.
 */
package dk.daltario.stp.video2.ui.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.daltario.stp.video2.StpVideoPlayer;
import dk.daltario.stp.video2.event.StpVideoEventListener;

/**
 * Player for URLs that are neither a direct file, YouTube nor Vimeo: the page is shown in a
 * WebView. onVideoReady follows when the page has loaded, onError when it can't be loaded.
 */
public class UnknownVideoView extends WebView implements StpVideoPlayer {

    private StpVideoEventListener stpVideoEventListener;
    private boolean failed;

    public UnknownVideoView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                if (stpVideoEventListener != null) {
                    stpVideoEventListener.onError();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The listener is checked on each call because it may be set, replaced or cleared
                // at any time.
                if (!failed && stpVideoEventListener != null) {
                    stpVideoEventListener.onVideoReady();
                }
            }
        });
    }

    @Override
    public View getVideoView() {
        return this;
    }

    @Override
    public void playVideo(FragmentActivity pActivity, String pUrl) {
        // An empty URL never reaches the WebView; onError is reported at once instead.
        if (TextUtils.isEmpty(pUrl)) {
            if (stpVideoEventListener != null) {
                stpVideoEventListener.onError();
            }
            return;
        }
        loadUrl(pUrl);
    }

    @Override
    public void setStpVideoEventListener(StpVideoEventListener pEventListener) {
        this.stpVideoEventListener = pEventListener;
    }

    @Override
    public void onDestroy() {
        // Loading is stopped before destroy; after destroy the view must not be used again,
        // playVideo included.
        stopLoading();
        destroy();
    }
}
