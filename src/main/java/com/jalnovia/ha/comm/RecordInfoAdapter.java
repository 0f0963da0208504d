/*
 * Backs a list view with RecordInfo rows. getView reuses row views through a holder stored in the
 * view tag and fills the text fields. It colours the state red for late, early-leave or abnormal
 * records and formats the distance differently for Bluetooth punches and others. setData swaps the
 * backing list without notifying observers. Separate helpers configure the Universal Image Loader
 * singleton with an unlimited disk cache under a named cache directory, and a memory cache sized
 * from the device's memory class.
 */
package com.jalnovia.ha.comm;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnovia.ha.ylkq.activity.R;
import com.ixtalix.ha.ylkq.entity.RecordInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class RecordInfoAdapter extends BaseAdapter {
	private List<RecordInfo> list;
	private Context context;
	private LayoutInflater mInflater;

	/**
	 * @param c
	 * @param list
	 */
	public RecordInfoAdapter(Context c, List<RecordInfo> list) {
		this.context = c;
		this.list = list;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	// 获取当前位置
	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	// 当前的id
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is replaced or
		// reordered.
		return position;
	}

	/**
	 * 初始化数据
	 */
	public void setData(List<RecordInfo> data_) {
		this.list = data_;
	}

	/**
	 * Caches the row's view lookups so findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	private class GridHolder {
		TextView address;
		TextView optType;
		TextView optState;
		TextView optDesc;
		TextView createTime;
		TextView optRemark;
		TextView distance;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		GridHolder holder = null;

		if (convertView == null) {
			// Inflating with a null parent means the row root's layout params from XML are not
			// applied.
			convertView = mInflater.inflate(R.layout.record_info_style, null);

			holder = new GridHolder();
			holder.optType = (TextView) convertView
					.findViewById(R.id.record_info_opt_type);
			holder.optState = (TextView) convertView
					.findViewById(R.id.record_info_opt_state);
			holder.optRemark = (TextView) convertView
					.findViewById(R.id.record_info_lbl);
			holder.optDesc = (TextView) convertView
					.findViewById(R.id.record_info_remark);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.record_info_create_time);
			holder.address = (TextView) convertView
					.findViewById(R.id.record_info_address);
			holder.distance = (TextView) convertView
					.findViewById(R.id.record_info_distance);

			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		RecordInfo riinfo = list.get(index);
		if (riinfo != null) {
			holder.optType.setText(riinfo.getOptType());
			holder.optState.setText(riinfo.getOptState());

			// getOptState() and getDakaType() must be non-null here, since equals is called on
			// them.
			if (riinfo.getOptState().equals("迟到")
					|| riinfo.getOptState().equals("早退")
					|| riinfo.getOptState().equals("异常")) {
				holder.optState.setTextColor(Color.RED);
			} else {
				holder.optState.setTextColor(Color.parseColor("#2E7D32"));
			}
			holder.optDesc.setText(riinfo.getOptDesc());
			holder.createTime.setText(riinfo.getCreateTime());
			holder.address.setText(riinfo.getAddress());
			// Default distance text and dark grey colour; the Bluetooth branch overwrites address
			// and distance, and the other branch may recolour or reformat the distance.
			holder.distance.setText("距办公" + riinfo.getDistance() + "m");
			holder.distance.setTextColor(Color.parseColor("#333333"));

			// 针对蓝牙基站号的判断显示 begin
			if (riinfo.getDakaType().equals("蓝牙")) {
				holder.address.setText("蓝牙自动扫描打卡[基站编号:"
						+ riinfo.getBleId() + "]");
				holder.distance.setText("办公区域");
				holder.distance.setTextColor(Color.parseColor("#5bb44c"));
			} else {
				// 距离保留两位小数
				DecimalFormat df = new DecimalFormat("######0.00");
				// An empty distance keeps the default text; any other value must parse as a
				// double.
				if (!riinfo.getDistance().equals("")) {
					// Over 200 and under 1000 is red in metres; 1000 or more is red in km, for
					// example "1534.6" gives 1.5346 and is shown as "1.53km"; 200 or less keeps
					// the metre text and turns green.
					if (Double.parseDouble(riinfo.getDistance()) > 200
							&& Double.parseDouble(riinfo.getDistance()) < 1000) {
						holder.distance.setTextColor(Color.RED);
						holder.distance.setText("距办公" + riinfo.getDistance()
								+ "m");
					} else if (Double.parseDouble(riinfo.getDistance()) >= 1000) {

						holder.distance.setTextColor(Color.RED);
						holder.distance.setText("距办公"
								+ df.format(Double.parseDouble(riinfo
										.getDistance()) / 1000) + "km");
					} else {
						holder.distance.setTextColor(Color
								.parseColor("#5bb44c"));
					}
				}

			}
			// 针对蓝牙基站号的判断显示 end

		}
		return convertView;
	}

	/**
	 * Method-initImageLoader is used for ImageLoader Init Config.. 
	 * @param context
	 * @param imageLoader
	 * @param dirName
	 * @return
	 */
	public ImageLoader initImageLoader(Context context, ImageLoader imageLoader,String dirName){
		// initialize ImageLoader
		imageLoader = ImageLoader.getInstance();
		// The imageLoader argument is replaced by the singleton, so the value passed in has no
		// effect, and the isInited() result is not used.
		imageLoader.isInited();
		imageLoader.init(initImageLoaderConfig(context,dirName));
		return imageLoader;
	}

	private ImageLoaderConfiguration initImageLoaderConfig(Context context,String dirName) {

		// Three loader threads, LIFO so the most recently requested images load first, one cached
		// size per image in memory, and disk files named by the MD5 of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(3)
				.threadPoolSize(3).memoryCacheSize(getMemoryCacheSize(context)).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// Use unlimited disc cache
				 .discCache(new UnlimitedDiscCache(new File(context.getCacheDir(), dirName)))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		return config;
	}

	 private int getMemoryCacheSize(Context context) {
	        int memoryCacheSize;
	        // Before Eclair the memory cache is a fixed 2 MB; otherwise it is one eighth of the
	        // memory class in MB, with integer division: a memClass of 64 gives 8 * 1024 * 1024
	        // bytes, and 20 gives 2 MB.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
	            memoryCacheSize = 2 * 1024 * 1024;
	        } else {
	            final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	            memoryCacheSize = (memClass / 8) * 1024 * 1024;
	        }
	        return memoryCacheSize;
	    }
}
