/*
 * Shows the announcements page. Three fixed MessageInfo entries are built into listinfo and
 * displayed through messageAdapter, and tapping a row opens MessageInfoActivity with that entry's
 * title, time and content. onActivityCreated fills the list only after setUserVisibleHint has set
 * mHasLoadedOnce. When the page first becomes visible after its view already exists,
 * setUserVisibleHint calls onActivityCreated itself. The adapter and the click listener both read
 * listinfo by position, so rows and entries must keep the same order.
 */
package com.jalnovia.ha.ylkq.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovia.ha.comm.MessageInfo;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.ylkq.activity.MessageInfoActivity;
import com.jalnovia.ha.ylkq.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告模块
 */
public class KQMsginfoFragment extends Fragment{
	
	/**
	 * Found in the host activity during the fill; it stays null until the first fill.
	 */
	private ListView pinpailist = null;
	private List<MessageInfo> listinfo = new ArrayList<MessageInfo>();	//消息集合列表
	private MessageInfo msgInfo;
	private Dialog mLoadingDialog;
	/**
	 * One listener instance is shared by every fill.
	 */
	private infomationListListener clickListener = new infomationListListener();
	/**
	 * This is set true the first time the fragment becomes visible and is never reset. The list is
	 * filled in onActivityCreated once it is set, or when it is set after the view exists.
	 */
	private boolean mHasLoadedOnce = false;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View newsLayout = inflater.inflate(R.layout.activity_kaoqin_msginfo, container, false);
        return newsLayout;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // When the page has not been shown yet, the whole fill is skipped on creation and done
         // later from setUserVisibleHint.
         if(mHasLoadedOnce){
	         pinpailist = (ListView)getActivity().findViewById(R.id.message_listview);
	         
	         // Cleared first so that a repeated fill does not add the three entries again.
	         listinfo.clear();
  		   //添加消息
		       msgInfo = new MessageInfo();		
		       // Rows appear in insertion order, and this is also the order in which the click
		       // handler indexes them.
		       msgInfo.setId("1");
			   msgInfo.setTitle("软件上线通知");
			   msgInfo.setTime("2014-09-16 16:30:00");	          		   
			   msgInfo.setContent("\t\t\t该软件是一款基于BLE的智能考勤系统，通过beacon技术实现考勤功能，手机app结合BLE(低功耗蓝牙,既蓝牙4.0)实现员工的考勤功能，当员工持有具备蓝牙4.0并且android系统不低于4.3手机并且安装了app程序，打开app进行自动打卡功能，员工也可以查询自己打卡记录，管理通过网站后台可以查看员工的考勤情况。");	       		   
			   listinfo.add(msgInfo);
  		   
  		   	   msgInfo = new MessageInfo();		
		       msgInfo.setId("2");
			   msgInfo.setTitle("国庆放假通知");
			   msgInfo.setTime("2014-09-13 11:30:00");	          		   
			   msgInfo.setContent("\t\t\t2014年“十一”国庆节放假安排：10月1日至10月7日共放假7天；但9月28日（星期日）和10月11日（星期六）上班不休息。高速免费具体时间是10月1日零时至10月7日晚上24时为止（以车辆驶出高速道口时间为准）。");	       		   
			   listinfo.add(msgInfo);
  		       
  		   	  
  		   	   msgInfo = new MessageInfo();		
		       msgInfo.setId("3");
			   msgInfo.setTitle("中秋放假通知");
			   msgInfo.setTime("2014-08-21 10:00:00");	          		   
			   msgInfo.setContent("各位同事，大家好：\n\t\t\t皓月当空洒清辉，丹桂飘香迎佳期。值此中秋佳节来临之际，人力资源部向各位辛勤奋战在每一岗位的同事表示致敬！愿您阖家欢乐，幸福团圆！星辰因你们而更精彩！\n\t\t\t2014年9月6日至9月8日放假，共3天。其中9月8日（周一）为法定节假日， 9月6日（周六）、9月7日（周日）为正常公休日，9月9日正常上班。"); 		   
			   listinfo.add(msgInfo);
  		     

         try{                       
		      // 显示加载框，如果处理时间较长的话，会界面假死现象
      		  mLoadingDialog = CommonFuc.createLoadingDialog(getActivity(), "正在加载数据，请稍等......");
      		  // The dialog is closed in finally right after the adapter is set, so it is visible
      		  // only during this short synchronous setup.
      		  mLoadingDialog.show();
  		      //设置适配器
  		      messageAdapter adapter = new messageAdapter(getActivity(),listinfo);
  		      pinpailist.setAdapter(adapter);
  		      pinpailist.setOnItemClickListener(clickListener);
  		   }catch(Exception e){
  			   
  		   }finally{
  		         // 加载完后关闭对话框
  			    if(mLoadingDialog!=null){
  		            if (mLoadingDialog.isShowing()) {         
  			             mLoadingDialog.dismiss();
  		            }
  			    }
  		   }
         }
        
    }
    
    /**
     * Fragment可见时标记为需要加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            try{
	            if(!mHasLoadedOnce){
	                mHasLoadedOnce = true;
	                // 页面创建之后才可见时，在此填充列表
	                if(getView() != null){
	                    // Runs the fill again with a null bundle. The list view lookup and the
	                    // adapter setup repeat just as they do on creation.
	                    onActivityCreated(null);
	                }
                } 
            }catch(Exception e){
            
            }
         
        }
       
    }
    
    //列表监听事件
	 public class infomationListListener implements AdapterView.OnItemClickListener{
			
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
		     	// position indexes listinfo directly. This matches the rows because the adapter
		     	// wraps the same list. Any failure leaves the tap without effect.
		     	try{
			    	Intent intent = new Intent();
			    	intent.setClass(KQMsginfoFragment.this.getActivity(), MessageInfoActivity.class);	    	
			    	intent.putExtra("title", listinfo.get(position).getTitle());
			    	intent.putExtra("time", listinfo.get(position).getTime());
			    	intent.putExtra("contents", listinfo.get(position).getContent());
			    	KQMsginfoFragment.this.startActivity(intent);
		    	}catch(Exception e){
		       	 
		    	}
	        }
	    }

	 //列表数据显示适配器
	 public class messageAdapter extends BaseAdapter{
		    
		    private LayoutInflater mInflater;
		    private Context context;
		    private List<MessageInfo> list;
		    
		    /**
		     * Stores the list it is given, not a copy, so it sees whatever the fragment later puts
		     * into listinfo.
		     */
		    public messageAdapter(Context c,List<MessageInfo> list) {	        
		        context = c;
		        this.list = list;
		        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		    public long getItemId(int position) {		
		        // The row position doubles as the item id, because MessageInfo ids are strings.
		        return position;
		    }
		    
		    /**
		     * Only swaps the reference; the list view updates only after a later
		     * notifyDataSetChanged.
		     */
		    public void setData(List<MessageInfo> data) {
		    	list = data;
		    }
		    
		    /**
		     * Caches the two TextViews of a row so that recycled rows skip findViewById.
		     */
		    private class GridHolder 
		    {
		    	TextView message_time,meaage_style_title;      	
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) 
		    {	
				MessageInfo info;
		        GridHolder holder;	        	        
		        // 每个convertView都会缓存起来了，调用之前的convertView
		        if (convertView == null) {			
		            convertView = mInflater.inflate(R.layout.message_style,null);
		            holder = new GridHolder();			
		            holder.message_time = (TextView)convertView.findViewById(R.id.meaage_style_time1);
		            holder.meaage_style_title = (TextView)convertView.findViewById(R.id.meaage_style_title1);
		            convertView.setTag(holder);	                  
		        } else {	        	
		        	holder = (GridHolder)convertView.getTag();
		        }

		        info = list.get(position);	        	   
		        // A null entry leaves a recycled row showing the previous entry's text.
		        if(info != null){	         
		        	holder.message_time.setText(info.getTime());
		        	holder.meaage_style_title.setText(info.getTitle());
		    	}
		        return convertView;
		     }
	     }
	

}
