/*
 * Shows a node's microsite in a WebView with JavaScript enabled, plus a loading indicator that is
 * on between page start and page finish. onCreateView picks the address from the node type. Link
 * clicks are intercepted so that a link equal to a home URL, derived from the first intercepted
 * link, is not loaded.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.AppSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.valtarex.loadingview.LoadingView;

public class MicroSitesFragment extends BaseFragment {
    private static final String TAG = "MicroSitesFragment";

    /**
     * Only a placeholder; onCreateView always replaces it with the address chosen from the node.
     */
    private String mUrl = AppConfig.getInstance().getDefaultMicrositeUrl();
    private NodeEntity mCurrentNode;
    private LoadingView mLoadingView;
    /**
     * Empty until the first intercepted link; it is then computed once and kept for as long as
     * this fragment instance lives.
     */
    private String home_url = "";

    public static MicroSitesFragment newInstance(NodeEntity currentNode) {
        MicroSitesFragment fragment = new MicroSitesFragment();
        Bundle args = new Bundle();
        args.putSerializable("node", currentNode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentNode = (NodeEntity) getArguments().getSerializable("node");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors_microsites, null);

        // Nodes of type docMicroSite load from the configured base URL followed by the node id;
        // every other node loads its external alias as the address.
        if("docMicroSite".equals(mCurrentNode.getType())){
            mUrl = AppSettings.getInstance().getBaseUrl() + String.valueOf(mCurrentNode.getId());
        }else{
            mUrl = mCurrentNode.getExternalAlias();
        }

        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears cached disk files, so each view creation fetches the page
        // again.
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Keeps all but the last two slash-separated pieces: a URL that splits into
                // scheme, empty, host, a, b, c gives scheme//host/a/. split drops a trailing empty
                // piece, so a URL ending in a slash loses one segment less.
                if (home_url.isEmpty()) {
                    String del = "/";
                    String[] split = url.split(del);
                    for (int i = 0; i < split.length - 2; i++) {
                        home_url += split[i] + del;
                    }
                }
                // Every navigation is consumed by returning true; a link to the home URL is simply
                // not loaded, and any other link is loaded as given.
                if (!url.equalsIgnoreCase(home_url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Turned off again in onPageFinished, so the indicator spans each page load,
                // including loads triggered by clicked links.
                mLoadingView.setLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoadingView.setLoading(false);
            }
        });
        webView.loadUrl(mUrl);

        return view;
    }

    private String decodeUrl(String mUrl) {
        // Decodes percent-escapes as UTF-8 only when the SDK version is above 16; on older
        // versions, or if UTF-8 is unsupported, the input comes back unchanged.
        if (android.os.Build.VERSION.SDK_INT > 16) {
            try {
                return URLDecoder.decode(mUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Can't decode url.");
            }
        }

        return mUrl;
    }
}
