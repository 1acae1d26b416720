/*
 * Loads one set of records from the server and lays them out on screen. onCreate binds the views,
 * keeps the grade name passed in the intent extras, and sends those same extras as the POST
 * parameters of loadInterfaceData. The callback parses the JSON reply and fills the fixed text
 * views from the entries of data.summerHistoryDetailModel. From the first entry only, it then
 * appends one bordered TableLayout per training center into tableLayout_tablerow, built by
 * getTableLayoutAndFirstTablerow and getTablerow. The summary line is stored in titleTiShiString
 * and shown later through handler and runnable_title, which read that shared field.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.OneToOneHistoryAdapter;
import com.zy.student.util.Config;
import com.zy.student.util.DateUtil;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.Callback;

import java.util.List;
import java.util.Map;

/**
 * 1对1翻译类
 */
public class OneToOneTranslationActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout title_image_back;

	private TextView title_text;
	private FrameLayout title_next_textview_framelayout;

	private TextView textView_tishi;
	private String titleTiShiString = null;
	/**
	 * Bound to the looper of the thread that constructs the activity; runnable_title is the only
	 * thing posted to it.
	 */
	private Handler handler = new Handler();
	/**
	 * Lets the anonymous callbacks pass the activity to ToastUtil, where a bare this would mean
	 * the inner object.
	 */
	private Activity self = this;

	/**
	 * Reads titleTiShiString when it runs, not when it is posted, so it shows whatever the parse
	 * loop wrote last.
	 */
	Runnable runnable_title = new Runnable() {
		public void run() {
			textView_tishi.setText(titleTiShiString);
		}
	};
	private LinearLayout tableLayout_tablerow;

	/**
	 * JSON keys read from each training-center entry: its display name, the wrapper holding its
	 * detail rows, and the four values shown in every data row, in column order.
	 */
	private static final String TABLE_TITLE_STRING = "trainingCenterName";
	private static final String TABLE_TITLE_DATA_STRING = "detailList";
	private static final String TABLE_ROW_1_STRING = "oneToManyDiscountName";
	private static final String TABLE_ROW_2_STRING = "summerGrade";
	private static final String TABLE_ROW_3_STRING = "subjectName";
	private static final String TABLE_ROW_4_STRING = "lessionCount";
	private TextView translation_kemu;
	private TextView translation_fangshi;
	private TextView translation_dazhe;
	private TextView translation_dazhe_2;
	private TextView translation_dazhe_3;
	private TextView translation_keshi;
	private TextView translation_xiaoqu;
	private TextView translation_nianji;
	/**
	 * Comes from the launching intent, not from the server reply, and is written into
	 * translation_dazhe for every parsed record.
	 */
	private String gradeNameString;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_onetoone_translation_listview);
		this.initView();
		// The intent must carry extras, because getExtras returns null when there are none, and
		// both getString here and the POST in loadInterfaceData use this bundle.
		Bundle bundle = getIntent().getExtras();
		gradeNameString = bundle.getString(OneToOneHistoryAdapter.ItemKey_row1);
		this.loadInterfaceData(bundle);
	}

	private void initView() {
		title_image_back = (LinearLayout) this.findViewById(R.id.title_image_back);
		title_next_textview_framelayout = (FrameLayout) this.findViewById(R.id.title_next_textview_framelayout);
		title_next_textview_framelayout.setVisibility(View.GONE);

		title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText(R.string.one_to_one_translation_title);

		title_image_back.setOnClickListener(this);

		textView_tishi = (TextView) this.findViewById(R.id.textView_tishi);
		tableLayout_tablerow = (LinearLayout) findViewById(R.id.tableLayout_tablerow);
		translation_kemu = (TextView) this.findViewById(R.id.translation_kemu_title);
		translation_fangshi = (TextView) this.findViewById(R.id.translation_fangshi_title);
		translation_dazhe = (TextView) this.findViewById(R.id.translation_dazhe_title);
		translation_dazhe_2 = (TextView) this.findViewById(R.id.translation_dazhe_2_title);
		translation_dazhe_3 = (TextView) this.findViewById(R.id.translation_dazhe_3_title);
		translation_keshi = (TextView) this.findViewById(R.id.translation_keshi_title);
		translation_xiaoqu = (TextView) this.findViewById(R.id.translation_xiaoqu_title);
		translation_nianji = (TextView) this.findViewById(R.id.translation_nianji_title);
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Without a network it only shows a toast, so no dialog opens and the screen stays empty.
	 * Otherwise the extras bundle is posted, and onCallback turns the reply into views.
	 */
	private void loadInterfaceData(final Bundle bundle) {
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);
		} else {
			if (progressDialog == null) {
				// The last argument makes the dialog cancelable, so the user can dismiss it while
				// the request is still running.
				progressDialog = ProgressDialog.show(this, null, "正在加载...", true, true);
			}
			super.doAsync(this, new CallEarliest<String>() {

				@Override
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {

				@Override
				public String call() throws Exception {
					// Times the request in milliseconds for the log only; the raw response string
					// goes unchanged to onCallback.
					long start = System.currentTimeMillis();
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_ONE_TO_ONE_TRANSLATION_STATE), bundle);
					L.i(resString);
					L.i("访问接口消耗的时间==" + (System.currentTimeMillis() - start));
					return resString;
				}
			}, new Callback<String>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onCallback(String pCallbackValue) {
					// The dialog goes on every outcome.
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// A null reply shows nothing at all. The empty string and "NETWORK_EXC" are
					// treated as error markers before any JSON parsing is tried.
					if (pCallbackValue != null) {
						if ("".equals(pCallbackValue)) {
							ToastUtil.showShort(self, "访问出错!");
						} else {
							if ("NETWORK_EXC".equals(pCallbackValue)) {
								ToastUtil.showShort(self, "访问网络异常http://s.example");
							} else {
								// Any exception in this block, such as a missing "success" key, a
								// wrong cast or a non-numeric firstLessonDate, ends in the single
								// parse-error toast. Views already set before the failure keep
								// their new text.
								try{
									Map<String, Object> mapStr = JsonUtil.toMap(pCallbackValue);
									if (Boolean.parseBoolean(mapStr.get("success").toString())) {
										List<Map> listsData = (List<Map>) ((Map<String, Object>) mapStr.get("data")).get("summerHistoryDetailModel");
										// Every pass writes to the same text views and the same
										// titleTiShiString, so with several records the last one
										// is what stays on screen.
										for (Map mapData : listsData) {
											// Map values are concatenated as objects, so a missing
											// key shows as the text "null", e.g. 协议书号:null.
											titleTiShiString = "协议书号:" + mapData.get("agreementCodeNO") + "   总课时:"
													+ mapData.get("lessionCount");
											translation_kemu.setText("" + mapData.get("applyAgreementType"));
											translation_fangshi.setText("" + mapData.get("beSureType"));
											translation_dazhe.setText(gradeNameString);
											translation_dazhe_2.setText("" + mapData.get("actionGradeName"));
											translation_dazhe_3.setText("" + mapData.get("residuaLession"));
											translation_keshi.setText("" + mapData.get("weekLessonCount"));
											translation_xiaoqu.setText("" + mapData.get("inLessionCount"));
											// The value is turned into a string before
											// Long.parseLong, so it must be an integer. A missing
											// key gives "null", which makes parseLong throw and
											// lands in the catch below.
											translation_nianji.setText(DateUtil.one_to_one_getYearMonthDay(Long.parseLong(""
													+ mapData.get("firstLessonDate"))));
										}
										// Tables are built only from the first record's training
										// centers, and the summary line is posted only when at
										// least one record exists.
										if (!listsData.isEmpty()) {
											List<Map> detailModel = (List<Map>) (((Map<String, Object>) (listsData.get(0).get("trainingCenterDetailList"))).get("trainingCenterDetailModel"));
											for (Map drawmap : detailModel) {
												// StringBuilder.append of a missing name appends
												// "null", so the title cell then reads "null".
												String titleNameString = new StringBuilder().append(drawmap.get(TABLE_TITLE_STRING))
														.toString();
												TableLayout titleTableLayout = getTableLayoutAndFirstTablerow(titleNameString);
												// Used only to add the column-title row once, before
												// the first detail row. A center whose detailModel
												// list is empty gets only its title row.
												int index = 0;
												List<Map<String, Object>> titleData = (List<Map<String, Object>>) ((Map<String, Object>) drawmap
														.get(TABLE_TITLE_DATA_STRING)).get("detailModel");
												for (Object titleObject : titleData) {
													String row1 = ("" + ((Map<String, Object>) titleObject).get(TABLE_ROW_1_STRING));
													String row2 = ("" + ((Map<String, Object>) titleObject).get(TABLE_ROW_2_STRING));
													String row3 = ("" + ((Map<String, Object>) titleObject).get(TABLE_ROW_3_STRING));
													String row4 = ("" + ((Map<String, Object>) titleObject).get(TABLE_ROW_4_STRING));
													// 每个表格的首行为列标题
													if (index == 0) {
														TableRow tableRow = getTablerow("类别", "就读年级", "科目", "课时");
														titleTableLayout.addView(tableRow);
														index++;
													}
													TableRow tableRow = getTablerow(row1, row2, row3, row4);
													titleTableLayout.addView(tableRow);
												}
												// Each table is appended after any already in the
												// container, in the order the server lists the
												// centers.
												tableLayout_tablerow.addView(titleTableLayout);
											}
											// Posted after every table is added, so the summary
											// text appears with the last record's agreementCodeNO
											// and lessionCount.
											handler.post(runnable_title);
										}
									} else {
										ToastUtil.showShort(self, "" + mapStr.get("msg"));
									}
								}catch (Exception e) {
									ToastUtil.showShort(self, "解析数据异常");
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * The black row background shows through the 1-pixel margins that getTextView puts around each
	 * white cell, which draws the grid lines. The four cells match the span of 4 used for the
	 * title cell.
	 */
	private TableRow getTablerow(String row1, String row2, String row3, String row4) {
		TableRow tableRow = new TableRow(this);
		tableRow.setBackgroundColor(Color.parseColor("#000000"));
		TextView textView1 = getTextView(row1);
		TextView textView2 = getTextView(row2);
		TextView textView3 = getTextView(row3);
		TextView textView4 = getTextView(row4);
		tableRow.addView(textView1);
		tableRow.addView(textView2);
		tableRow.addView(textView3);
		tableRow.addView(textView4);
		return tableRow;
	}

	private TextView getTextView(String name) {
		TextView tv = new TextView(this);
		tv.setText(name);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(6, 6, 6, 6);
		tv.setBackgroundColor(Color.parseColor("#ffffff"));
		TableRow.LayoutParams tlp = new TableRow.LayoutParams();
		tlp.setMargins(1, 1, 1, 1);
		tv.setLayoutParams(tlp);
		return tv;
	}

	/**
	 * Shared template. getTableLayoutAndFirstTablerow copies it before setting topMargin, so each
	 * table's margin change leaves this object untouched.
	 */
	private TableLayout.LayoutParams tablelayoutParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
			TableLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Returns a new table with all columns stretched, whose first row is a single cell holding
	 * titleName; the caller adds the detail rows.
	 */
	private TableLayout getTableLayoutAndFirstTablerow(String titleName) {
		TableLayout tableLayout = new TableLayout(this);
		tableLayout.setStretchAllColumns(true);
		TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(tablelayoutParam);
		tableLayoutParams.topMargin = 10;
		tableLayout.setLayoutParams(tableLayoutParams);
		tableLayout.removeAllViews();

		TableRow tableRow = new TableRow(this);
		tableRow.setBackgroundColor(Color.parseColor("#000000"));
		TextView tv = new TextView(this);
		tv.setText(titleName);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(6, 6, 6, 6);
		tv.setBackgroundColor(Color.parseColor("#ffededee"));
		TableRow.LayoutParams tlp = new TableRow.LayoutParams();
		// Span 4 makes the title cell cover all four columns that getTablerow creates.
		tlp.span = 4;
		tlp.setMargins(1, 1, 1, 1);
		tv.setLayoutParams(tlp);
		tableRow.addView(tv);
		tableLayout.addView(tableRow);
		return tableLayout;
	}
}
