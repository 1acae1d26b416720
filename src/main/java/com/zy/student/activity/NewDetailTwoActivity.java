/*
 * Builds a screen in code with a green title bar, a red percentage label, a horizontal progress
 * bar and a WebView, then loads the URL passed in the launching intent's "url" extra. The
 * WebChromeClient drives the label and the bar from the page's load progress, showing them below
 * 100 and hiding them at 100. Link clicks are loaded back into the same WebView. loadData is a
 * second path that posts to the same URL on a worker thread, decodes the reply as gb2312 and keeps
 * only its paragraph section. It then hands that text to the main thread through the handler,
 * where buildUpdateViewRunnable renders it into the WebView.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zy.student.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NewDetailTwoActivity extends Activity {
    private WebView wv;
	private TextView titleTextView;
	//滚动百分比
	private TextView textView;
	//水平滚动
	private ProgressBar progressBar;
	/**
	 * Filled from the intent in onCreate; loadData reads it on its worker thread, so onCreate must
	 * have run first.
	 */
	private String urlStr = "";
	private ProgressDialog progressDialog = null;

	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread, where the WebView may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Written by the loadData worker thread before it posts the update runnable, which reads it on
	 * the main thread.
	 */
	private String content = "";

	private Activity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout rootViewLayout = new LinearLayout(this);
		rootViewLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		// Full width with a fixed height of 80; LayoutParams sizes are in pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				80);
		titleLayout.setLayoutParams(params);
		titleLayout.setBackgroundColor(Color.parseColor("#8abc39"));

		titleTextView = new TextView(this);
		titleLayout.addView(titleTextView);

		titleTextView.setBackgroundResource(R.drawable.title_back);
		// Back icon of 33 by 40 pixels, inset 25 from the top and left of the bar.
		LinearLayout.LayoutParams titleTextViewparams = new LinearLayout.LayoutParams(33,
				40);
		titleTextViewparams.setMargins(25, 25, 0, 0);
		titleTextView.setLayoutParams(titleTextViewparams);
		titleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		textView = new TextView(this);
		textView.setTextColor(Color.RED);
		// The horizontal style is what draws setProgress as a filled bar; its default maximum of
		// 100 matches the 0 to 100 range of newProgress.
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);

		wv = new WebView(this);

		// The order of addView sets the vertical order: title, percentage, bar, then page.
		rootViewLayout.addView(titleLayout);
        rootViewLayout.addView(textView);
        rootViewLayout.addView(progressBar);
        rootViewLayout.addView(wv);
		setContentView(rootViewLayout);

		WebSettings webSettings = wv.getSettings();
		webSettings.setSupportZoom(true);
		//自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		urlStr = getIntent().getStringExtra("url");

		wv.loadUrl(urlStr);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps every followed link inside this
				// WebView rather than passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				//0~100
				if (newProgress < 100) {
					// Shows the views again for a later load after an earlier one reached 100 and
					// hid them.
					textView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				}

				//更改进度
				textView.setText(newProgress+"%");
				//刷新
				textView.postInvalidate();

				//设置进度
				progressBar.setProgress(newProgress);
				progressBar.postInvalidate();

				//滚动结束
				if (newProgress == 100) {
					// GONE rather than INVISIBLE gives their space back, so the page moves up to
					// sit under the title bar.
					textView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	public void loadData() {
		// Indeterminate and cancelable, so back closes the dialog while the thread keeps running.
		progressDialog = ProgressDialog.show(this, "请稍等...", "正在查询中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
                    HttpPost post = new HttpPost(urlStr);
                    HttpResponse response = client.execute(post);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        // Everything up to and including the last slash, e.g. "a/b/c.html" gives
                        // "a/b/"; it is only printed.
                        String picUri = urlStr.substring(0, urlStr.lastIndexOf("/") + 1);
                        System.out.println("picUri="+picUri);
                        content = EntityUtils.toString(response.getEntity(), "gb2312");
                        // Keeps the text from the first "<p>" up to, but not including, the last
                        // "</p>". If either tag is absent, substring throws and the catch prints
                        // the trace.
                        content = content.substring(content.indexOf("<p>"), content.lastIndexOf("</p>"));
                        System.out.println("content="+content);
                        progressDialog.dismiss();
                        // Runs on the main thread, after content holds the trimmed text.
                        handler.post(buildUpdateViewRunnable());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // No answer, another status or a page without paragraphs also ends the wait.
                    progressDialog.dismiss();
                    // A new client is built on each call, so its connections are released here
                    // whatever the outcome.
                    client.getConnectionManager().shutdown();
                }
			}
		}.start();
	}

	/**
	 * Builds a new runnable on each call; it reads content when it runs, not when it is built.
	 */
	public Runnable buildUpdateViewRunnable() {
		return new Runnable() {
			@Override
			public void run() {
                // The decoded text is already a Java string, so "utf-8" only labels it; with no
                // base URL, relative paths in the fragment have no page to resolve against.
                wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			}
		};
	}
}
