/*
 * Shows a web page in a WebView and lets the user share it through ShareSDK's OnekeyShare panel.
 * The caller fills the public fields linkUrl, mTitle, mDescription and mImgURl before the view is
 * built. onCreateView loads linkUrl at once, and showShare reads the other fields when the share
 * button is tapped. The share button appears once a page finishes loading, and the progress bar
 * follows the Chrome client's load progress until it reaches 100.
 */
package com.welvitra.welvitra.core;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.welvitra.common.DQView.DQFgm;
import com.welvitra.welvitra.R;

import java.util.UUID;

public class WebView_fgm extends DQFgm implements View.OnClickListener{
    private MainActivity activity;
    private WebView mWebView;
    private ProgressBar progressBar;
    private ImageView backToFD;
    private ImageView mWxSession, mWxTimeline, mSnWeb, mQqZonew;
    private AlertDialog mDialog;
    public String mTitle; // 标题
    public String mDescription; // 描述
    public String mImgURl;
    public String linkUrl;    //网址
    private boolean isFirst;
    /**
     * Both sharing flags are reset to false in onCreateView, and onResume shows the share-done
     * toast only when one of them is true.
     */
    private boolean signWXShared;
    private boolean signSinaShared;
    private TextView mBtnShare;

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.linkUrl = null;
        System.out.println("webView销毁了*****************************");

    }

    @Override
    public void onResume() {
        super.onResume();
        if(signWXShared || signSinaShared){
            System.out.println("并且是从微信或新浪过来的");
            Toast.makeText(activity, "分享完成", Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View webViewLayout = inflater.inflate(R.layout.fragment_webview, null);

        // activity is assigned here rather than in onCreate, so it is valid only once the view has
        // been built; the back and share handlers both depend on it.
        activity = (MainActivity) getActivity();
        isFirst = true;
        signWXShared = false;
        signSinaShared = false;

        progressBar = (ProgressBar) webViewLayout.findViewById(R.id.proBar);
        backToFD = (ImageView) webViewLayout.findViewById(R.id.backToFD);
        backToFD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationView.pop(activity);
            }
        });

        mBtnShare = (TextView) webViewLayout.findViewById(R.id.btnShare);
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare();
            }
        });

        initWebView(webViewLayout);
        return webViewLayout;
    }
    private void showShare() {  //显示分享的选择界面
         // The SDK is initialised on every tap before the panel is built, so the share fields are
         // read at the moment of the tap, not when the page loaded.
         ShareSDK.initSDK(getActivity());
         OnekeyShare oks = new OnekeyShare();
//关闭sso授权
         oks.disableSSOWhenAuthorize();

// title标题
        oks.setTitle(mTitle);
// titleUrl是标题的网络链接
        oks.setTitleUrl(linkUrl);
// text是分享文本
        oks.setText(mDescription);
// 分享图片的网络地址
        oks.setImageUrl(mImgURl);
// url是分享内容的链接
        oks.setUrl(linkUrl);
// site是分享此内容的网站名称
        oks.setSite("示例图片网");
// siteUrl是分享此内容的网站地址
        oks.setSiteUrl(linkUrl);
// 启动分享GUI
        oks.show(getActivity());
    }

    private void initWebView(View webViewLayout) {
        mWebView = (WebView) webViewLayout.findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode scales the page to fit the screen width, and
        // pinch zoom is on while the on-screen zoom buttons stay hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Both clients are set before loadUrl, so the first page already reports its progress and
        // its finish.
        mWebView.setWebViewClient(new MyWebClient());
        mWebView.setWebChromeClient(new MywebChromClient());
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);   //关闭硬件加速
        mWebView.loadUrl(linkUrl);
    }

    @Override
    public void onClick(View view) {
    }

    private class MywebChromClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // At 100 the bar is hidden, and the setProgress call below still runs for that value.
            if(newProgress == 100)
                progressBar.setVisibility(View.INVISIBLE);

            progressBar.setProgress(newProgress);
            System.out.println(newProgress + "-------------------");
        }
    }

    private class MyWebClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A URL equal to linkUrl is loaded again here. Any other one (a redirect or a tapped
            // link) is left to the WebView, which loads it itself when false is returned.
            if(url.equals(linkUrl))
                webView.loadUrl(url);

            return url.equals(linkUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Sharing is offered only after a page has finished loading; later pages that finish
            // keep the button visible.
            mBtnShare.setVisibility(View.VISIBLE);
        }
    }

    private String uuid(){
        // A UUID string is 36 characters with four dashes; removing them leaves 32 hex digits, of
        // which the first 16 are returned.
        String s = UUID.randomUUID().toString();
        return s.replace("-", "").substring(0, 16);
    }
}
