/*
 * Shows one child's lesson records for one subject as a list, with a filter spinner in the title
 * bar. onCreate builds the views, binds the adapter to the shared list listmap, then posts the
 * intent extras to a detail endpoint through doAsync. The callback turns each record into display
 * rows and files it into one bucket list by check-in state and flag. It then fills listmap with
 * every record, sorted by lesson number. Choosing a spinner entry rebuilds listmap from those
 * buckets without a new request, so filtering only shows records once a load has filled the
 * buckets.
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
import com.zy.student.adapter.ClassAssistAdapter;
import com.zy.student.adapter.ClassAssistDetailAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;
import com.zy.student.framework.SpinerPopWindow;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 班级管家->某个孩子某一科目的上课信息明细
 */
public class ClassAssistDetailActivity extends BaseActivity implements View.OnClickListener,
        AbstractSpinerAdapter.IOnItemSelectListener {

    /**
     * Title-bar text that shows the current filter; tapping it opens the filter pop window.
     */
    private TextView title_bar_spinner_tvs;
    /**
     * 返回
     */
    private FrameLayout title_image_back;
    /**
     * 标题
     */
    private TextView title_text;
    private TextView class_assist_title_textView;
    /**
     * 载入列表控件
     */
    private ListView listview;
    /**
     * The adapter holds this same instance, so the code changes it in place and calls refreshData
     * rather than replacing it.
     */
    private List listmap = new ArrayList();
    /**
     * Records whose checkInState is 3.
     */
    private List listmap_qingjia = new ArrayList();
    /**
     * Records whose checkInState is 2.
     */
    private List listmap_chidao = new ArrayList();
    /**
     * Records whose checkInState is 0; the header shows its size as remaining lessons.
     */
    private List listmap_weikaishi = new ArrayList();
    /**
     * Records whose checkInState is 1 and whose flag is 3.
     */
    private List listmap_diaochu = new ArrayList();
    /**
     * Every other record, including checkInState 1 with any flag but 3, so the 全部 filter still
     * lists them.
     */
    private List listmap_other = new ArrayList();
    /**
     * 底部"载入数据中"页面
     */
    private View moreView = null;
    private ClassAssistDetailAdapter classAssistDetailAdapter;
    /**
     * 弹出spiner
     */
    private SpinerPopWindow spinerPopWindow;
    /**
     * 弹出spiner对象
     */
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Created while the activity is constructed, so posted runnables run on that thread's looper;
     * used to defer the empty-view and header updates.
     */
    private Handler handler = new Handler();
    /**
     * Lets the anonymous runnables and callbacks reach the activity.
     */
    private Activity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_class_assist_detail_listview);
        // These extras are both the title source and the request parameters, passed unchanged as
        // the POST body.
        Bundle bundle = null;
        bundle = getIntent().getExtras();
        // initView must run before initData, because the adapter is set on the list view found
        // there; the load comes last since its callback uses the footer and the adapter.
        initView();
        initData();
        loadInterfaceData(bundle);
    }

    private void initView() {
        Bundle bundle = null;
        bundle = getIntent().getExtras();
        title_image_back = (FrameLayout) findViewById(R.id.title_image_back_framelayout_spinner);
        title_bar_spinner_tvs = (TextView) findViewById(R.id.title_bar_spinner_tvs);
        title_text = (TextView) findViewById(R.id.title_bar_spinner_center_text);
        // The centre title comes from the extras under the key ClassAssistAdapter.ItemKey_row2.
        title_text.setText(bundle.getCharSequence(ClassAssistAdapter.ItemKey_row2));
        class_assist_title_textView = (TextView) findViewById(R.id.class_assist_title_textView);
        listview = (ListView) findViewById(R.id.class_assist_detail_listview);
        moreView = getLayoutInflater().inflate(R.layout.frame_common_moredata, null);
        // The footer is added before initData sets the adapter, the order older ListView versions
        // require for footer views.
        listview.addFooterView(moreView);
        title_image_back.setOnClickListener(this);
        title_bar_spinner_tvs.setOnClickListener(this);
        List<SpinnerEntity> nameList = new ArrayList<SpinnerEntity>();
        // These ids are parsed as integers in onItemClick to pick buckets, so an id changed here
        // needs a matching case there.
        SpinnerEntity sEntity1 = new SpinnerEntity("1", "全部");
        SpinnerEntity sEntity2 = new SpinnerEntity("2", "请假");
        SpinnerEntity sEntity3 = new SpinnerEntity("3", "调出");
        SpinnerEntity sEntity4 = new SpinnerEntity("4", "未开始");
        nameList.add(sEntity1);
        nameList.add(sEntity2);
        nameList.add(sEntity3);
        nameList.add(sEntity4);
        mSpinerPopWindow = new SpinerPopWindow(this);
        // Index 0 makes 全部 the initial selection.
        mSpinerPopWindow.refreshData(nameList, 0);
        mSpinerPopWindow.setItemListener(this);
    }

    private void initData() {
        classAssistDetailAdapter = new ClassAssistDetailAdapter(this, listmap);
        listview.setAdapter(classAssistDetailAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_image_back_framelayout_spinner:
                onBackPressed();
                break;
            case R.id.title_bar_spinner_tvs:
                // The drop-down is twice as wide as the title-bar text.
                mSpinerPopWindow.setWidth(title_bar_spinner_tvs.getWidth() * 2);
                mSpinerPopWindow.showAsDropDown(title_bar_spinner_tvs);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(SpinnerEntity sn) {
        // Filtering works only on the bucket lists already loaded; no request is made.
        title_bar_spinner_tvs.setText(sn.getItemValue());
        if (!listmap.isEmpty()) {
            listmap.clear();
        }
        // Id 1 joins all five buckets, 2 takes leave, 3 takes transferred-out and 4 takes
        // not-started. An unknown id leaves listmap empty, which shows the empty view.
        switch (Integer.parseInt(sn.getItemId())) {
            case 1:
                listmap.addAll(listmap_qingjia);
                listmap.addAll(listmap_chidao);
                listmap.addAll(listmap_diaochu);
                listmap.addAll(listmap_weikaishi);
                listmap.addAll(listmap_other);
                // The 全部 header reports only late and leave counts; for example, 2 late and 1
                // leave give "迟到:2次     请假:1次".
                class_assist_title_textView.setText("迟到:" + listmap_chidao.size() + "次     请假:" + listmap_qingjia.size() + "次");
                break;
            case 2:
                listmap.addAll(listmap_qingjia);
                class_assist_title_textView.setText("请假:" + listmap_qingjia.size() + "次");
                break;
            case 3:
                listmap.addAll(listmap_diaochu);
                class_assist_title_textView.setText("调出:" + listmap_diaochu.size() + "次");
                break;
            case 4:
                listmap.addAll(listmap_weikaishi);
                class_assist_title_textView.setText("剩余:" + listmap_weikaishi.size() + "课时");
            default:
                break;
        }
        // The list is re-sorted because concatenation groups records by bucket. Order is ascending
        // by lessionSequenceNO, and equal numbers compare as equal.
        Collections.sort(listmap, new Comparator<Map>() {
            public int compare(Map object1, Map object2) {
                return Integer.compare(Integer.parseInt(object1.get("lessionSequenceNO").toString()),
                        Integer.parseInt(object2.get("lessionSequenceNO").toString()));
            }
        });
        // The adapter is refreshed only after sorting, so it never draws the bucket-grouped order.
        classAssistDetailAdapter.refreshData();
        // Nothing matched the filter, so the empty view is shown.
        if (listmap.isEmpty()) {
            handler.post(runnable_listEmpty);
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
    /**
     * Run after a load: resets the filter label to 全部 and the header counts, matching the
     * unfiltered listmap just built.
     */
    Runnable runnable_title = new Runnable() {
        @Override
        public void run() {
            title_bar_spinner_tvs.setText("全部");
            class_assist_title_textView.setText("迟到:" + listmap_chidao.size() + "次     请假:" + listmap_qingjia.size() + "次");
        }
    };

    /**
     * 加载数据
     */
    private void loadInterfaceData(final Bundle bundle) {
        // With no network only a toast is shown; no request is made and the footer is left as it
        // is.
        if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
            ToastUtil.showLong(this, R.string.sys_network_error);
        } else {
            // The footer stays visible as a loading hint until the callback hides it.
            if (moreView.getVisibility() == View.INVISIBLE) {
                moreView.setVisibility(View.VISIBLE);
            }
            if (!listmap.isEmpty()) {
                listmap.clear();
            }
            super.doAsync(this, new CallEarliest<String>() {
                @Override
                public void onCallEarliest() throws Exception {
                }
            }, new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // Only used to log how long the request took.
                    long start = System.currentTimeMillis();
                    String resString = HttpUtil.post(getInterfaceUrl(Config.URL_CLASS_SERVICE_DETAIL_STATE), bundle);
                    L.i(resString);
                    L.i("访问接口消耗的时间==" + (System.currentTimeMillis() - start));
                    return resString;
                }
            }, new Callback<String>() {
                @Override
                public void onCallback(String pCallbackValue) {
                    // The footer is hidden whatever the result is.
                    moreView.setVisibility(View.INVISIBLE);
                    if (pCallbackValue != null) {
                        // An empty string and the marker NETWORK_EXC are both treated as errors;
                        // any other non-null text is parsed as JSON.
                        if ("".equals(pCallbackValue)) {
                            ToastUtil.showShort(self, "访问出错!");
                        } else if ("NETWORK_EXC".equals(pCallbackValue)) {
                            ToastUtil.showShort(self, "访问网络异常http://app.example");
                        } else {
                            try {
                                Map<String, Object> mapStr = JsonUtil.toMap(pCallbackValue);
                                // A missing success or data key throws here, and the catch below
                                // turns that into the parse-error toast.
                                if (Boolean.parseBoolean(mapStr.get("success").toString())) {
                                    // Each record map is changed in place: display keys row1 to
                                    // row4 are added beside the raw fields.
                                    List<Map> listsData = (List) ((Map) mapStr.get("data")).get("studentSubjectsClassLessionFlagModel");
                                    for (Map mapData : listsData) {
                                        // For example, lessionSequenceNO 5 gives "第5讲".
                                        mapData
                                                .put(ClassAssistDetailAdapter.ItemKey_row1, "第" + mapData.get("lessionSequenceNO") + "讲");
                                        // Row 2 joins the month-day of lessionDay and the time
                                        // range from lessionDay to endLessionTime, both parsed as
                                        // long values.
                                        mapData.put(ClassAssistDetailAdapter.ItemKey_row2,
                                                DateUtil.one_to_one_getMonthDay(Long.parseLong(mapData.get("lessionDay").toString()))
                                                        + "  "
                                                        + DateUtil.one_to_one_getHourTime_From_to(
                                                        Long.parseLong(mapData.get("lessionDay").toString()),
                                                        Long.parseLong(mapData.get("endLessionTime").toString())
                                                ));
                                        mapData.put(ClassAssistDetailAdapter.ItemKey_row3, DateUtil.one_to_one_getWeek(Long.parseLong(mapData
                                                .get("lessionDay").toString())));
                                        // flag only matters when checkInState is 1; for example,
                                        // checkInState 2 with flag 3 goes to the late bucket, not
                                        // transferred-out.
                                        Integer flag = (Integer.parseInt(mapData.get("flag").toString()));
                                        Integer checkInState = (Integer.parseInt(mapData.get("checkInState").toString()));
                                        mapData.put(ClassAssistDetailAdapter.ItemKey_row4, DateUtil.checkInState(checkInState, flag));
                                        if (checkInState == 1) {
                                            switch (flag) {
                                                case 3:
                                                    listmap_diaochu.add(mapData);
                                                    break;
                                                default:
                                                    listmap_other.add(mapData);
                                                    break;
                                            }
                                        } else {
                                            switch (checkInState) {
                                                case 0:
                                                    listmap_weikaishi.add(mapData);
                                                    break;
                                                case 2:
                                                    listmap_chidao.add(mapData);
                                                    break;
                                                case 3:
                                                    listmap_qingjia.add(mapData);
                                                    break;
                                                default:
                                                    listmap_other.add(mapData);
                                                    break;
                                            }

                                        }
                                        // Every record also goes into listmap, so the first list
                                        // equals all buckets joined.
                                        listmap.add(mapData);
                                    }
                                    if (!listmap.isEmpty()) {
                                        // Collections.sort is stable, so records with equal lesson
                                        // numbers keep their response order.
                                        Collections.sort(listmap, new Comparator<Map>() {
                                            public int compare(Map object1, Map object2) {
                                                return Integer.compare(Integer.parseInt(object1.get("lessionSequenceNO").toString()),
                                                        Integer.parseInt(object2.get("lessionSequenceNO").toString()));
                                            }
                                        });
                                        classAssistDetailAdapter.refreshData();
                                        // The header and label are updated only when records
                                        // exist.
                                        handler.post(runnable_title);
                                    } else {
                                        // An empty data list and a false success flag both end in
                                        // the empty view.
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

}
