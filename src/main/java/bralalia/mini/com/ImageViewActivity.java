/*
 * Shows one image full-screen from an ImageObj passed in the launching Intent's extras, and lets
 * the user move to neighbouring images, save the bitmap to storage or set it as the wallpaper.
 * onCreate reads the extras, wires swipe, long-press and tap listeners, and ends by calling
 * loadImg, which fetches through AsyncImageLoader (or only its cache when offline) and passes the
 * result to showImg. showImg stores the image in the shared drawable field, which the save task,
 * the wallpaper thread and ImgRecycle all read. Previous and next ask ImageListActivity for an
 * ImageObj, start a fresh instance of this activity and finish the current one.
 */
package bralalia.mini.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import bralalia.mini.explorer.FileSaveActivity;
import bralalia.mini.helper.AndroidHelper;
import bralalia.mini.http.AsyncImageLoader;
import bralalia.mini.http.ImgUrl;
import bralalia.mini.pojo.ImageObj;
import bralalia.mini.sdcard.SDCard;
import bralalia.mini.ui.MyScrollView;
import bralalia.mini.ui.OnTouchMoveListener;
import bralalia.mini.ui.TouchOneView;

public class ImageViewActivity  extends  Activity  {
	private RelativeLayout iconlayout;
	private ImageView icon;
	private TextView time;
	private TextView text;
	private TextView name;
	private RelativeLayout txtlayout;
	
	private Button wallpaperbtn;
	/**
	 * The image currently shown, set by showImg; null until a load succeeds and again after
	 * ImgRecycle recycles it. Every reader casts it to BitmapDrawable.
	 */
	private Drawable drawable=null;
	
	private String type="";  
	private TouchOneView onelayout;
	/**
	 * Read from the "cache" extra (default true), passed to loadDrawable and forwarded to the
	 * previous or next viewer.
	 */
	private boolean cache=true;
	private ImageView iv;
	private ImageObj img;
	private LinearLayout barLayout;
	private LinearLayout spacelayout;
	/**
	 * Last path segment of the image URL, set in loadImg and used as the saved file name; a save
	 * is skipped while it is empty.
	 */
	private String imageName="";
	private LinearLayout loadingLayout;
	private Point screenSize;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Read from the "nav" extra (default true); when false, no swipe, long-press, tap or
	 * bar-button listeners are set and barLayout stays null.
	 */
	private boolean nav=true;
	
	/**
	 * A swipe counts only when its velocity is beyond ±500: for example 600 goes to the previous
	 * image, -600 to the next, and 300 does nothing.
	 */
	int  maxVelocity=500;     //可以设置手势移动速度,移动多快为有效切换手势判断
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picview);
		asyncImageLoader = new AsyncImageLoader(getApplicationContext());					
		loadingLayout=(LinearLayout)findViewById(R.id.loadingLayout);
		
		screenSize = AndroidHelper.ScreenSize(this);
		AndroidHelper.haveNetWork(this); //测试网络可用性
		
		// Extras are read before any view is wired, because nav decides which listeners exist and
		// img decides whether anything is loaded at the end of onCreate.
		Intent i =getIntent();
		if (i!=null){
			Bundle b=i.getExtras();
			if (b!=null){
			  if (b.containsKey("cache")){
				   cache=b.getBoolean("cache");
				  }
			  if (b.containsKey("key")){
				   // With no "key" extra img stays null, nothing is loaded and spacelayout stays
				   // visible.
				   img=(ImageObj)b.getSerializable("key");
			  }
			  if (b.containsKey("nav")){
				  nav=b.getBoolean("nav");
			  }
			}
		}
		
		onelayout=(TouchOneView) findViewById(R.id.onelayout);
		if (nav){
			onelayout.setOnViewMoveListener(new OnTouchMoveListener(){
			@Override
				public void onTouchMove(int Velocity,boolean horizontal,boolean rightOrBottom) {
				// A horizontal swipe with positive velocity goes back; when there is no previous
				// image, showPre shows its toast and the viewer closes.
				if (horizontal==true){
					  // 这里不用判断右还是左边,如果向右移动,就是上一张，
					  //否则就是下一张
					if (Velocity > maxVelocity){
						 boolean isOk=showPre(true);
						 if (!isOk){
							 close();
						 }
					}
					if (Velocity < -maxVelocity){
						showNext(true);
					
					}
				}
				
				// Vertical swipes navigate too but use vertical transitions, and they never close
				// the viewer on the first image.
				if (horizontal==false){
					if (Velocity > maxVelocity){
						 showPre(false);
					}
					if (Velocity < -maxVelocity){
						showNext(false);
					}
				}
				
			}});
			
			 //长按手势事件，显示壁纸按钮和按钮栏目
	        onelayout.setOnLongClickListener(new View.OnLongClickListener()
	        {	
				@Override
				public boolean onLongClick(View v) {
					   // The long-press reveals the wallpaper button and the bar with a slide-in;
					   // returning false leaves the event unconsumed.
					   wallpaperbtn.setVisibility(View.VISIBLE);
					   barLayout.setVisibility(View.VISIBLE);
					   Animation animation = AnimationUtils.loadAnimation(ImageViewActivity.this, R.anim.up_in);
     
					   barLayout.setAnimation(animation);
					return false;
				}});
	        
	        
	        onelayout.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {		    
					  // Any touch-down hides the bar and wallpaper button if shown. Returning
					  // false lets the view keep handling the touch, so long-press and move
					  // detection still work.
					  int action = event.getAction();
					  switch (action){
					  case MotionEvent.ACTION_DOWN:
						// barLayout is assigned later in onCreate, but this listener exists only
						// when nav is true, which is also when barLayout is set, and it runs only
						// on touches after onCreate.
						if (barLayout.getVisibility()==View.VISIBLE){
						    Animation animation = AnimationUtils.loadAnimation(ImageViewActivity.this, R.anim.fade_out);
						    barLayout.setAnimation(animation);
						    barLayout.setVisibility(View.GONE);
						    wallpaperbtn.setVisibility(View.GONE);	
						}
					  break;
					  }
					return false;
				}});
		}
		
		

		
		RelativeLayout leftLayout=onelayout.getLayout();		
		
		// The inflated imageview layout is placed inside the TouchOneView's layout; iv, every
		// button, the scroll view and spacelayout are looked up from it.
		View imgView=LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.imageview, null); 
		leftLayout.addView(imgView);
		iv=(ImageView)imgView.findViewById(R.id.iv);
		
		
		wallpaperbtn=(Button)imgView.findViewById(R.id.wallpaperbtn);
		wallpaperbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {	
				if (drawable!=null){
					final Button btn=(Button)v;
					// The button stays disabled while the wallpaper thread runs. ImgRecycle checks
					// isEnabled, so the bitmap is not recycled until Loaded re-enables it.
					btn.setEnabled(false);
					setWallpaper(new SDCard.BooleanCallBack(){
						@Override
						public void Loaded(Boolean b) {					
							if (b!=null){
								if (b){		
								  showMsg("设置壁纸成功!");
								}
								else{
									showMsg("设置壁纸失败!");
								}
							}
							else{
								showMsg("设置壁纸失败!");
							}	
							btn.setEnabled(true);
							// If the activity finished while the wallpaper was being set, the
							// recycle that close or onDestroy skipped is done here.
							if (isFinishing()) {
								ImgRecycle();
							}
						}});
				}
				else{
					showMsg("图片还没有载入，设置失败!");
				}
			}});
	   
		
	   
	   Button backbtn=(Button)imgView.findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				close();			
			}});
		
		if (nav){
		    barLayout=(LinearLayout)imgView.findViewById(R.id.barLayout);
		    
		    
		   Button prebtn=(Button)imgView.findViewById(R.id.prebtn);
		   prebtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					  showPre(false);	 
				}});
		
		   Button nextbtn=(Button)imgView.findViewById(R.id.nextbtn);
		   nextbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			  showNext(false);
			}});
		   
		   
		  Button savebtn=(Button)imgView.findViewById(R.id.savebtn);
		  savebtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(ImageViewActivity.this, FileSaveActivity.class);
				 // Request code 100 is the one onActivityResult checks before saving.
				 startActivityForResult(intent,100);
			}});
		
		  if (type.equals("txt"))
		  {
			prebtn.setText("上一条");
			savebtn.setVisibility(View.GONE);
		    nextbtn.setText("下一条");
		  }
		
		    MyScrollView imgscr=(MyScrollView)imgView.findViewById(R.id.imgscr);
		    
		    imgscr.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					  wallpaperbtn.setVisibility(View.VISIBLE);
					  barLayout.setVisibility(View.VISIBLE);
					  Animation animation = AnimationUtils.loadAnimation(ImageViewActivity.this, R.anim.up_in);
					  barLayout.setAnimation(animation);
				return false;
				}});
		    
		    imgscr.setOnTouchListener(new View.OnTouchListener(){		 
				public boolean onTouch(View v, MotionEvent event) {										 				
						int action = event.getAction();
						switch (action){
						case MotionEvent.ACTION_DOWN:
						  if (barLayout.getVisibility()==View.VISIBLE){
							   Animation animation = AnimationUtils.loadAnimation(ImageViewActivity.this, R.anim.fade_out);
							   barLayout.setAnimation(animation);
							   barLayout.setVisibility(View.GONE);
							   wallpaperbtn.setVisibility(View.GONE);	
						 }
						break;
						}
				return false;
			  }});
		    
		    imgscr.setOnViewMoveListener(new OnTouchMoveListener(){
			@Override
				public void onTouchMove(int Velocity,boolean horizontal,boolean rightOrBottom) {
				if (horizontal==true){
					  // 这里不用判断右还是左边,如果向右移动,就是上一张，
					  //否则就是下一张
					if (Velocity > maxVelocity){
						 boolean isOk=showPre(true);
						 if (!isOk){
							 close();
						 }
					}
					if (Velocity < -maxVelocity){
						showNext(true);
					
					}
				}
				
				if (horizontal==false){
					// Inside the scroll view, a vertical swipe goes back only when imgscr.isTop()
					// holds and goes forward only when imgscr.isBottom() holds.
					if (Velocity > maxVelocity  &&  imgscr.isTop()){
						 showPre(false);
					}
					if (Velocity < -maxVelocity && imgscr.isBottom()){
						showNext(false);
					}
				}
				
			}});
		   
		}
		
		
		
	    // Stays visible until showImg receives a non-null image.
	    spacelayout=(LinearLayout)imgView.findViewById(R.id.spacelayout);     	
	    
		if (img!=null){
			 // Image URL and size are copied from the ImageObj into the request object
			 // AsyncImageLoader takes.
			 ImgUrl imgUrl=new ImgUrl();
			 imgUrl.url=img.getUrl();
			 imgUrl.width=img.getWidth();
			 imgUrl.height=img.getHeight();			
			
			 loadImg(imgUrl);
		}
	
	}
	
	/**
	 * Online, loadDrawable is given the screen width; a non-null return is shown at once,
	 * otherwise the callback shows the image later. Offline, only loadFromCache is tried, and a
	 * null result shows a no-network toast instead of an image.
	 */
	private void loadImg(ImgUrl url){
		// For a URL ending in "pics/c.jpg" the split leaves "c.jpg" as imageName.
		String[] urls=url.url.split("/");	
		imageName=urls[urls.length-1];	
		
		Boolean isOk = AndroidHelper.haveNetWork(this);
		if (isOk){
			loadingLayout.setVisibility(View.VISIBLE);
			Drawable cachedImage = asyncImageLoader.loadDrawable("b", url, screenSize.x, iv, cache,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
							showImg(imageView,imageDrawable);	
							loadingLayout.setVisibility(View.GONE);
						}
					});
			// A non-null return value is shown immediately here, so the loading layout is hidden
			// without waiting for the callback.
			if (cachedImage != null){
				showImg(iv,cachedImage);	
				loadingLayout.setVisibility(View.GONE);
			}
		}
		else{
			asyncImageLoader.loadFromCache("b",url.url, iv, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
					if (imageDrawable!=null){
			    	   showImg(imageView,imageDrawable);
					}
					else{
						 showMsg("没有可用的网络!");
					}
				}
			});
		}
	}
	

	
	
	/**
	 * Images wider than the screen are resized to the screen width with the aspect ratio kept;
	 * narrower ones keep the view's layout params. For example, screen 720 and image 1440x960 give
	 * hh = 720*960/1440 = 480.
	 */
	private void showImg(ImageView view,Drawable img){
		// A null image or view is ignored, so drawable keeps its old value and spacelayout stays
		// visible.
		if (img!=null && view!=null){	
			spacelayout.setVisibility(View.GONE);
			drawable = img;
	
			int screenWidth = screenSize.x;
		    int w = img.getIntrinsicWidth();
	        int h = img.getIntrinsicHeight();
	    
	        if (w > screenWidth){   	     
	    	   int hh=(int) (screenWidth*h*1.0/w);

	    	   ViewGroup.LayoutParams  para=view.getLayoutParams();
	    	   
	    	   para.width=screenWidth;
	    	   para.height=hh;
	    	   view.setLayoutParams(para);
	        }
	    
	        view.setImageDrawable(img);
	    }
	}
	
	
	
	private void close(){
		// After finishing, the bitmap is recycled right away instead of waiting for onDestroy,
		// unless a save or the wallpaper still uses it; it is recycled once that is done.
		finish();	
		// The view is hidden and its reference dropped before ImgRecycle so the view does not draw
		// the recycled bitmap.
		if(iv!=null){
			iv.setVisibility(View.INVISIBLE);
			iv=null;
		}
		ImgRecycle();
	}
	
	/**
	 * Safe to call twice, as close and onDestroy both do. drawable is cleared after the first
	 * recycle, and already recycled bitmaps are skipped. Nothing is recycled while the save task
	 * runs or the wallpaper is being set (its button is disabled then).
	 */
	private void ImgRecycle(){
		if(drawable!=null && !isSaveing && wallpaperbtn.isEnabled()){
			Bitmap b=((BitmapDrawable)drawable).getBitmap();
			if (b!=null && b.isRecycled()==false){
		    b.recycle();		   
			drawable=null;
            System.gc();
            Log.e("ImgRecycle","-------------------");
			}
	    }	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // FileSaveActivity returns the target folder in "path". An empty path falls back to
	    // external storage, and imageName is appended: "" becomes the storage root plus "/c.jpg".
	    if (requestCode==100 && data!=null){
		 Bundle b=data.getExtras();
		 if (b!=null){
			 if(b.containsKey("path")){
				 String path=b.getString("path");
				 if (path!=null && drawable!=null){
					Bitmap image =((BitmapDrawable) drawable).getBitmap(); 
					if (image!=null && !imageName.equals("")){				   
					  savet=new saveTask();			  
					  if (path.equals("")){
						   path=Environment.getExternalStorageDirectory().toString(); 
					   }				   
					  path+=File.separator+imageName;			
					  savet.execute(new String[]{path,"bb","cc"});	
				   }
				 }
			 }
		 }
	    }
	 }
	
	/**
	 * onPreExecute sets isSaveing and shows the progress dialog. doInBackground encodes drawable
	 * as JPEG at quality 100 and writes it to params[0]. It returns that path on success, or ""
	 * when storage is unusable or writing fails. onPostExecute reports the result, or recycles the
	 * bitmap instead if onDestroy has run meanwhile.
	 */
	class saveTask extends AsyncTask<String, String, String>{
	        @Override
			protected String doInBackground(String... params) {
	        	String ret="";
	        	boolean isOk=SDCard.canUse();
				if (isOk){				
					try {					
						/*save picture to sdcard*/
					  ByteArrayOutputStream bytes = new ByteArrayOutputStream();					 
					  if (drawable != null)	{
						Bitmap image = ((BitmapDrawable) drawable).getBitmap();
						if (image!=null){
							  // The bitmap is fully encoded into memory before the file is created
							  // or opened.
							  image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);				
							  File f = new File(params[0]);
							  // createNewFile does nothing when the file exists; FileOutputStream
							  // then truncates and overwrites it.
							  f.createNewFile();					
							  FileOutputStream fo = new FileOutputStream(f);
							  try {
							  	fo.write(bytes.toByteArray());
							  } finally {
							  	fo.close();
							  }
							  ret=params[0];
						 }
						}
					}
					catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
						e.printStackTrace();
					}			
			     isSaveing=false;			
	           }
			return ret;
		  }
			
			
			
	        @Override
			protected void onPreExecute() {	
				super.onPreExecute();
				isSaveing=true;
				mDialog=new ProgressDialog(ImageViewActivity.this);
	            mDialog.setMessage("正在保存请稍候...");
	            mDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {

				isSaveing=false;
				// isClose is set by onDestroy, which has already dismissed the dialog, so no toast
				// is shown then and only the deferred recycle runs.
				if (isClose==false){
				  String str="";
				  if (result=="") {
				    str="保存失败！";
				  }
				  else{
					str="已经保存到:"+result;
				  }
				  mDialog.dismiss();		
				  showMsg(str);
				}
				else{
					ImgRecycle();
				}
			}}
	
	/**
	 * The back key is consumed on both down and up, but close runs only on ACTION_DOWN, so once
	 * per press; other keys go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action=event.getAction();
	    int keyCode=event.getKeyCode();
		boolean ret=false;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if (action==KeyEvent.ACTION_DOWN){
				  close();
			}
			ret=true;
		break;
		default:
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isClose is set before ImgRecycle, so a save still running skips the recycle here and
		// does it in onPostExecute.
		isClose=true;
		if (mDialog!=null){
			mDialog.dismiss();
		}
		ImgRecycle();
		
    }
		
	/**
	 * The new viewer gets the next ImageObj and the current cache flag but no "nav" extra, so its
	 * navigation is on by default. The transition is chosen right after finish. With no next
	 * image, it returns false and shows a toast.
	 */
	private boolean showNext(boolean horizontal){
		boolean ret=true;
	
		ImageObj img=ImageListActivity.getNext();
		if (img!=null){
		  Intent intent = new Intent(ImageViewActivity.this, ImageViewActivity.class);
		  Bundle b=new Bundle();
		  b.putSerializable("key", img);
		  b.putBoolean("cache", cache);
		  intent.putExtras(b);  
		  startActivity(intent);

	      finish();
	  	  if (horizontal)
		     overridePendingTransition(R.anim.left_in, R.anim.left_out);
		  else
		     overridePendingTransition(R.anim.up_in, R.anim.up_out); 

		}
		else{
		   ret=false;
		   showMsg("已经是本页最后一张，请返回翻下一页！");
		}
		
		return ret;
	}

    /**
     * Mirror of showNext with getPre and opposite slide animations; its false result lets a
     * horizontal swipe close the viewer.
     */
    private  boolean showPre(boolean horizontal){
    	boolean ret=true;
    	ImageObj img=ImageListActivity.getPre();
    	if (img!=null)
    	{
			Intent intent = new Intent(ImageViewActivity.this,ImageViewActivity.class);      
			Bundle b=new Bundle();
			b.putSerializable("key", img);
			b.putBoolean("cache", cache);		
			intent.putExtras(b);	
		
			startActivity(intent);
		    finish();
		    if (horizontal)
			   overridePendingTransition(R.anim.right_in, R.anim.right_out);
		    else
		       overridePendingTransition(R.anim.down_out, R.anim.down_in);
    	}
    	else{
    		  ret=false;
    		  showMsg("已经是本页第一张，请返回翻上一页！");
    	}
		return ret;
	}
	
    private void showMsg(String msg){
	    		 Toast toast=Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT);
			      toast.setGravity(Gravity.CENTER, 0, 30);
				  toast.show();
	}
	
    /**
     * A worker thread passes drawable's bitmap to WallpaperManager.setBitmap, with false on
     * IOException. The result goes to a Handler bound to the calling thread's Looper, so Loaded
     * runs on the UI thread when called from the button.
     */
    public void setWallpaper(final SDCard.BooleanCallBack booleanCallBack){
    	final Handler handler=new Handler(){
	 	     @Override
	 	     public void handleMessage(Message message){
	 		    if (message.obj!=null){
	 			    booleanCallBack.Loaded((Boolean)message.obj);
	 		    }
			    else{
				   booleanCallBack.Loaded(null);
			    }
		    }
    	};
    	
    Thread thread=new Thread(){
        @Override
		public void run() { 	
        	Boolean b=false;
        	WallpaperManager wallpaperManager = WallpaperManager.getInstance(ImageViewActivity.this);
        	BitmapDrawable bd=(BitmapDrawable)drawable;
    		   Bitmap bm=bd.getBitmap();
    		   try {
    			    wallpaperManager.setBitmap(bm);// 设置为壁纸
    			    b=true;
    		   } catch (IOException e) {
    			       e.printStackTrace();
    		   }					   
    		   Message message = handler.obtainMessage(0,b);
    		   handler.sendMessage(message);
    	}
    };
    thread.start();
  }
    
    
    
    /**
     * Created in onPreExecute and dismissed in onPostExecute or onDestroy.
     */
    private ProgressDialog mDialog=null;
    saveTask savet;
    /**
     * True from onPreExecute until the save ends; while true ImgRecycle leaves the bitmap alone.
     */
    private Boolean isSaveing=false;
    private Boolean isClose=false;
}
