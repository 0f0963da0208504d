/*
 * Binds a list of RecordInfo entries to list rows, reusing row views through a holder kept in each
 * view's tag. Each row shows a portrait loaded by the Universal Image Loader singleton, a name, a
 * sign-in time, an optional sign-out time and a day label built by dateDealWith. The loader gets a
 * disc cache under a "record" folder in the app cache directory.
 */
package com.jalnovia.ha.comm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnovia.ha.comm.utils.RoundImageView;
import com.jalnovia.ha.ylkq.activity.R;
import com.ixtalix.ha.ylkq.entity.RecordInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	 private List<RecordInfo> list;
	 public RecordListAdapter(Context c, List<RecordInfo> list) {
		 context = c;
		 this.list = list;
		 mInflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 }
	 public int getCount() {
	        return list.size();
	 }
	 public Object getItem(int position) {
	        return list.get(position);
	 }	
	 public long getItemId(int position) {
	        return position;
	 }
	 /**
	  * Only swaps the list reference, so the caller has to call notifyDataSetChanged for visible
	  * rows to refresh.
	  */
	 public void setData(List<RecordInfo> data_) {
		    this.list = data_;
	 }
	 public View getView(int index, View convertView, ViewGroup parent) {
		 final GridHolder holder;
		 
		 // No recycled row is available, so a row is inflated and its child views are looked up
		 // once and cached in a GridHolder; later binds read the holder back from the tag.
		 if (convertView == null) {
			 convertView = mInflater.inflate(R.layout.record_style, null);
			//UI HOLDER FOR GRID_STYLE
			 holder = new GridHolder();
			 holder.userPortrait = (RoundImageView) convertView.findViewById(R.id.record_img_user_portrait);
			 // initImageLoader always returns ImageLoader.getInstance(), so every holder shares
			 // one loader.
			 holder.mImageLoader = initImageLoader(convertView.getContext(), null, "record");
			 holder.realName = ((TextView) convertView.findViewById(R.id.record_user_realname));
			 holder.qiandaoTime = ((TextView) convertView.findViewById(R.id.record_qiandao_time));
			 holder.qiantuiTime = ((TextView) convertView.findViewById(R.id.record_qiantui_time));
			 holder.createTime = ((TextView) convertView.findViewById(R.id.record_create_time));
			 convertView.setTag(holder);
		 } else {
			 holder = (GridHolder) convertView.getTag();
		 }
		
		 //read per line
		 RecordInfo info = list.get(index);
		 // A null entry skips binding, leaving a recycled row showing what it showed before.
		 if(info!=null)
		 {
			 // Any exception while starting the portrait load is swallowed, leaving the image view
			 // unchanged.
			 try{
				 if(!TextUtils.isEmpty(info.getUserpic()))
					 holder.mImageLoader.displayImage(HttpBLEConf.picUrl+info.getUserpic(),holder.userPortrait);
				 else
					 holder.userPortrait.setImageResource(R.drawable.default_portrait); 
			 } catch(Exception e){
			 }
			 
		     holder.realName.setText(info.getRealname());
		     holder.qiandaoTime.setText("签到 "+info.getQiandaoTime());
			 // An absent sign-out time still sets an empty string, so a recycled row drops the
			 // previous record's sign-out time.
			 holder.qiantuiTime.setText((((info.getQiantuiTime()!=null) && (!info.getQiantuiTime().equals("")))?"签退 "+info.getQiantuiTime():""));
			 holder.createTime.setText(dateDealWith(info.getCreateTime())+" ");
		 }
		
		 return convertView;
	 }
	 private class GridHolder {
		 ImageLoader mImageLoader;
		 RoundImageView userPortrait;
		 TextView  realName;
		 TextView  qiandaoState;
		 TextView  qiantuiState;
		 TextView  qiandaoTime;
		 TextView  qiantuiTime;
		 TextView  createTime;
	 } 
	 /**
	  * Returns "今天" for today's yyyyMMdd string, "昨天" for yesterday's, an empty string for empty
	  * input, and otherwise characters 4-5 and 6-7 with "月" and "日", so month part 05 and day part
	  * 14 give "05月14日". A null date throws NullPointerException, and any other string shorter
	  * than 8 characters throws StringIndexOutOfBoundsException.
	  */
	 public String dateDealWith(String date)
	 {
		 String returnStr="";
		 SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
		 String currDate = df.format(new Date());
		 Date beginDate = new Date();
		 Calendar yesterday = Calendar.getInstance();
		 yesterday.setTime(beginDate);
		 // The default lenient Calendar turns day 0 into the previous month's last day, so
		 // yesterday is correct on the first of a month.
		 yesterday.set(Calendar.DATE, yesterday.get(Calendar.DATE) - 1);
		 String preDate = df.format(yesterday.getTime());
		 if(!date.equals(""))
		 {
			 if(date.equals(currDate))
				 returnStr="今天";
			 else if(date.equals(preDate))
				 returnStr="昨天";
			 else
				 returnStr=date.substring(4, 6)+"月"+date.substring(6, 8)+"日";
		 }
	     return returnStr;
	 }
	 //ImageLoader缓存配置
	public ImageLoader initImageLoader(Context context, ImageLoader imageLoader, String filePath){
		    ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.isInited();
			imgLoader.init(initImageLoaderConfig(context,filePath));
		    return imgLoader;
	}	
	private ImageLoaderConfiguration initImageLoaderConfig(Context context, String filePath)
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY-2) 
		.threadPoolSize(3) 
		.memoryCacheSize(getMemoryCacheSize(context)) 
		.denyCacheImageMultipleSizesInMemory() 
		.discCacheFileNameGenerator(new Md5FileNameGenerator()) 
		.discCache(new UnlimitedDiscCache(new File(context.getCacheDir(), filePath))) 
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		return config;
	}  	
	private int getMemoryCacheSize(Context context)
	{
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// Division happens before scaling: a memory class of 64 gives 64/8 = 8, so 8388608
			// bytes, while a class below 8 gives 0.
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}
}
