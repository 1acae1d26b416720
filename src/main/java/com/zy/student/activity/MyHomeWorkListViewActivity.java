/*
 * Shows the homework entries for one child of the logged-in user, with a title-bar dropdown to
 * switch between children. initView fills the dropdown from the children list held by
 * UserConfigManager, makes the first child the current one and starts the first load; initData
 * then binds the adapter to the shared listmap. loadInterfaceData posts the child's number and
 * member id on a worker thread, and its callback turns each returned record into the adapter's row
 * keys according to its "type" value, then refreshes the list. Tapping a type "0" row opens the
 * homework detail screen, and the button opens the history screen for the current child.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.AbstractSpinerAdapter;
import com.zy.student.adapter.MyHomeWorkItemAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;
import com.zy.student.framework.SpinerPopWindow;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.util.Config;
import com.zy.student.util.DateUtil;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callback;
import com.zy.student.util.asynctask.IProgressListener;
import com.zy.student.util.asynctask.ProgressCallable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的作业
 * 
 */
public class MyHomeWorkListViewActivity extends BaseActivity implements
		View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {

	/**
	 * Key for the current child's number, used both in the list request and in the bundle passed
	 * to the history screen.
	 */
	public static final String PERIONO = "periodNo";
	public static final String ISVISIABLE = "ISVISIABLE";

	private TextView title_text;
	private boolean text_row_flag = true;
	private TextView title_bar_spinner_tvs;
	private FrameLayout title_image_back;
	private MyHomeWorkItemAdapter classroomBeedbackAdapter;
	/**
	 * Lets the anonymous callbacks below reach the activity, where `this` would mean the inner
	 * class.
	 */
	private Activity self = this;
	private Button button1;
	private Button button2;
	private ImageView imageView;
	private TextView one_to_one_listview_tishi;
	private ListView listview;
	/**
	 * Number (bizNo) of the child whose homework is shown; it stays null when there is no children
	 * list, so no load starts and the history button passes null.
	 */
	private String studentIdString = null;
	/**
	 * The same list instance is handed to MyHomeWorkItemAdapter, so loads clear and refill it in
	 * place and then ask the adapter to refresh instead of replacing it.
	 */
	private List listmap = new ArrayList();
	private SpinerPopWindow spinerPopWindow;
	/**
	 * Stays null when there is no children list, which turns off both the title dropdown and the
	 * selection handler.
	 */
	private SpinerPopWindow mSpinerPopWindow;

	private UserConfigManager userConfigManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_layout_myhomework_listview);
		userConfigManager = ((FrameworkApplication) getApplicationContext())
				.getUserConfigManager();
		// initView already starts the first load before initData creates the adapter; this works
		// because listmap is still empty, so loadInterfaceData skips its refreshData call.
		initView();
		initData();
	}

	private void initView() {

		title_image_back = (FrameLayout) this
				.findViewById(R.id.title_image_back_framelayout_spinner);

		title_bar_spinner_tvs = (TextView) this
				.findViewById(R.id.title_bar_spinner_tvs);
		title_bar_spinner_tvs.setVisibility(View.VISIBLE);

		title_text = (TextView) this
				.findViewById(R.id.title_bar_spinner_center_text);
		title_text.setText(R.string.my_homework_title);

		button1 = (Button) this.findViewById(R.id.myhomework_check_button);

		listview = (ListView) this.findViewById(R.id.myhomework_listview);

		title_image_back.setOnClickListener(this);
		title_bar_spinner_tvs.setOnClickListener(this);
		button1.setOnClickListener(this);
		List<SpinnerEntity> nameList = new ArrayList<SpinnerEntity>();
		// 初始化Spinner数据
		List<Map<String, Object>> spinner_listmap = userConfigManager
				.getCHILDREN_MAP_AREA();
		// Each child becomes one dropdown entry; the first one also sets the title text and the
		// current child.
		if (spinner_listmap != null) {
			int childrenIndex = 0;
			for (Map m : spinner_listmap) {
				SpinnerEntity sEntity = new SpinnerEntity("" + m.get("bizNo"),
						"" + m.get("name"));
				nameList.add(sEntity);

				// childrenIndex is raised only once, so only the first child is picked; that entry
				// needs a non-null name because toString is called on it directly.
				if (childrenIndex == 0) {
					title_bar_spinner_tvs.setText(m.get("name").toString());
					studentIdString = "" + m.get("bizNo");
					childrenIndex++;
				}
			}

			mSpinerPopWindow = new SpinerPopWindow(this);
			mSpinerPopWindow.refreshData(nameList, 0);
			mSpinerPopWindow.setItemListener(this);
		}
		// Loads only when a child was found.
		if (studentIdString != null) {
			Bundle _bundle = this.makeBundleParams(PERIONO, studentIdString,
					"bizMemberId", userConfigManager.getUser_NumberId());
			loadInterfaceData(_bundle);
		}

	}

	private void initData() {
		Map listmaps = new HashMap();
		classroomBeedbackAdapter = new MyHomeWorkItemAdapter(this, listmap);
		listview.setAdapter(classroomBeedbackAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes listmap directly, because this list has no header views.
				Map map = (Map) listmap.get(position);

				// Only type "0" rows open the detail screen; they must carry courseName,
				// lectureName and lectureId, since toString is called on each of them.
				if (map.get("type") != null
						&& "0".equals(map.get("type").toString())) {
					Bundle _bundle = makeBundleParams("courseName",
							map.get("courseName").toString(), "lectureName",
							map.get("lectureName").toString(), "lectureId", map
									.get("lectureId").toString(), "bizMemberId",
							userConfigManager.getUser_NumberId());

					startActivity_ToClass(MyHomeWorkZuoYeDetailActivity.class,
							_bundle);
				} else {
					ToastUtil.showShort(self, "老师暂未布置作业,请先完成其它作业");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back_framelayout_spinner:
			this.onBackPressed();
			break;
		case R.id.title_bar_spinner_tvs:// 下拉标题

			if (mSpinerPopWindow != null) {
				// The popup is twice as wide as the title text it hangs from.
				mSpinerPopWindow.setWidth(title_bar_spinner_tvs.getWidth() * 2);
				mSpinerPopWindow.showAsDropDown(title_bar_spinner_tvs);
			}
			break;
		case R.id.myhomework_check_button:// 查询历史作业

			// Passes the current child, which is null when no children list was loaded.
			Bundle stuBundle_1 = makeBundleParams(PERIONO, studentIdString);
			startActivity_ToClass(MyHomeWorkHistoryListViewActivity.class,
					stuBundle_1);
			break;

		default:

			break;
		}

	}

	@Override
	public void onItemClick(SpinnerEntity sn) {// 下拉框事件
		// Choosing a child updates the title and the current child, then reloads the list for that
		// child.
		if (mSpinerPopWindow != null) {
			title_bar_spinner_tvs.setText(sn.getItemValue());
			studentIdString = sn.getItemId();
			Bundle _bundle = this.makeBundleParams(PERIONO, studentIdString,
					"bizMemberId", userConfigManager.getUser_NumberId());
			loadInterfaceData(_bundle);

		}

	}

	private Handler handler = new Handler();
	/**
	 * Once this runs, the ListView shows the R.id.empty view whenever its adapter has no rows.
	 */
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

		// With no network the method returns early, and the list keeps whatever rows it already
		// shows.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {// 是否网络链接异常
			ToastUtil.showLong(this, R.string.sys_network_error);
			return;
		}

		// Clears the previous child's rows at once so they are not shown while the new request
		// runs.
		if (!listmap.isEmpty()) {
			listmap.clear();
			classroomBeedbackAdapter.refreshData();
		}
		super.doProgressAsync(this, ProgressDialog.STYLE_HORIZONTAL, "温馨提示", "正在努力处理中...",
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {
					}
				}, new ProgressCallable<String>() {

					@Override
					public String call(IProgressListener pProgressListener) {
						// 在子线程中处理
						long start = System.currentTimeMillis();
						String resString = HttpUtil.post(
								getInterfaceUrl(Config.URL_MYHOMEWORK_LISTVIEW_STATE),
								bundle);

						L.i(resString);
						long end = System.currentTimeMillis();
						L.i("访问接口消耗的时间==" + (end - start));
						return resString;
					}
				}, new Callback<String>() {

					@Override
					public void onCallback(String pCallbackValue) {
						// A null result is ignored; "" and "NETWORK_EXC" produce error toasts, and
						// any other string is parsed as JSON.
						if (pCallbackValue != null) {
							if ("".equals(pCallbackValue)) {
								ToastUtil
										.showShort(
												self,
												"访问出错!");
							} else if ("NETWORK_EXC"
									.equals(pCallbackValue)) {
								ToastUtil
										.showShort(
												self,
												"访问网络异常http://s.school.example");
							} else {

								try {
									Map<String, Object> mapStr = JsonUtil
											.toMap(pCallbackValue);

									// The "" + prefix turns a missing success key into "null",
									// which parses as false and leads to the empty view.
									if (Boolean.parseBoolean(""
											+ mapStr.get("success"))) {// 判断是否有数据
										// 成功业务逻辑
										if (!listmap.isEmpty()) {
											listmap.clear();
										}

										List<Map> listsData = (List<Map>) mapStr
												.get("data");

										// Records whose type is missing or not "0", "1", "2" or
										// "4" are dropped, and each kept type gets its own
										// ItemKey_row7 code.
										for (Map mapData : listsData) {

											if (mapData.get("type") != null
													&& "0".equals(mapData.get(
															"type").toString())) {
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row1,
														mapData.get("courseName")
																+ "--"
																+ mapData
																		.get("gradeName"));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row2,
														"老师:"
																+ mapData.get("teacherName"));

												// When a lecture date is missing, a fixed fallback
												// timestamp is used; a non-numeric value throws here
												// and ends in the parse-error toast.
												Long startLong = Long.parseLong(mapData
														.get("lectureStartDate") == null ? "1407121884"
														: mapData.get(
																"lectureStartDate")
																.toString());// 上课日期
												Long endDate = Long.parseLong(mapData
														.get("lectureEndDate") == null ? "1407121884"
														: mapData.get(
																"lectureEndDate")
																.toString());// 下课时间

												// Rows 3 to 5 are all derived from the start time
												// through DateUtil, and row 5 also uses the end
												// time.
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row3,
														DateUtil.one_to_one_getWeek(startLong));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row4,
														DateUtil.one_to_one_getMonthDay(startLong));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row5,
														DateUtil.one_to_one_getHourTime_From_to(
																startLong,
																endDate));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row6,
														""
																+ mapData
																		.get("lectureName"));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row8,
														""
																+ mapData
																		.get("totalLecureNum"));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row9,
														""
																+ mapData
																		.get("leftLectureNum"));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row10,
														""
																+ mapData
																		.get("schollAreaName"));
												// A missing count becomes "null" and throws
												// NumberFormatException, so the whole response is
												// reported as a parse error.
												Integer totalHomeworkNum = Integer
														.parseInt(""
																+ mapData
																		.get("totalHomeworkNum"));// 统计作业
												Integer commitHomeworkNum = Integer
														.parseInt(""
																+ mapData
																		.get("commitHomeworkNum"));

												// Example: total 0 gives "0" whatever was committed;
												// total 3 with 3 committed gives "2" (done); total 3
												// with 1 committed gives "1" (to do). equals compares
												// the Integer values, not references.
												if (totalHomeworkNum == 0) {
													mapData.put(
															MyHomeWorkItemAdapter.ItemKey_row7,
															"0");
												} else if (totalHomeworkNum.equals(commitHomeworkNum)) {
													mapData.put(
															MyHomeWorkItemAdapter.ItemKey_row7,
															"2");
												} else {
													mapData.put(
															MyHomeWorkItemAdapter.ItemKey_row7,
															"1");
												}

												listmap.add(mapData);

											} else if (mapData.get("type") != null
													&& "1".equals(mapData.get(
															"type").toString())) {
												// Type "1": no teacher and empty time fields; row7
												// is "3" and both lecture counts are fixed at "0".
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row1,
														mapData.get("courseName") + "--" + mapData
																		.get("gradeName"));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row2,
														"老师:暂无");

												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row3,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row4,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row5,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row6,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row7,
														"3");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row8,
														"0");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row9,
														"0");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row10,
														"" + mapData.get("schollAreaName"));

												listmap.add(mapData);

											} else if (mapData.get("type") != null
													&& "2".equals(mapData.get(
															"type").toString())) {
												// Type "2": the teacher is shown but the time fields
												// are empty; row7 is "4" and both lecture counts are
												// copied from the record.
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row1,
														mapData.get("courseName") + "--" + mapData
																		.get("gradeName"));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row2,
														"老师:"
																+ mapData.get("teacherName"));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row3,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row4,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row5,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row6,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row7,
														"4");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row8,
														"" + mapData.get("totalLecureNum"));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row9,
														"" + mapData.get("leftLectureNum"));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row10,
														"" + mapData.get("schollAreaName"));
												listmap.add(mapData);
											} else if (mapData.get("type") != null
													&& "4".equals(mapData.get(
															"type").toString())) {
												// Type "4": laid out like type "1", but row7 is "5".
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row1,
														mapData.get("courseName") + "--" + mapData.get("gradeName"));
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row2,
														"老师:暂无");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row3,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row4,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row5,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row6,
														"");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row7,
														"5");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row8,
														"0");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row9,
														"0");
												mapData.put(
														MyHomeWorkItemAdapter.ItemKey_row10,
														"" + mapData
																.get("schollAreaName"));

												listmap.add(mapData);

											}

										}

										// If every record was dropped by the type filter, the
										// empty view is installed; the adapter was already
										// refreshed with an empty list before the request.
										if (!listmap.isEmpty()) {
											classroomBeedbackAdapter
													.refreshData();// 刷新
										} else {
											handler.post(runnable_listEmpty);
										}

									} else {
										// When success is false the list stays cleared and the
										// empty view is shown.
										handler.post(runnable_listEmpty);
									}

								} catch (Exception e) {
									// Any failure in parsing, casting or number conversion ends
									// here with a toast.
									ToastUtil.showShort(self, "解析数据异常");
								}
							}
						}
					}
				});
	}

}
