/*
 * Collects a login account for each child the parent selected earlier in registration and submits
 * them with the parent's mobile number and password. initView reads the shared "children" list
 * from the registration map in UserConfigManager and shows one labelled input row per selected
 * child, up to three. onClick checks the visible inputs, joins each name label and account into a
 * '#'-separated string, and matches each part back to its child map. loadInterfaceSaveChildren
 * then posts the data with a progress dialog. On success it opens RegisterFinishActivity with the
 * returned password and accountID.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.RegistHaveChildrenAdapter;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.libraryviews.ClearEditText;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.NetUtil;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callback;
import com.zy.student.util.asynctask.IProgressListener;
import com.zy.student.util.asynctask.ProgressCallable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述：孩子信息完善界面
 */
public class RegisterChildrenPrefectActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Kept so the anonymous callbacks in loadInterfaceSaveChildren have a Context for toasts.
	 */
	private Activity self = this;
	private LinearLayout title_image_back;
	private LinearLayout title_image_next;
	private TextView title_text;
	private TextView title_next_textview;
	private TextView regist_children_prefect_title_textView;

	/**
	 * Three fixed rows: slot one, two and three each hold a name label and an account input. They
	 * stay hidden until initView assigns a selected child to them.
	 */
	private LinearLayout linearlayout_children_one;
	private LinearLayout linearlayout_children_two;
	private LinearLayout linearlayout_children_three;
	private TextView textView_children_one;
	private TextView textView_children_two;
	private TextView textView_children_three;
	private ClearEditText editText_children_one;
	private ClearEditText editText_children_two;
	private ClearEditText editText_children_three;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_regist_children_prefect);
		initView();
		// Added to the shared registActivities list so that a successful login in
		// RegisterFinishActivity can finish the registration screens.
		BaseActivity.registActivities.add(this);
	}

	private void initView() {
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);
		title_image_back.setOnClickListener(this);
		title_image_next.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.regist_children_prefect_title);
		title_next_textview = (TextView) findViewById(R.id.title_next_textview);
		title_next_textview.setText(R.string.weak_subject_finish);

		regist_children_prefect_title_textView = (TextView) findViewById(R.id.regist_children_prefect_title_textView);
		regist_children_prefect_title_textView
				.setText(Html
						.fromHtml("请为你的孩子设置登录 \"学生平台\" 的账号,默认的登录密码为:123456"));

		linearlayout_children_one = (LinearLayout) findViewById(R.id.linearlayout_children_one);
		linearlayout_children_two = (LinearLayout) findViewById(R.id.linearlayout_children_two);
		linearlayout_children_three = (LinearLayout) findViewById(R.id.linearlayout_children_three);
		textView_children_one = (TextView) findViewById(R.id.textView_children_one);
		textView_children_two = (TextView) findViewById(R.id.textView_children_two);
		textView_children_three = (TextView) findViewById(R.id.textView_children_three);
		editText_children_one = (ClearEditText) findViewById(R.id.editText_children_one);
		editText_children_two = (ClearEditText) findViewById(R.id.editText_children_two);
		editText_children_three = (ClearEditText) findViewById(R.id.editText_children_three);

		// Only children whose ItemKey_row6 value reads "true" get a row. index counts those
		// selected children, not list positions. For example, if entries 0 and 2 are selected,
		// entry 0 fills row one and entry 2 fills row two. A fourth selected child gets no row.
		// Any entry with a null row6 value throws on toString.
		if (UserConfigManager.getInstance().getUserregistMap().get("children") != null) {
			List<Map> _listmap = (List<Map>) UserConfigManager.getInstance()
					.getUserregistMap().get("children");
			Map map_ = null;
			int index = 0;
			for (int i = 0; i < _listmap.size(); i++) {
				map_ = _listmap.get(i);
				if (map_.get(RegistHaveChildrenAdapter.ItemKey_row6).toString()
						.equals("true")) {
					if (index == 0) {
						linearlayout_children_one.setVisibility(View.VISIBLE);
						textView_children_one.setText(map_.get("fullName")
								.toString() + ":");
					} else if (index == 1) {
						linearlayout_children_two.setVisibility(View.VISIBLE);
						textView_children_two.setText(map_.get("fullName")
								.toString() + ":");
					} else if (index == 2) {
						linearlayout_children_three.setVisibility(View.VISIBLE);
						textView_children_three.setText(map_.get("fullName")
								.toString() + ":");
					}
					index++;
				}
			}
		}
	}

	@Override
	public void onClick(View pView) {
		switch (pView.getId()) {
		case R.id.title_image_back:
			onBackPressed();
			break;
		// Does nothing unless the registration map still holds the "children" list.
		case R.id.title_image_next:
			// 进行网络提交数据
			if (UserConfigManager.getInstance().getUserregistMap().get("children") != null) {
				// selectChildren ends up holding the child maps that matched an entered account.
				// It is sent as JSON together with the mobile and password strings from the
				// registration map. A missing mobile or password throws on toString.
				List<Map<String, Object>> selectChildren = new ArrayList<Map<String, Object>>();
				StringBuffer sbBuffer = new StringBuffer();
				// 做判断用
				List<Map> _listmap = (List<Map>) UserConfigManager.getInstance()
						.getUserregistMap().get("children");
				Map map_ = null;
				// Rows are checked by list position i, and only the first three positions are
				// considered. Each visible row must have text.
				for (int i = 0; i < _listmap.size(); i++) {
					map_ = _listmap.get(i);
					if (i == 0
							&& linearlayout_children_one.getVisibility() == View.VISIBLE) {
						if (TextUtils.isEmpty(editText_children_one.getText()
								.toString())) {
							ToastUtil
									.showShort(RegisterChildrenPrefectActivity.this,
											"孩子账号不能为空");
							// An empty account on any visible row stops the whole submission, and
							// nothing is sent.
							return;
						}
						// Each part has the form label + "-" + account, and the label already ends
						// in ':'. For example, "Tom:-tom01#".
						sbBuffer.append(textView_children_one.getText() + "-"
								+ editText_children_one.getText() + "#");
					} else if (i == 1
							&& linearlayout_children_two.getVisibility() == View.VISIBLE) {
						if (TextUtils.isEmpty(editText_children_two.getText()
								.toString())) {
							ToastUtil
									.showShort(RegisterChildrenPrefectActivity.this,
											"孩子账号不能为空");
							return;
						}
						sbBuffer.append(textView_children_two.getText() + "-"
								+ editText_children_two.getText() + "#");
					} else if (i == 2
							&& linearlayout_children_three.getVisibility() == View.VISIBLE) {
						if (TextUtils.isEmpty(editText_children_three.getText()
								.toString())) {
							ToastUtil
									.showShort(RegisterChildrenPrefectActivity.this,
											"孩子账号不能为空");
							return;
						}
						// The third part is written with a leading '#' instead of a trailing one.
						// Splitting then yields an empty element, which matches no child name
						// unless a fullName is empty.
						sbBuffer.append("#" + textView_children_three.getText()
								+ "-" + editText_children_three.getText());
					}
				}
				if (sbBuffer.length() > 0) {
					String nameAndacount = sbBuffer.toString();
					// 拼装用户信息
					String[] nbs = nameAndacount.split("#");
					// Each '#' part is matched against the child maps in list order. The first map
					// whose fullName occurs in the part wins, so a name that is a substring of a
					// later child's name can claim that part.
					for (int i = 0; i < nbs.length; i++) {
						String nc = nbs[i];
						for (int j = 0; j < _listmap.size(); j++) {
							map_ = _listmap.get(j);
							if (nc.contains("" + map_.get("fullName"))) {
								// 包含名字
								map_.put("accUserID", nc.split("-")[1]);
								// Before this add, the text after the first '-' was stored as
								// accUserID directly in the shared child map. For example,
								// "Tom:-tom01" gives "tom01". An account containing '-' is cut at
								// that dash.
								selectChildren.add(map_);
								break;
							}
						}
					}
				}
				// 所有参数判断通过，那么可以拼装数据了
				loadInterfaceSaveChildren(makeBundleParams("mt", "1",
						"mobile",
						UserConfigManager.getInstance().getUserregistMap()
								.get("mobile").toString(),
						"password",
						UserConfigManager.getInstance().getUserregistMap()
								.get("password").toString(),

						"children",
						JsonUtil.setListString(selectChildren)
						));
			}
			break;
		default:
			break;
		}

	}

	private void loadInterfaceSaveChildren(final Bundle _bundle) {
		// Without a network it only shows a toast; nothing is posted.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);
		} else {
			super.doProgressAsync(RegisterChildrenPrefectActivity.this,
					ProgressDialog.STYLE_HORIZONTAL, "温馨提示", "正在努力处理中...", new CallEarliest<String>() {
						@Override
						public void onCallEarliest() throws Exception {

						}
					}, new ProgressCallable<String>() {
						// The HTTP post runs here, and its returned string is handled in the
						// Callback below.
						@Override
						public String call(
								IProgressListener pProgressListener)
								throws Exception {
							// 响应中带有密码，不写入日志
							String resString = HttpUtil
									.post(getInterfaceUrl(Config.URL_REGIST_PARENTMESSAGE_STATE),
											_bundle);
							return resString;
						}
					}, new Callback<String>() {
						@Override
						public void onCallback(String pCallbackValue) {
							// An empty response is treated as a failed request.
							if ("".equals(pCallbackValue)) {
								ToastUtil.showShort(
										self,
										"访问出错!");
								return;
							}
							// A "success" value of "false" shows the server's msg. NETWORK_EXC is
							// checked only after the response has been parsed as JSON.
							Map<String, Object> map = JsonUtil
									.toMap(pCallbackValue);
							if ("false".equals(map.get("success") + "")) {
								ToastUtil.showShort(
										self,
										map.get("msg").toString());
								return;
							} else if ("NETWORK_EXC".equals(pCallbackValue)) {
								ToastUtil.showShort(
										self,
										"访问网络异常http://platform.example");
								return;
							}
							Map map2 = (Map) map.get("data");
							// The "data" object must contain password and accountID. Both are
							// passed on through the REGIST_* keys that RegisterFinishActivity
							// declares.
							startActivity_ToClass(
									RegisterFinishActivity.class,
									makeBundleParams(
											"selectStrCharSequence",
											"否",
											RegisterFinishActivity.REGIST_TYPE,
											RegisterFinishActivity.REGIST_HAVE_CHILDREN,
											RegisterFinishActivity.REGIST_PASSWORD,
											map2.get("password").toString(),
											RegisterFinishActivity.REGIST_ACCOUNTID,
											map2.get("accountID").toString()));
						}
					});
		}
	}
}
