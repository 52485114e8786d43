/*
 * onCreate wires the back button, the title, the progress bar and a WebView, sets the title from
 * the intent, and then loads the url through loadUrl. The WebViewClient shows and hides the
 * progress bar around each page load. The WebChromeClient feeds the bar progress and offers page
 * titles, which are used only when fixedTitle is false. setTitleText and loadUrl are protected, so
 * a subclass can call them with its own values.
 */
package com.mirozo.qzqfightoutside.widget.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;

/**
 * Web page screen for the "url" extra, titled with the "title" extra (or the page's own title
 * when that is empty). A text that is not a web address, such as a scanned QR code's content, is
 * shown as plain text. Back goes back in the page history first.
 */
public class RotationWebActivity extends BaseActivity implements View.OnClickListener {
    protected WebView webView;
    protected TextView titleText;
    private ProgressBar progressBar;
    /**
     * Set by setTitleText; when true, page titles cannot replace the given one.
     */
    private boolean fixedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotation_web);
        ImageView back = findViewById(R.id.web_back);
        back.setOnClickListener(this);
        titleText = findViewById(R.id.web_title);
        progressBar = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on so script-driven pages work; the wide viewport with
        // overview mode fits the page width to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A null page title is ignored and the current text is kept.
                if (!fixedTitle && title != null) {
                    titleText.setText(title);
                }
            }
        });

        String title = getIntent().getStringExtra("title");
        // The title is set before loadUrl, so fixedTitle is settled before any page title can
        // arrive.
        setTitleText(title);
        loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * A non-empty title stays; an empty one is replaced by the page's title once it loads.
     */
    protected void setTitleText(String title) {
        fixedTitle = !TextUtils.isEmpty(title);
        titleText.setText(fixedTitle ? title : "");
    }

    protected void loadUrl(String url) {
        // Only http and https addresses load as pages; anything else, null included, is shown as
        // text.
        if (url != null && URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url);
        } else {
            // Escaping shows the text literally, so "a<b" reads as a<b rather than starting a tag.
            // word-break wraps long unbroken strings, and null gives an empty paragraph.
            String text = url == null ? "" : Html.escapeHtml(url);
            webView.loadDataWithBaseURL(null, "<p style=\"word-break:break-all\">" + text + "</p>",
                    "text/html", "utf-8", null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_back) {
            // The on-screen back arrow closes the screen at once, unlike the back key, which walks
            // the page history first.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView before the activity is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
