/*
 * Shows one bundled HTML asset page in a WebView. The "WHAT" string extra of the launching intent
 * chooses both the page and the title text. initData binds the title bar, sets up the WebView and
 * then loads the chosen page. The back area and the back key both close the screen.
 */
package com.zy.student.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;

/***
 * 关于我们，帮助信息
 */
public class HtmlWebViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 标题栏Begin
	 */
	private LinearLayout title_image_back;
	private FrameLayout title_next_textview_framelayout;
	private TextView title_text;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_html_webview_layout);
		initData();
	}

	private void initData() {
		// The launching intent must carry a "WHAT" string extra; without extras or that key, the
		// calls below throw NullPointerException.
		String what = getIntent().getExtras().getString("WHAT");
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_back.setOnClickListener(this);
		title_next_textview_framelayout = (FrameLayout) findViewById(R.id.title_next_textview_framelayout);
		title_next_textview_framelayout.setVisibility(View.INVISIBLE);
		title_text = (TextView) findViewById(R.id.title_text);

		webView = (WebView) findViewById(R.id.html_web);
		// Asset pages that declare no charset are decoded as UTF-8.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setSelected(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSetting = webView.getSettings();
		// JavaScript is turned on so that scripts in the loaded asset pages can run.
		webSetting.setJavaScriptEnabled(true);
		// The match is exact and case-sensitive. A value outside these five loads no page and
		// leaves the layout's default title.
		if(what.equals("about")){
			webView.loadUrl("file:///android_asset/about.html");
			title_text.setText(getResources().getString(R.string.about_me_title));
		}else if(what.equals("help")){
			webView.loadUrl("file:///android_asset/help.html");
			title_text.setText(getResources().getString(R.string.help));
		}else if(what.equals("ONETONE")){
			webView.loadUrl("file:///android_asset/onevsone_course.html");
			title_text.setText(getResources().getString(R.string.onetone_suggent));
		}else if(what.equals("COURSEASSIST")){
			webView.loadUrl("file:///android_asset/Coach.html");
			title_text.setText(getResources().getString(R.string.classassist_suggent));
		}else if(what.equals("COACH")){
			webView.loadUrl("file:///android_asset/course_Coach.html");
			title_text.setText(getResources().getString(R.string.teacher_suggent));
		}
	}

	@Override
	public void onBackPressed() {
		// Only delegates, so the default behaviour finishes the activity.
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Only the back area is registered with this listener.
		switch (v.getId()) {
		case R.id.title_image_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
