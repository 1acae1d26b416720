/*
 * Shows the feedback details for one lesson. onCreate posts the "lessonNo" extra to the
 * classroom-detail interface on a background call. The callback stores the response's "data" map
 * in mapStr and posts runnable_message to the main-thread handler, which fills the text views.
 * mapStr is the state shared by the click handlers, so the chat button and the image tap only act
 * once a response has arrived. LoadImageTask gets the teacher's image from a memory cache, or else
 * from a file under external storage named after the URL's last segment, downloading that file
 * when it is absent.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.ClassroomBeedbackAdapter;
import com.zy.student.framework.SpinerPopWindow;
import com.zy.student.jpushmessage.AsyncImageLoader;
import com.zy.student.jpushmessage.DialogueActivity;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 课程反馈详情Activity
 */
public class ClassroomFeedbackDetailActivity extends BaseActivity implements View.OnClickListener{

	
	private LinearLayout title_image_back;//返回按钮
	private TextView title_text;//标题
	private TextView title_next_textview;//下一步》视图
	private boolean text_row_flag = true;
	
	private SpinerPopWindow spinerPopWindow;
	private ClassroomBeedbackAdapter classroomBeedbackAdapter;
	private Button button_toteacher;//跳转到老师聊天
	private ImageView imageView;
	private TextView textView_week;//星期
	private TextView textView_time;//时间
	private TextView textView_keshi;//课时
	private TextView textView_kazuo;//卡座
	private TextView textView_kechengzhuti;//课程主题
	private TextView textView_isfinish;//完成内容
	private TextView textView_notfinish;//未完成内容
	private TextView textView_bentangfankui;//本堂课程反馈
	private TextView textView_bencizuoye;//下次课程作业
	
	/**
	 * The "data" object of the latest response. It is null until a response is parsed and is set
	 * back to null when each request starts, so every reader treats null as "not loaded yet".
	 */
	private Map<String, Object> mapStr = null;
	private Activity self = this;
	/**
	 * Created during field initialisation on the main thread, so runnables posted to it touch
	 * views on the UI thread.
	 */
	private Handler handler = new Handler();
	private TextView textView_teacher_message;
	private ImageView imageView_teacher_imgUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_classroom_beedback_detail);
		initView();
		// The starting intent must carry extras; if getExtras() returned null, this line and
		// initView would throw.
		loadInterfaceData(makeBundleParams("lessonNo", getIntent().getExtras().getString("lessonNo")));
	}
	
	private void initView(){
		title_image_back = (LinearLayout)findViewById(R.id.title_image_back);
		title_text = (TextView)findViewById(R.id.title_text);
		title_next_textview = (TextView)findViewById(R.id.title_next_textview);
		title_next_textview.setOnClickListener(this);
		
		title_text.setText(R.string.classroom_feedback_title);
		title_next_textview.setText(R.string.class_history_right_title);
		// The "ISVISIABLE" extra must be present, because equals is called on the value it
		// returns. Only the exact value "FALSE" hides the history link.
		if(getIntent().getExtras().getString("ISVISIABLE").equals("FALSE")){
			title_next_textview.setVisibility(View.INVISIBLE);
		}
		
		button_toteacher=(Button)findViewById(R.id.button_toteacher);
		
		title_image_back.setOnClickListener(this);
		button_toteacher.setOnClickListener(this);
		textView_week=(TextView)findViewById(R.id.textView_week);
		textView_time=(TextView)findViewById(R.id.textView_time);
		textView_keshi=(TextView)findViewById(R.id.textView_keshi);
		textView_kazuo=(TextView)findViewById(R.id.textView_kazuo);
		textView_kechengzhuti=(TextView)findViewById(R.id.textView_kechengzhuti);
		textView_isfinish=(TextView)findViewById(R.id.textView_isfinish);
		textView_notfinish=(TextView)findViewById(R.id.textView_notfinish);
		textView_bentangfankui=(TextView)findViewById(R.id.textView_bentangfankui);
		textView_bencizuoye=(TextView)findViewById(R.id.textView_bencizuoye);
		textView_teacher_message = (TextView)findViewById(R.id.textView_teacher_message);
		// Shows the bare teacher name from the extra; runnable_message later replaces it with the
		// "老师:  " prefixed name from the response.
		textView_teacher_message.setText(getIntent().getExtras().getString("TEACHERNAME"));
		
		imageView_teacher_imgUrl = (ImageView)findViewById(R.id.imageView_teacher_imgUrl);
		imageView_teacher_imgUrl.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_teacher_imgUrl:
			// The tap is ignored until a response with an http image URL has been loaded.
			if (mapStr == null || mapStr.get("imageUrl") == null || !(""+mapStr.get("imageUrl")).startsWith("http"))
				return;
			String _imageUrl = ""+mapStr.get("imageUrl");
			int lastSlashIndex = _imageUrl.lastIndexOf("/");
			String imageName = _imageUrl.substring(lastSlashIndex + 1);
			String imageDir = Environment.getExternalStorageDirectory().getPath() + "/StudentPlatform/";
			String imagePath = imageDir + imageName;
			File file = new File(imagePath);
			// The viewer opens only once the download has left a file on disk; before that the tap
			// does nothing.
			if(file != null && file.isFile()){
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(intent);
			}
			break;
			
		case R.id.button_toteacher:
			// Concatenating a null with "" yields "null", so this test also catches values that
			// print as "null".
			if(mapStr == null || mapStr.get("bizTeacherId") == null || "null".equals(""+mapStr.get("bizTeacherId"))){
				ToastUtil.showShort(this, "找不到老师,无法聊天");
				break;
			}
			Intent intent = new Intent();
			intent.setClass(this, DialogueActivity.class);
			intent.putExtra("teacherName", ""+mapStr.get("teacherName"));
			intent.putExtra("teacherId", ""+mapStr.get("bizTeacherId"));
			// The same fixed photo path is sent for every teacher.
			intent.putExtra("photoUrl", "images/pic/a5.jpg");
			startActivity(intent);
			break;
		case R.id.title_image_back:
			onBackPressed();
			break;
		case R.id.title_next_textview:
			// Passes both student-number extras from this screen's intent on to the history
			// screen.
			startActivity_ToClass(ClassroomFeedbackHistoryActivity.class,makeBundleParams("studentNo", getIntent().getExtras().getString("studentNo"),"studentNo_2", getIntent().getExtras().getString("studentNo_2")));
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the main thread after the callback stores mapStr. Both lesson dates must be numeric
	 * millisecond values, because a missing value prints as "null" and Long.parseLong would reject
	 * it.
	 */
	Runnable runnable_message = new Runnable() {
		
		@Override
		public void run() {
			if(mapStr != null){
				Long lessonStartDate = Long.parseLong(""+mapStr.get("lessonStartDate"));//开始时间
				Long lessonEndDate = Long.parseLong(""+mapStr.get("lessonEndDate"));//结束时间
				textView_week.setText(DateUtil.one_to_one_getWeek(lessonStartDate));
				textView_time.setText(DateUtil.one_to_one_getYearMonthDay(lessonStartDate)+"  "+DateUtil.one_to_one_getHourTime_From_to(lessonStartDate, lessonEndDate));
				// Appends the unit to the raw value, so a lessonHour of 2 shows "2课时".
				textView_keshi.setText(mapStr.get("lessonHour")+"课时");
				// When there is no seat name, only the label is shown instead of "卡座null".
				if("null".equals(""+mapStr.get("seatName"))){
					textView_kazuo.setText("卡座");
				}else{
					textView_kazuo.setText("卡座"+mapStr.get("seatName"));
				}
				textView_bentangfankui.setText(mapStr.get("teachingFeedbackMsg")+"");
				textView_teacher_message.setText("老师:  "+mapStr.get("teacherName"));
				
				// INVISIBLE hides the image but keeps its layout space. Each time this runs with a
				// valid URL, it starts a new LoadImageTask.
				if(mapStr.get("imageUrl") != null && (""+mapStr.get("imageUrl")).startsWith("http")){
					imageView_teacher_imgUrl.setVisibility(View.VISIBLE);
					LoadImageTask task = new LoadImageTask(imageView_teacher_imgUrl);
					task.execute(""+mapStr.get("imageUrl"));
				}else{
					imageView_teacher_imgUrl.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	
	/**
	 * 访问接口
	 * @param bundle
	 */
	private void loadInterfaceData(final Bundle bundle){
		// When the device is offline, only a toast is shown and no request is sent.
		if (NetUtil.getNetworkState(self) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(self, R.string.sys_network_error);
		}
		else{
			super.doAsync(this, new CallEarliest<String>() {
				@Override
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {
				@Override
				public String call() throws Exception {
					long start = System.currentTimeMillis();
					// Runs on the background thread and clears the old data, so taps made during
					// the request see "not loaded".
					mapStr = null;
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_CLASSROOM_DETAIL_STATE), bundle);
					L.i(resString);
					L.i("访问接口消耗的时间=="+(System.currentTimeMillis()-start));
					return resString;
				}
			}, new Callback<String>() {
				@SuppressWarnings("unchecked")
				@Override
				public void onCallback(String pCallbackValue) {
					// An empty reply and the "NETWORK_EXC" marker string are each handled with a
					// toast, and nothing is parsed.
					if ("".equals(pCallbackValue)) {
						ToastUtil.showLong(self, "没有课堂反馈信息");
					} else if("NETWORK_EXC".equals(pCallbackValue)){
						ToastUtil.showShort(self, "访问网络异常http://s.example");
						return;
					}else{
						try{
							Map<String, Object> map = JsonUtil.toMap(pCallbackValue);
							// Treats both a missing "data" key and one that prints as "null" as
							// having no feedback.
							if(map.get("data") != null && !"null".equals(""+map.get("data"))){
								mapStr = (Map<String, Object>) map.get("data");
								// An empty data object leaves the screen unchanged and shows no
								// toast.
								if(mapStr.size()!=0){
									handler.post(runnable_message);
								}
							}else{
								ToastUtil.showLong(self, "没有课堂反馈信息");
							}
						}catch(Exception e){
							ToastUtil.showShort(self, "解析数据异常");
						}
					}
				}
			});
		}
	}
	
	/**
	 * Loads a bitmap for one ImageView. The work runs in doInBackground, and the result is applied
	 * in onPostExecute on the main thread.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView mImageView;
        private String mImageUrl;

        public LoadImageTask() {

        }

        public LoadImageTask(ImageView imageView) {
            this.mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            mImageUrl = params[0];
            // The memory cache is keyed by the full URL string, so the same URL is decoded only
            // once while it stays cached.
            Bitmap imageBitmap = AsyncImageLoader.getInstance().getBitmapFromMemoryCache(mImageUrl);
            if (imageBitmap == null) {
                imageBitmap = loadImage(mImageUrl);
            }
            return imageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
            }
        }

        /**
         * Reuses the saved file when it exists. Otherwise it downloads the file first, then
         * decodes it and caches the bitmap under the URL.
         */
        private Bitmap loadImage(String imageUrl) {
            File imageFile = new File(getImagePath(imageUrl));
            if (!imageFile.exists()) {
                downloadImage(imageUrl);
            }
            if (imageUrl != null) {
                Bitmap bitmap = AsyncImageLoader.decodeSampledBitmapFromResource(imageFile.getPath(), 0);
                if (bitmap != null) {
                    AsyncImageLoader.getInstance().addBitmapToMemoryCache(imageUrl, bitmap);
                    return bitmap;
                }
            }
            return null;
        }

        /**
         * The storage state is only logged; the download is attempted whether or not external
         * storage is mounted.
         */
        private void downloadImage(String imageUrl) {
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                Log.d("TAG", "monted sdcard");
            } else {
                Log.d("TAG", "has no sdcard");
            }
            HttpURLConnection con = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            File imageFile = null;
            try {
                URL url = new URL(imageUrl);
                con = (HttpURLConnection) url.openConnection();
                // Waits up to 5 seconds to connect and 15 seconds between reads; a timeout lands
                // in the catch block.
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(15 * 1000);
                con.setDoInput(true);
                con.setDoOutput(true);
                bis = new BufferedInputStream(con.getInputStream());
                imageFile = new File(getImagePath(imageUrl));
                FileOutputStream fos = new FileOutputStream(imageFile);
                bos = new BufferedOutputStream(fos);
                // Copies the body in chunks of up to 1024 bytes and flushes after each chunk.
                byte[] b = new byte[1024];
                int length;
                while ((length = bis.read(b)) != -1) {
                    bos.write(b, 0, length);
                    bos.flush();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            	// a cut-off download is not kept, so the next load fetches it again
            	if (imageFile != null) {
            		imageFile.delete();
            	}
            } finally {
                // The streams and the connection are released whether the copy succeeded or
                // failed.
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
            // Decodes the written file and puts the result in the memory cache under the URL. The
            // bitmap is not returned from here.
            if (imageFile != null) {
                Bitmap bitmap = AsyncImageLoader.decodeSampledBitmapFromResource(imageFile.getPath(), 0);
                if (bitmap != null) {
                    AsyncImageLoader.getInstance().addBitmapToMemoryCache(imageUrl, bitmap);
                }
            }
        }

        /**
         * 获取存储Image的路径
         * @param imageUrl
         * @return
         */
        private String getImagePath(String imageUrl) {
            // Keeps only the text after the last "/", so two URLs that end in the same file name
            // share one file. For example, ".../a/x.png" and ".../b/x.png" both map to
            // "StudentPlatform/x.png".
            int lastSlashIndex = imageUrl.lastIndexOf("/");
            String imageName = imageUrl.substring(lastSlashIndex + 1);
            String imageDir = Environment.getExternalStorageDirectory().getPath() + "/StudentPlatform/";
            File file = new File(imageDir);
            // Creates the directory as a side effect, so the FileOutputStream in downloadImage has
            // a parent to write into.
            if (!file.exists()) {
                file.mkdirs();
            }
            String imagePath = imageDir + imageName;
            return imagePath;
        }

    }
}
