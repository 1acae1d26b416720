/*
 * Shows how many lessons one child attended per subject within a date range, ending with a total
 * row. onCreate reads studentId, builds the child spinner from the stored account children and the
 * date picker, then loads with parameters set up by DateUtil.oneToOneHistoryBundle. Later loads
 * start when another child is chosen or an end date is picked. Each one posts studentId, startDate
 * and endDate, then gives the list view a new adapter built from the response. studentIdString
 * carries the current child between these triggers.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.AbstractSpinerAdapter;
import com.zy.student.adapter.ClassHistoryAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;
import com.zy.student.framework.SpinerPopWindow;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.libraryviews.SelectBirthday;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级历史
 */
public class ClassHistorylActivity extends BaseActivity implements View.OnClickListener,
        AbstractSpinerAdapter.IOnItemSelectListener, SelectBirthday.DateTimeSubmitListener {
    /**
     * The current child id; set from the extras and changed by spinner picks, so a later date pick
     * queries that child.
     */
    private String studentIdString = null;
    private ClassHistoryAdapter classHistoryAdapter;
    private List listmap = new ArrayList();
    private TextView title_bar_spinner_tvs;
    /**
     * 返回
     */
    private FrameLayout title_image_back;
    /**
     * 标题
     */
    private TextView title_text;
    /**
     * 载入列表控件
     */
    private ListView listview;
    /**
     * 底部"载入数据中"页面
     */
    private View moreView = null;
    /**
     * 弹出spiner
     */
    private SpinerPopWindow spinerPopWindow;
    /**
     * 弹出spiner对象
     */
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * 日期控件
     */
    private SelectBirthday selectBirthday;
    /**
     * Their text is sent unchanged as startDate and endDate.
     */
    private TextView start_date_textview, end_date_textview;
    private UserConfigManager userConfigManager;
    private Handler handler = new Handler();
    private Activity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_class_history_listview);
        // The application context must be a FrameworkApplication, or this cast throws.
        userConfigManager = ((FrameworkApplication) getApplicationContext()).getUserConfigManager();
        studentIdString = getIntent().getExtras().getString("studentId");
        initView();
        initData();
        Bundle bundle;
        // The first request starts from studentId alone; DateUtil.oneToOneHistoryBundle is given
        // this bundle and both date fields before the load.
        bundle = makeBundleParams("studentId", studentIdString);
        DateUtil.oneToOneHistoryBundle(bundle, start_date_textview, end_date_textview);
        loadInterfaceData(bundle);
    }

    private void initView() {
        title_image_back = (FrameLayout) findViewById(R.id.title_image_back_framelayout_spinner);
        start_date_textview = (TextView) findViewById(R.id.start_date_textview);
        end_date_textview = (TextView) findViewById(R.id.end_date_textview);
        start_date_textview.setOnClickListener(this);
        end_date_textview.setOnClickListener(this);
        title_bar_spinner_tvs = (TextView) findViewById(R.id.title_bar_spinner_tvs);
        title_text = (TextView) findViewById(R.id.title_bar_spinner_center_text);
        title_text.setText(R.string.class_history);
        listview = (ListView) findViewById(R.id.activity_history_listview);
        moreView = getLayoutInflater().inflate(R.layout.frame_common_moredata, null);
        listview.addFooterView(moreView);
        title_image_back.setOnClickListener(this);
        title_bar_spinner_tvs.setOnClickListener(this);
        List<SpinnerEntity> nameList = new ArrayList<SpinnerEntity>();
        // Each child becomes a spinner entry with memberID as id and fullName as label; the "" +
        // turns either value into a string even when it is null.
        List<Map<String, Object>> spinner_listmap = userConfigManager.getACCOUNT_USER_CHILDREN_MAP("2");
        if (spinner_listmap != null) {
            int childrenIndex = 0;
            for (Map m : spinner_listmap) {
                SpinnerEntity sEntity = new SpinnerEntity("" + m.get("memberID"), "" + m.get("fullName"));
                nameList.add(sEntity);
                // childrenIndex makes only the first child that matches studentIdString set the
                // title-bar label.
                if (childrenIndex == 0 && isChildWithSourceId(m, studentIdString)) {
                    title_bar_spinner_tvs.setText(m.get("fullName").toString());
                    childrenIndex++;
                }
            }
            // The pop window is created only when the children list is non-null; otherwise it
            // stays null, and onClick and onItemClick skip it.
            mSpinerPopWindow = new SpinerPopWindow(this);
            mSpinerPopWindow.refreshData(nameList, 0);
            mSpinerPopWindow.setItemListener(this);
        }
    }

    private void initData() {
        // The picker's submit callback is onSubmitDate below.
        selectBirthday = new SelectBirthday(this);
        selectBirthday.setDateTimeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_date_textview:
                if (selectBirthday == null) {
                    selectBirthday = new SelectBirthday(this);
                }
                // false means picking a start date only fills the field and starts no query.
                selectBirthday.setTextview(start_date_textview, false);
                selectBirthday.showAtLocation(start_date_textview, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.end_date_textview:
                // An end date can be picked only after a start date has been set.
                if (TextUtils.isEmpty(start_date_textview.getText())) {
                    ToastUtil.showShort(this, R.string.class_history_startdate_isnotnull);
                } else {
                    if (selectBirthday == null) {
                        selectBirthday = new SelectBirthday(this);
                    }
                    // true means picking an end date starts a query right away.
                    selectBirthday.setTextview(end_date_textview, true);
                    selectBirthday.showAtLocation(end_date_textview, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.title_image_back_framelayout_spinner:
                onBackPressed();
                break;
            case R.id.title_bar_spinner_tvs:
                if (mSpinerPopWindow != null) {
                    mSpinerPopWindow.setWidth(title_bar_spinner_tvs.getWidth() * 2);
                    mSpinerPopWindow.showAsDropDown(title_bar_spinner_tvs);
                }
                break;
        }
    }

    @Override
    public void onItemClick(SpinnerEntity sn) {
        if (mSpinerPopWindow != null) {
            title_bar_spinner_tvs.setText(sn.getItemValue());
            // Stored so that later date picks query this child.
            studentIdString = sn.getItemId();
            Bundle newBundle = makeBundleParams("studentId", sn.getItemId());
            // The chosen child is queried over the dates that the two fields show.
            newBundle.putSerializable("startDate", start_date_textview.getText().toString());
            newBundle.putSerializable("endDate", end_date_textview.getText().toString());
            loadInterfaceData(newBundle);
        }
    }

    @Override
    public void onSubmitDate(String datetime, TextView tv, boolean autoQuery) {
        // The field is set first, so it holds the picked value when the bundle below reads the
        // start field.
        tv.setText(datetime);
        if (autoQuery) {
            Bundle bundle;
            bundle = makeBundleParams("studentId", studentIdString);
            bundle.putSerializable("startDate", start_date_textview.getText().toString());
            // The end date comes from the picked value itself, which the field now shows as well.
            bundle.putSerializable("endDate", datetime);
            loadInterfaceData(bundle);
        }
    }

    /**
     * 加载数据
     */
    private void loadInterfaceData(final Bundle bundle) {
        // With no network only a toast is shown, and the current list is kept.
        if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
            ToastUtil.showLong(this, R.string.sys_network_error);
        } else {
            if (moreView.getVisibility() == View.INVISIBLE) {
                moreView.setVisibility(View.VISIBLE);
            }
            super.doAsync(self, new CallEarliest<String>() {
                @Override
                public void onCallEarliest() throws Exception {
                }
            }, new Callable<String>() {
                @Override
                public String call() throws Exception {
                    long start = System.currentTimeMillis();
                    String resString = HttpUtil.post(getInterfaceUrl(Config.URL_ONE_TO_ONE_HISTORYCLASS_STATE), bundle);
                    L.i(resString);
                    L.i("访问接口消耗的时间==" + (System.currentTimeMillis() - start));
                    return resString;
                }
            }, new Callback<String>() {
                @Override
                public void onCallback(String pCallbackValue) {
                    moreView.setVisibility(View.INVISIBLE);
                    if (pCallbackValue != null) {
                        if ("".equals(pCallbackValue)) {
                            ToastUtil.showShort(self, "访问出错!");
                        } else if ("NETWORK_EXC".equals(pCallbackValue)) {
                            ToastUtil.showShort(self, "访问网络异常http://app.example");
                        } else {
                            try {

                                Map<String, Object> mapStr = JsonUtil.toMap(pCallbackValue);
                                if (Boolean.parseBoolean(mapStr.get("success").toString())) {
                                    // A fresh local list per response; the new adapter below is
                                    // built from it, so rows of a previous child or date range do
                                    // not remain.
                                    List<Map> listmap = new ArrayList<Map>();
                                    List<Map> listsData = (List) ((Map) mapStr.get("data")).get("attendedLessionCountModel");
                                    // Running total of lessionCount; for example, subjects with 2
                                    // and 1.5 lessons give a total of 3.5.
                                    Double count = new Double(0);
                                    for (Map mapData : listsData) {
                                        mapData.put(ClassHistoryAdapter.ItemKey_row1, mapData.get("gradeName").toString());
                                        mapData.put(ClassHistoryAdapter.ItemKey_row2, mapData.get("subjectName").toString());
                                        Double lessionCount = Double.parseDouble(mapData.get("lessionCount").toString());
                                        count += lessionCount;
                                        mapData.put(ClassHistoryAdapter.ItemKey_row3, lessionCount);
                                        listmap.add(mapData);
                                    }
                                    // The total row is added only when there is at least one
                                    // subject. It carries the string count in rows 1 and 2 and the
                                    // sum in row 3.
                                    if (!listmap.isEmpty()) {
                                        Map map = new HashMap();
                                        map.put(ClassHistoryAdapter.ItemKey_row1, "count");
                                        map.put(ClassHistoryAdapter.ItemKey_row2, "count");
                                        map.put(ClassHistoryAdapter.ItemKey_row3, count);
                                        listmap.add(map);
                                    }
                                    // A new adapter replaces the old one on each successful parse.
                                    classHistoryAdapter = new ClassHistoryAdapter(self, listmap);
                                    listview.setAdapter(classHistoryAdapter);
                                    // An empty result still gets an empty adapter first, then the
                                    // empty view.
                                    if (listmap.isEmpty()) {
                                        handler.post(runnable_listEmpty);
                                    }
                                } else {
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

    /**
     * Shows the layout's R.id.empty view when the list has no rows; it is posted so it runs after
     * the current message finishes.
     */
    Runnable runnable_listEmpty = new Runnable() {
        @Override
        public void run() {
            listview.setEmptyView(self.findViewById(R.id.empty));
        }
    };

}
