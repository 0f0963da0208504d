/*
 * Binds a list of ShenpiInfo entries to rows showing a portrait, a name, a duration, a time line,
 * a type and an audit state, reusing rows through a holder kept in each view's tag. Portraits go
 * through the shared Universal Image Loader singleton, configured with a disc cache under a
 * "shenpi" folder in the app cache directory. The audit state string chooses both the wording and
 * the colours of the time line and of the state label.
 */
package com.jalnovia.ha.comm;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnovia.ha.comm.utils.RoundImageView;
import com.jalnovia.ha.comm.utils.ToolUtils;
import com.jalnovia.ha.ylkq.activity.R;
import com.ixtalix.ha.ylkq.entity.ShenpiInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;

public class ShenpiListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	 private List<ShenpiInfo> list;
	 public ShenpiListAdapter(Context c, List<ShenpiInfo> list) {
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
	  * Only replaces the list reference; notifyDataSetChanged must follow for visible rows to
	  * refresh.
	  */
	 public void setData(List<ShenpiInfo> data_) {
		    this.list = data_;
	 }
	 public View getView(int index, View convertView, ViewGroup parent) {
		 final GridHolder holder;
		 
		 // Without a recycled row, a new one is inflated and its child views are cached in a
		 // GridHolder stored as the tag.
		 if (convertView == null) {
			 convertView = mInflater.inflate(R.layout.qingjia_style, null);
			//UI HOLDER FOR GRID_STYLE
			 holder = new GridHolder();
			 holder.userPortrait = (RoundImageView) convertView.findViewById(R.id.qingjia_img_user_portrait);
			 // Returns the process-wide ImageLoader singleton, so all holders share one loader.
			 holder.mImageLoader = initImageLoader(convertView.getContext(), null, "shenpi");
			 holder.realName = ((TextView) convertView.findViewById(R.id.qingjia_user_realname));
		     holder.applyStartTime = ((TextView) convertView.findViewById(R.id.qingjia_start_time));
		     holder.applyEndTime = ((TextView) convertView.findViewById(R.id.qingjia_end_time));
		     holder.applyType = ((TextView) convertView.findViewById(R.id.qingjia_type_name));
		     holder.auditState = ((TextView) convertView.findViewById(R.id.qingjia_audit_state));
			 convertView.setTag(holder);
		 } else {
			 holder = (GridHolder) convertView.getTag();
		 }
		
		 //read per line
		 ShenpiInfo info = list.get(index);
		 if(info!=null)
		 {
			 // Exceptions while starting the portrait load are swallowed, leaving the previous
			 // image in place.
			 try{
				 if(!TextUtils.isEmpty(info.getUserpic()))
					 holder.mImageLoader.displayImage(HttpBLEConf.picUrl+info.getUserpic(),holder.userPortrait);
				 else
					 holder.userPortrait.setImageResource(R.drawable.default_portrait); 
			 } catch(Exception e){
			 }
			 
			 holder.realName.setText(info.getRealname());
			 // The applyStartTime view receives the total applied time from ToolUtils.getTimeTotal
			 // with second argument 0, wrapped in parentheses.
			 holder.applyStartTime.setText("("+ToolUtils.getTimeTotal(info.getApplyTimeTotal(),0)+")");
			 holder.applyEndTime.setText(info.getApplyTime());
			 // Grey is set on every bind because the branches below may turn this view green or
			 // red, and a recycled row would otherwise keep that colour.
			 holder.applyEndTime.setTextColor(Color.parseColor("#A7ABAF"));
			 holder.applyType.setText(info.getApplyType());
			
			 // getAuditState must be non-null or equals throws. A state matching none of the four
			 // strings leaves auditState with the text and colour left by the row that last used
			 // this view.
			 if(info.getAuditState().equals("待审批"))
			 {
				 // Pending entries replace the apply time with getTimeTotal(commintTime, 2)
				 // followed by "前申请".
				 holder.applyEndTime.setText(ToolUtils.getTimeTotal(info.getCommintTime(), 2)+"前申请");
				 holder.auditState.setText(info.getAuditState());
				 holder.auditState.setTextColor(Color.parseColor("#61A5CB"));
			 }
			 else if(info.getAuditState().equals("通过"))
			 {
				 holder.auditState.setText(info.getAuditState());
				 holder.auditState.setTextColor(Color.parseColor("#5bb44c"));
				 // An overTime of "0" shows "请假已结束" in green; any other value shows "还剩" plus
				 // getTimeTotal(overTime, 1) in red. A null overTime throws here.
				 if(info.getOverTime().equals("0"))
				 {
					 holder.applyEndTime.setText("请假已结束");
					 holder.applyEndTime.setTextColor(Color.parseColor("#5bb44c"));
				 }
				 else
				 {
					 holder.applyEndTime.setTextColor(Color.RED);
					 holder.applyEndTime.setText("还剩"+ToolUtils.getTimeTotal(info.getOverTime(), 1));
				 }
			 }
			 else if(info.getAuditState().equals("未通过"))
			 {
				 holder.auditState.setText(info.getAuditState());
				 holder.auditState.setTextColor(Color.RED);
			 }
			 else if(info.getAuditState().equals("撤销"))
			 {
				 holder.auditState.setText(info.getAuditState());
				 holder.auditState.setTextColor(Color.BLUE);
			 }
		 }
		
		 return convertView;
	 }
	 private class GridHolder {
	    ImageLoader mImageLoader;
		RoundImageView userPortrait;
		TextView  realName;
        TextView  applyStartTime;
		TextView  applyEndTime;
		TextView  applyType;
		TextView  applyDesc;
		TextView  auditState;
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
			// A memory class of 24 gives 24/8 = 3, so a 3 MB cache; before ECLAIR a fixed 2 MB is
			// used.
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}
}
