/*
 * Adjusts share parameters per target platform just before sharing. Custom platforms are left
 * untouched. For built-in platforms it logs the id and name, then acts on the exact platform name:
 * Wechat loses its image path and gets a fixed promotional text, WechatMoments gets the same text,
 * and ShortMessage loses its image path but keeps its text.
 */
package cn.sharesdk.demo;

import android.util.Log;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {


	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		//判断是否是自定义平台  
		if (platform instanceof CustomPlatform) {
			
		}else{
			// The id is only logged; every branch below is chosen by comparing the case-sensitive
			// platform name.
			int id = ShareSDK.platformNameToId(platform.getName());
			Log.i("mytag", "1="+id);
			Log.i("mytag", "2="+platform.getName());
			
			if("Wechat".equals(platform.getName())){
				Log.i("mytag", "Wechat:"+platform.getName());
				Log.i("mytag", "Wechat:"+paramsToShare.getImagePath());
				paramsToShare.setImagePath(null); 
				paramsToShare.setText("由乐考勤是一款基于BLE的智能考勤系统,通过beacon技术实现,结合BLE(低功耗蓝牙,蓝牙4.0)实现员工的考勤功能.打开app即可自动打卡,员工也可以查询自己打卡记录,分享地址:http://www.attendance.example/version/"); 
			}else if("WechatMoments".equals(platform.getName())){
				Log.i("mytag", "WechatMoments:"+platform.getName());
				paramsToShare.setText("由乐考勤是一款基于BLE的智能考勤系统,通过beacon技术实现,结合BLE(低功耗蓝牙,蓝牙4.0)实现员工的考勤功能.打开app即可自动打卡,员工也可以查询自己打卡记录,分享地址:http://www.attendance.example/version/");  	
			}else if("ShortMessage".equals(platform.getName())){
				Log.i("mytag", "ShortMessage:"+platform.getName());
				paramsToShare.setImagePath(null); 
			}
			
		}
		
	}

}
