/*
 * Backs a ListView of message contacts. The adapter holds a caller-supplied list of Contact and
 * serves it by position, building or reusing row views that show each contact's name, last
 * message, formatted date and a marker dot. The insert, append and remove methods change that same
 * list and then call notifyDataSetChanged so the list view redraws. The nested ViewHolder caches a
 * row's child views and can load an avatar through the shared AsyncImageLoader instance.
 */
package com.zy.student.jpushmessage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;

public class MessageContactsAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<Contact> list;
	private Context currentContext;
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;
	
	public MessageContactsAdapter(Context context,ListView listView,List<Contact> listData){
		this.listView = listView;
		currentContext=context;
		// The list is kept by reference, so the caller and the adapter see the same entries, and
		// getData hands back that same object.
		list=listData;
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = AsyncImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}
	
	public List<Contact> getData(){
		return list;
	}
	
	public void insertData(List<Contact> data){
		// Prepends the whole batch at index 0 in its given order; e.g. [C, D] inserted into [A, B]
		// gives [C, D, A, B].
		this.list.addAll(0, data);
		this.notifyDataSetChanged();
	}
	
	public void refreshData(List<Contact> data){
		this.list.addAll(data);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Removes only the first entry whose id matches by TextUtils.equals, which also treats two
	 * null ids as equal. The break stops the loop right after removal, so shifted indices are
	 * never read. When nothing matches, the list and the view stay untouched.
	 */
	public void removeData(Contact entity){
		int len = this.list.size();
		for(int i=0;i<len;i++){
			if(TextUtils.equals(list.get(i).getId(), entity.getId())){
				list.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		ViewHolder viewHolder;
		final Contact entity=list.get(position);
		// A fresh row is inflated when there is none to reuse or the recycled view's root id is
		// not R.id.message_contact_list; otherwise the holder stored as its tag is reused.
		if(convertView==null||convertView.getId()!=R.id.message_contact_list){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_contact_list_item, null);
			viewHolder.lastMessageDate = (TextView) convertView.findViewById(R.id.lastMessageDate);
			viewHolder.contact_name = (TextView) convertView.findViewById(R.id.contact_name);
            viewHolder.last_message = (TextView) convertView.findViewById(R.id.last_message);
            viewHolder.contact_img_iv = (ImageView) convertView.findViewById(R.id.contact_img_iv);
            viewHolder.message_contact_point_tv = (TextView) convertView.findViewById(R.id.message_contact_point_tv);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// a recycled row shows this position's contact
		viewHolder.contact_name.setText(entity.getName());
		viewHolder.last_message.setText(entity.getLastMessage());
		// A null date shows an empty string instead of going through GetTimeUtil.
		viewHolder.lastMessageDate.setText(entity.getLastMessageDate()!=null ? GetTimeUtil.getTime(entity.getLastMessageDate()) : "");
		// The dot is visible whenever isRead differs from Dialogue.UN_READ and gone only when it
		// equals it.
		if (Dialogue.UN_READ != entity.getIsRead()) {
			viewHolder.message_contact_point_tv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.message_contact_point_tv.setVisibility(View.GONE);
		}
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	public class ViewHolder {
		TextView contact_name;
		TextView lastMessageDate;
		TextView last_message;
		TextView message_contact_point_tv;
		ImageView contact_img_iv;

		/**
		 * Builds the address by prefixing a fixed host to imgurl and cutting it at the first
		 * question mark; an empty imgurl becomes an empty address rather than the bare host. A
		 * drawable returned directly is shown at once, while the callback shows the drawable it
		 * receives or falls back to the personal_titile resource when that is null.
		 */
		public  void setContactImg(String imgurl) {
	        String imageUrl = "http://s.campus.example" + imgurl;
	        if (imageUrl != null) {
	        	// drop the query string from the image address
	        	if(imageUrl.contains("?")){
	        		imageUrl = imageUrl.substring(0,imageUrl.indexOf("?"));
	        	}
				if("".equals(imgurl)){
					imageUrl = "";
				}
				Drawable drawable = asyncImageLoader.loadDrawable(ImageCacher.EnumImageType.Avatar,imageUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if(imageDrawable!=null){
									contact_img_iv.setImageDrawable(imageDrawable);
								}else{
									try {
										contact_img_iv.setImageResource(R.drawable.personal_titile);
									} catch (Exception e) {
									}
								}
							}
						});
				if (drawable != null) {
					contact_img_iv.setImageDrawable(drawable);
				}
	        }
	    }
	}
}
