/*
 * Lists the homework items of one lecture, reached from the homework list with courseName,
 * lectureName, lectureId and bizMemberId extras. onCreate reads the extras, sets the title and
 * hint text from them, binds the adapter to listmap, then posts bizMemberId and lectureId to the
 * detail endpoint. The callback copies each record's name, status and total score into the
 * adapter's row keys, refreshes the list and shows the empty view when nothing came back.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.AbstractSpinerAdapter;
import com.zy.student.adapter.MyHomeWorkZuoYeDetailAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;
import com.zy.student.framework.SpinerPopWindow;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyHomeWorkZuoYeDetailActivity extends BaseActivity implements
		View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {

	private TextView title_text;
	private FrameLayout title_image_back;

	/**
	 * Lets the anonymous callbacks reach the activity.
	 */
	private Activity self = this;
	private SpinerPopWindow spinerPopWindow;
	private SpinerPopWindow mSpinerPopWindow;
	private TextView myhomework_zuoye_detail_tishi;
	private ListView listview;
	private MyHomeWorkZuoYeDetailAdapter myHomeWorkDetailAdapter;
	private Handler handler = new Handler();

	/**
	 * Must be non-null; both onCreate and initView read from it directly.
	 */
	private Bundle extras;

	/**
	 * Shared with MyHomeWorkZuoYeDetailAdapter, so loads clear and refill it in place.
	 */
	private List listmap = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_layout_myhomework_zuoye_detail_listview);

		// The extras must be read before initView, which takes the title and hint text from them.
		extras = getIntent().getExtras();
		initView();
		initData();

		String bizMemberId = extras.getString("bizMemberId");
		String lectureId = extras.getString("lectureId");
		Bundle _bundle = this.makeBundleParams("bizMemberId", bizMemberId,
				"lectureId", lectureId);
		// Runs after initData, so the adapter already exists when the callback refreshes it.
		loadInterfaceData(_bundle);// 获取网络数据，填充数据

	}

	private void initView() {

		title_image_back = (FrameLayout) this
				.findViewById(R.id.title_image_back_framelayout_spinner);

		title_text = (TextView) this
				.findViewById(R.id.title_bar_spinner_center_text);
		title_text.setText(extras.getString("courseName"));// 课程名字

		myhomework_zuoye_detail_tishi = (TextView) this
				.findViewById(R.id.myhomework_zuoye_detail_tishi);
		myhomework_zuoye_detail_tishi
				.setText(extras.getString("lectureName"));// 这节课的课次名字

		listview = (ListView) this
				.findViewById(R.id.myhomework_zuoye_activity_detail_listView);

		title_image_back.setOnClickListener(this);

	}

	private void initData() {

		myHomeWorkDetailAdapter = new MyHomeWorkZuoYeDetailAdapter(this,
				listmap);
		listview.setAdapter(myHomeWorkDetailAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back_framelayout_spinner:
			this.onBackPressed();
			break;
		default:

			break;
		}

	}

	/**
	 * Required by the listener interface; this screen has no dropdown, so selections do nothing.
	 */
	@Override
	public void onItemClick(SpinnerEntity sn) {// 下拉框事件

	}

	Runnable runnable_listEmpty = new Runnable() {
		@Override
		public void run() {

			listview.setEmptyView((View) self.findViewById(R.id.empty));
		}
	};

	/**
	 * 异步加载接口数据
	 */
	private void loadInterfaceData(final Bundle bundle) {

		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {// 是否网络链接异常
			ToastUtil.showLong(this, R.string.sys_network_error);
			return;
		}

		// Cleared without notifying the adapter; the refreshData call in the callback brings the
		// view back in line.
		if (!listmap.isEmpty()) {
			listmap.clear();
		}
		// Unlike the list screen, this load shows no progress dialog.
		super.doAsync(this, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {

			@Override
			public String call() throws Exception {
				// 在子线程中处理
				long start = System.currentTimeMillis();
				String resString = HttpUtil.post(
						getInterfaceUrl(Config.URL_MYHOMEWORK_ZUOYE_DETAILSTATE),
						bundle);

				L.i(resString);
				long end = System.currentTimeMillis();
				System.out.println("访问接口消耗的时间=="+ (end - start));
				return resString;
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				// A null result is ignored, while "" and "NETWORK_EXC" produce toasts.
				if (pCallbackValue != null) {
					if ("".equals(pCallbackValue)) {
						ToastUtil
								.showShort(
										self,
										"访问出错!");
					} else if ("NETWORK_EXC".equals(pCallbackValue)) {
						ToastUtil
								.showShort(
										self,
										"访问网络异常http://s.school.example");
					} else {

						try {
							Map<String, Object> mapStr = JsonUtil
									.toMap(pCallbackValue);

							// A missing success key throws when toString is called on it, so the
							// parse-error toast is shown instead of the empty view.
							if (Boolean.parseBoolean(mapStr.get("success")
									.toString())) {// 判断是否有数据
								// 成功业务逻辑
								if (!listmap.isEmpty()) {
									listmap.clear();
								}

								List<Map> listsData = (List<Map>) mapStr
										.get("data");

								for (Map mapData : listsData) {

									// The "" + prefix turns a missing field into the text "null"
									// rather than failing.
									mapData.put(MyHomeWorkZuoYeDetailAdapter.ItemKey_row1,
											"" + mapData.get("homework_name") );
									mapData.put(MyHomeWorkZuoYeDetailAdapter.ItemKey_row2,
											""+ mapData.get("status"));
									mapData.put(MyHomeWorkZuoYeDetailAdapter.ItemKey_row3,
											"" + mapData.get("total_score"));// 返回总分

									listmap.add(mapData);

								}

								// The adapter is always refreshed first, and the empty view is
								// added only when no records came back.
								myHomeWorkDetailAdapter.refreshData();// 刷新

								if (listmap.isEmpty()) {// 判断是否为空
									handler.post(runnable_listEmpty);
								}

							} else {
								// When success is false, the empty view is shown.
								handler.post(runnable_listEmpty);
							}

						} catch (Exception e) {
							ToastUtil.showShort(self, "解析数据异常");
						}
					}
				}
			}
		});
	}

}
