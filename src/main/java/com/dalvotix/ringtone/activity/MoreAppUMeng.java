/*
 * Hosts the Umeng exchange list of recommended apps on a title-less screen. onCreate sets two
 * global ExchangeConstants flags and pads the list below the header image according to screen
 * height. It then hands the container, the list and a listener to ExchangeViewManager; the
 * listener labels each item's action button by its FitType. Back simply finishes the activity.
 */
package com.dalvotix.ringtone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.xp.common.ExchangeConstants;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.controller.XpListenersCenter;
import com.umeng.xp.view.ExchangeViewManager;

public class MoreAppUMeng extends Activity {
	LinearLayout linearLayoutimage;
	ListView listView;
	private ImageView imageView;
	@Override
    public void onCreate(Bundle savedInstanceState) { 
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_example_xp_container_activity);
       
        // 是否只展示中文应用
        ExchangeConstants.ONLY_CHINESE = false;
     // 初始化一些控件(可选)
        imageView = (ImageView) findViewById(R.id.imageView);
		listView = (ListView) findViewById(R.id.listview);
        
        
		// 加载容器视图
		ViewGroup fatherLayout = (ViewGroup) findViewById(R.id.ad);
		imageView
				.setImageDrawable(getResources().getDrawable(R.drawable.rec));
		
		linearLayoutimage = (LinearLayout) findViewById(R.id.linearLayoutimage);
		// Top padding in pixels: 855 to 1279 gives 100, 1280 or more gives 155, exactly 320 gives
		// 35, and other heights get none.
		if (ToolUtil.getHeight(this) > 854 && ToolUtil.getHeight(this) < 1280) {
			listView.setPadding(0, 100, 0, 0);
		}
		if (ToolUtil.getHeight(this) >= 1280) {
			listView.setPadding(0, 155, 0, 0);
		}
		if(ToolUtil.getHeight(this)==320)
		{
			listView.setPadding(0,35, 0, 0);
		}
		

		// 列表的每项自动展开/折叠
		ExchangeConstants.CONTAINER_AUTOEXPANDED = false;
		ExchangeViewManager exchangeViewManager = new ExchangeViewManager(this,new ExchangeDataService());
		
		XpListenersCenter.AdapterListener listener = new XpListenersCenter.AdapterListener() {
			// 设置AD的Action Type
			public void onFitType(View itemview, XpListenersCenter.FitType fitType) {
				// Action button可以找到，并设置不同的文字
				Button button = (Button) itemview
						.findViewById(R.id.umeng_xp_ad_action_btn);
				switch (fitType) {
				case OPEN:
					button.setText("打开");
					break;
				case DOWNLOAD:
					button.setText("下载");
					break;
				case BROWSE:
					button.setText("浏览");
					break;
				case PHONE:
					button.setText("拨打");
					break;
				case NEW:
					button.setText("New");
					break;
				default:
					break;
				}
			}

		};
		// Places the exchange list into the R.id.ad container, using the listener for each item.
		exchangeViewManager.addView(fatherLayout, listView, listener);
	}
	
	/** Overrides */
	@Override
	public void onResume() {
		MobclickAgent.onResume(getApplicationContext());
		super.onResume();
	}	
	@Override
   	public void onPause() {
	    MobclickAgent.onPause(getApplicationContext());
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only on Back, after finish(); other keys go to the default handler.
		boolean pressBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pressBack = true;
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return pressBack;
	}
}
