/*
 * Shows the page at Common.link in a WebView, loading it again each time the fragment resumes.
 * JavaScript, overview layout, wide viewport and built-in zoom are switched on, and the cache is
 * preferred over the network. A nested WebViewClient keeps link navigation inside the view and
 * shows an indeterminate spinner from page start to page finish.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.tech.linez.brixlanedriver.Common.Common;
import com.tech.linez.brixlanedriver.R;

public class WebVeiwApp extends Fragment {

    private WebView wb;
    ProgressBar progess_bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_veiw_app, container, false);

        progess_bar = rootView.findViewById(R.id.progess_bar);


        progess_bar.setIndeterminate(true);
        // Multiply mode tints the spinner's drawable with the black colour resource.
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);
        wb = rootView.findViewById(R.id.my_web);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setLoadWithOverviewMode(true);
        wb.getSettings().setUseWideViewPort(true);
        wb.getSettings().setBuiltInZoomControls(true);
        wb.getSettings().setPluginState(WebSettings.PluginState.ON);
        wb.getSettings().setJavaScriptEnabled(true);
        // Uses a cached copy whenever one exists, even an expired one, and goes to the network
        // only when nothing is cached.
        wb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wb.setWebViewClient(new MyWebViewClient());


        // Runs in onResume, so coming back to this screen loads the link again.
        wb.loadUrl(Common.link);
    }


    private class MyWebViewClient extends WebViewClient {
        ProgressDialog prDialog;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this same view and returning true keeps every tapped link inside
            // the app instead of handing it to another browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progess_bar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


            progess_bar.setVisibility(View.GONE);
        }


    }
}
