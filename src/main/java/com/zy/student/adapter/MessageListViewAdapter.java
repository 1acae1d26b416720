/*
 * Shows news items as rows with a title, source, date and a picture fetched over HTTP. getView
 * fills the text, clears the picture and tags the image view with the item's URL plus its
 * position. An empty or "null" URL gets a placeholder background, and a URL held in the
 * soft-reference cache is shown at once. Otherwise a MyAsyncTask downloads the picture through
 * getBitmapByUrl, caches it, and draws it only if the view's tag still names the same URL and
 * position.
 */
package com.zy.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.entity.News;
import com.zy.student.util.AppUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class MessageListViewAdapter extends BaseAdapter {

	private List<News> newss;
	private Context context;
	/**
	 * Keyed by the item's relative URL. SoftReference lets the collector reclaim bitmaps under
	 * memory pressure, so a cache hit needs both a map entry and a non-null get().
	 */
	private HashMap<String, SoftReference<Bitmap>> hashMap = new HashMap<String, SoftReference<Bitmap>>();

	public MessageListViewAdapter(List<News> newss, Context context) {
		this.newss = newss;
		this.context = context;
	}

	@Override
	public int getCount() {
		return newss.size();
	}

	@Override
	public Object getItem(int position) {
		return newss.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The list is held by reference, so callers change it in place and then call this to redraw.
	 */
	public void refreshData(){
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		else {
			convertView = View.inflate(context,R.layout.message_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.message_listview_text_title = (TextView) convertView.findViewById(R.id.message_listview_text_title);
			viewHolder.message_listview_text_source = (TextView) convertView.findViewById(R.id.message_listview_text_source);
			viewHolder.message_listview_text_date = (TextView) convertView.findViewById(R.id.message_listview_text_date);
			viewHolder.message_listview_image = (ImageView) convertView.findViewById(R.id.message_listview_image);
			convertView.setTag(viewHolder);
		}
		if (newss != null) {
			    News news = newss.get(position);
			    String title = (news.getTitle() == null) ? "" : news.getTitle();
				String source = (news.getSource() == null) ?  "" : news.getSource();
				String date = (news.getDate() == null ) ? "" : news .getDate();
				String url = (news.getUrl() == null ) ? "" : news .getUrl();
				viewHolder.message_listview_text_title.setText(title);
				viewHolder.message_listview_text_source.setText(source);
				viewHolder.message_listview_text_date.setText(date);
				ImageView imageView = viewHolder.message_listview_image;
				// Clearing first stops a recycled row from showing the previous row's picture
				// while its own picture loads.
				imageView.setImageBitmap(null);
				// the tag identifies the row this recycled view currently shows
				imageView.setTag(newss.get(position).getUrl() + position);
				
				if(newss.get(position).getUrl() == null || newss.get(position).getUrl().equals("")||newss.get(position).getUrl().equals("null")){
					viewHolder.message_listview_image.setBackgroundResource(R.drawable.empty_photo);
				}else{
					if (newss.get(position).getUrl() != null&& !newss.get(position).getUrl().equals("null") && !newss.get(position).getUrl().equals("")) {
						if (hashMap.get(newss.get(position).getUrl())!= null && hashMap.get(newss.get(position).getUrl()).get() != null) {
							imageView.setImageBitmap(hashMap.get(newss.get(position).getUrl()).get());
						} else {
							 MyAsyncTask myTask = new MyAsyncTask();
							 myTask.imageView = imageView;
							 myTask.execute(position);					
						}	
				}					
			}
		}
		return convertView;
	}
	

	class MyAsyncTask extends AsyncTask<Integer, String, Bitmap> {
		ImageView imageView = null;
		int index = 0;

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// The index is saved so that onPostExecute, which runs on the UI thread after this
			// background step, can rebuild the cache key and tag for the same row.
			index = params[0];
			Bitmap bitmap = getBitmapByUrl(newss.get(index).getUrl());
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				hashMap.put(newss.get(index).getUrl(), new SoftReference<Bitmap>(result));
				// For url "/a.jpg" at position 3 the expected tag is "/a.jpg3". If the view has
				// since been rebound to another row, its tag differs and the bitmap is only
				// cached, not shown.
				if (imageView.getTag().toString().equals(newss.get(index).getUrl() + index)) {
					imageView.setImageBitmap(AppUtil.compBitMap(hashMap.get(newss.get(index).getUrl()).get())); 
				}
			}
		}

	}

	/**
	 * Prefixes the relative URL with a fixed host, waits at most 3000 ms per read, and decodes the
	 * body only on status 200. Any exception is printed and null is returned, which onPostExecute
	 * skips, and the connection is disconnected in finally either way.
	 */
	private Bitmap getBitmapByUrl(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			URL url2 = new URL("http://static.example"+url);
			conn = (HttpURLConnection) url2
					.openConnection();
			conn.setReadTimeout(3000);
			// 如果获取的状态码为200,才是成功的，否则失败
			if (conn.getResponseCode() == 200) {
				try (InputStream in = conn.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// 返回获取的bitmap类型的图片
		return bitmap;
	}

	public class ViewHolder {
		TextView message_listview_text_title;
		TextView message_listview_text_source;
		TextView message_listview_text_date;
		ImageView message_listview_image;
	}

}
