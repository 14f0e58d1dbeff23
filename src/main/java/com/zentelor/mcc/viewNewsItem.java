/*
 * Shows one news item's page in a WebView. After setting up the action bar and recording a page
 * view, it loads the address from the launching intent's "url" extra, so the intent must carry
 * extras.
 */
package com.zentelor.mcc;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixronix.androidapp.R;

import greendroid.app.GDActivity;

/**
 * Shows the page of one news item, whose address comes in the "url" extra.
 */
public class viewNewsItem extends GDActivity {

	MyApplication application = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		setActionBarContentView(R.layout.view_news_item);
		getGDActionBar().setTitle("News");

		application = (MyApplication) getApplication();
		application.trackPageView("/newsItem");

		String url = getIntent().getExtras().getString("url");
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(url);
	}
}
