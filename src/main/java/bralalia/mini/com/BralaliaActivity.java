/*
 * Shows the home screen, where three category panels each open the image list with a type name and
 * a menu button opens the menu for a result. Before that, it applies a saved, enabled proxy to
 * Configuration and sets the WIFI flag from the network type. A background slideshow cycles three
 * images: a worker thread sleeps 5000 ms and posts a message to a Handler bound to the UI thread.
 * That Handler advances imgIndex and swaps two stacked ImageViews with fade animations. The change
 * flag, set in onResume and cleared in onPause, gates each swap, and on first run initData seeds
 * default category rows in the database.
 */
package bralalia.mini.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bralalia.mini.client.Configuration;
import bralalia.mini.config.AppSetting;
import bralalia.mini.config.ProxyParameter;
import bralalia.mini.helper.AndroidHelper;
import bralalia.mini.helper.AutoUpdateHelper;
import bralalia.mini.pojo.Images;
import bralalia.mini.sqlite.DataBase;

public class BralaliaActivity extends Activity {
	private ImageView imgbg1;
	private ImageView imgbg2;
	AppSetting setting;
	/**
	 * The three arrays are parallel: index i picks the background drawable, the selectable button
	 * and the panel for the same slide, so they must keep the same length and order.
	 */
	private int[] imgs = new int[] { R.drawable.random1,R.drawable.random2,R.drawable.random3 };
	private int[] btns = new int[] { R.id.meivbtn,R.id.meitbtn,R.id.manhbtn };
	private int[] layouts = new int[] { R.id.meivlayout,R.id.meitlayout,R.id.manhlayout };
	/**
	 * Index of the slide now shown, kept in 0..2 by the wrap in handleMessage and read by loadBg
	 * and the handler on the UI thread.
	 */
	private int imgIndex = 0;
	
	Thread thread = null;
	/**
	 * While false the handler ignores ticks, so no slide changes happen while paused, though the
	 * worker thread keeps running.
	 */
	private boolean change = true;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        setting = AppSetting.getInstance(this);
        ProxyParameter p = setting.getProxyParameter();
        // getProxyParameter returns a default object when none is stored, so p is not null here;
        // the proxy is applied only when enabled.
        if(p.isUse()){
        	Configuration.changeProperty(p.getIp(), p.getPort(), p.getUser(), p.getPwd());
        }
        
        TextView ver = (TextView) this.findViewById(R.id.ver);
		ver.setText(" 版本 " + AndroidHelper.getCurrentVersion(this));		
		
		RelativeLayout meivlayout = (RelativeLayout) findViewById(R.id.meivlayout);
		meivlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		Intent intent = new Intent(BralaliaActivity.this, ImageListActivity.class);
        		Bundle b = new Bundle();
        		// Each panel passes its category name under the extra key type; the three
        		// listeners differ only in that string.
        		b.putString("type", "美女");
        		intent.putExtras(b);
        		startActivity(intent);
            	}
        	});
		
		RelativeLayout meitlayout = (RelativeLayout) findViewById(R.id.meitlayout);
		meitlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		Intent intent = new Intent(BralaliaActivity.this, ImageListActivity.class);
        		Bundle b = new Bundle();
        		b.putString("type", "美图");
        		intent.putExtras(b);
        		startActivity(intent);
            }
        });
		
		RelativeLayout manhlayout = (RelativeLayout) findViewById(R.id.manhlayout);
		manhlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		Intent intent = new Intent(BralaliaActivity.this, ImageListActivity.class);
        		Bundle b = new Bundle();
        		b.putString("type", "漫画");
        		intent.putExtras(b);
        		startActivity(intent);
            }
        });
		
        String netType = AndroidHelper.getNetWork(this);
		// An empty network type leaves the Configuration WIFI flag untouched; any non-empty value
		// other than WIFI clears it.
		if(!netType.equals("")){
        	if(netType.equals("WIFI")){
        		Configuration.setIsWIFI(true);
        	}else{
        		Configuration.setIsWIFI(false);
        	}
        }
		
		imgbg1 = (ImageView) findViewById(R.id.imgbg1);	
		imgbg2 = (ImageView) findViewById(R.id.imgbg2);	
        
		Button nemubtn = (Button) findViewById(R.id.nemubtn);
		nemubtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		Intent intent = new Intent(BralaliaActivity.this, MenuActivity.class);
                // Starts the menu expecting a result under request code 11.
                startActivityForResult(intent, 11);
            }
        });
		
		// loadBg needs imgbg1 and imgbg2 found above, and it starts the slideshow thread, so it
		// must run after those lookups.
		loadBg();		
		initData();
		
		AutoUpdateHelper up = new AutoUpdateHelper(BralaliaActivity.this, null);
		up.checkUpdate();
    }
    
    /**
     * Shows slide imgIndex in imgbg1 and marks its button and panel selected, so the first slide
     * is set before the first tick arrives.
     */
    private void loadBg() {    	
		//显示背景
		int rid = imgs[imgIndex];
		imgbg1.setBackgroundResource(rid);

		//设置类型选中
		int bid = btns[imgIndex];
		ImageView btn = (ImageView) findViewById(bid);
		btn.setSelected(true);			
		
		//设置类型背景
		int lid = layouts[imgIndex];
		RelativeLayout layout = (RelativeLayout) findViewById(lid);
		layout.setSelected(true);

		// Kept in the field so onDestroy can interrupt it.
		thread = new Thread(new RandomThread());
		thread.start();
    }
    
    /**
     * Seeds seven default rows the first time: three under 美女, three under 美图 and one under 漫画.
     * The first run is detected by getDefaultImg returning -1, and setting the flag to 1
     * afterwards makes later launches skip this block.
     */
    private void initData(){
    	
    	//读取默认设置
        if(setting.getDefaultImg() == -1){
        	DataBase db = new DataBase(this);
        	Images imgs = new Images();
        	imgs.setTypeName("美女");
        	imgs.setSortName("清纯");
        	imgs.setAlbum(false);
        	db.AddImages(imgs, false);
        	
        	Images imgs1 = new Images();
        	imgs1.setTypeName("美女");
        	imgs1.setSortName("性感");
        	imgs1.setAlbum(false);
        	db.AddImages(imgs1, false);
        	
        	Images imgs2 = new Images();
        	imgs2.setTypeName("美女");
        	imgs2.setSortName("制服");
        	imgs2.setAlbum(false);
        	db.AddImages(imgs2, false);
        	
        	Images imgs3 = new Images();
        	imgs3.setTypeName("美图");
        	imgs3.setSortName("风景");
        	imgs3.setAlbum(false);
        	db.AddImages(imgs3, false);
        	
        	Images imgs4 = new Images();
        	imgs4.setTypeName("美图");
        	imgs4.setSortName("花草");
        	imgs4.setAlbum(false);
        	db.AddImages(imgs4, false);
        	
        	Images imgs5 = new Images();
        	imgs5.setTypeName("美图");
        	imgs5.setSortName("杂烩");
        	imgs5.setAlbum(false);
        	db.AddImages(imgs5, false);
        	
        	Images imgs6 = new Images();
        	imgs6.setTypeName("漫画");
        	imgs6.setSortName("短篇");
        	imgs6.setAlbum(false);
        	db.AddImages(imgs6, false);

        	// The database is closed before the flag is written, so the flag is only recorded once
        	// all seven adds have run.
        	db.Close();
        	
        	setting.setDefaultImg(1);
        }
        
    }

	protected void onResume() {   
		super.onResume();
        change = true;
	}	
	
	protected void onPause() {   
		super.onPause();
		change = false;
	}	
	
	protected void onDestroy() {   
		super.onDestroy();
		// The interrupt wakes the sleep in run, whose catch returns and ends the thread.
		thread.interrupt();
	}	
	
	public class RandomThread implements Runnable {
		/**
		 * The Handler is created when RandomThread is constructed in loadBg on the UI thread, so
		 * it binds to the main looper and handleMessage runs where views may be changed.
		 */
		Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	              //取得当前显示位置
	              if(change){
	                  int lid = layouts[imgIndex];
	          		  RelativeLayout layout = (RelativeLayout) findViewById(lid);	
	          		  layout.setSelected(false);
	          		  
	          		  int bid = btns[imgIndex];
	          		  ImageView btn = (ImageView) findViewById(bid);
	          		  btn.setSelected(false);
	          		  
	    			  imgIndex++;
	        		  if (imgIndex > imgs.length - 1) {
	        			  imgIndex = 0;
	        		  }

	        		  lid = layouts[imgIndex];
	        		  RelativeLayout layout1 = (RelativeLayout) findViewById(lid);	
	        		  layout1.setSelected(true);
	        		  
	        		  bid = btns[imgIndex];
	        		  ImageView btn1 = (ImageView) findViewById(bid);
	        		  btn1.setSelected(true);
	        		  
	        		  int rid = imgs[imgIndex];

	        		  // The two ImageViews alternate: whichever is visible fades out and is hidden
	        		  // while the other receives the new drawable and fades in, so each tick swaps
	        		  // which view is on top.
	        		  if(imgbg1.getVisibility() == View.VISIBLE){
	        			  imgbg1.setVisibility(View.GONE);
	        			  
	        			  Animation animation = AnimationUtils.loadAnimation(BralaliaActivity.this, R.anim.fade_out);
	        			  imgbg1.setAnimation(animation);
	        			  
	        			  imgbg2.setBackgroundResource(rid);
	        			  imgbg2.setVisibility(View.VISIBLE);	   
	  	        		  
	        			  animation = AnimationUtils.loadAnimation(BralaliaActivity.this, R.anim.fade_in);
	        			  imgbg2.setAnimation(animation);
	        		  }else{
	        			  imgbg2.setVisibility(View.GONE);
	        			  
	        			  Animation animation = AnimationUtils.loadAnimation(BralaliaActivity.this, R.anim.fade_out);
	        			  imgbg2.setAnimation(animation);
	        			  
	        			  imgbg1.setBackgroundResource(rid);
	        			  imgbg1.setVisibility(View.VISIBLE);	   
	  	        		  
	        			  animation = AnimationUtils.loadAnimation(BralaliaActivity.this, R.anim.fade_in);
	        			  imgbg1.setAnimation(animation);
	        		  }
	              }
	              super.handleMessage(msg);
	        }
		};

		@Override
		public void run() {
			Log.e("run", "----------------------------------");
	        // Runs for the life of the thread, posting one message per interval; the handler does
	        // not check message.what.
	        while(true)
	        {		
	        	Log.e("change", "----------------------------------");
	            try {
					// There are 5000 ms between changes. An interrupt, sent at onDestroy, ends the
					// loop.
					Thread.sleep(5000);
					Message message = new Message();  
					message.what = 1; 
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
	        }
		}
	}
}
