/*
 * Shows a paged grid of images for one type and sort, and optionally for one album, as an Android
 * screen. Each page is looked up first in a local store under a key built from today's date, type,
 * sort, optional album and page number, and then fetched through Api. A fetched page is saved
 * under that key, and only a successful save puts it on screen. Without a network, the same key is
 * tried for each of the previous nine days. The shared static imgs and nowPos let other screens
 * step through the page that is currently shown.
 */
package bralalia.mini.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wooboo.adlib_android.WoobooAdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import bralalia.mini.Adapter.ImageAdapter;
import bralalia.mini.Adapter.ImageTextAdapter;
import bralalia.mini.Adapter.UserMenuAdapter;
import bralalia.mini.client.Configuration;
import bralalia.mini.config.AppSetting;
import bralalia.mini.convertView.MoreItemView;
import bralalia.mini.helper.AndroidHelper;
import bralalia.mini.net.Api;
import bralalia.mini.net.Api.ImagesCallback;
import bralalia.mini.pojo.IconText;
import bralalia.mini.pojo.ImageObj;
import bralalia.mini.pojo.Images;
import bralalia.mini.sdcard.SDCard;
import bralalia.mini.sdcard.SDCard.BooleanCallBack;
import bralalia.mini.sqlite.DataBase;
import bralalia.mini.storage.Native;
import bralalia.mini.ui.LeftTabView;
import bralalia.mini.ui.OnTabSelectChangeListener;

public class ImageListActivity extends Activity {
	/**
	 * Full-screen progress shown during refresh and first loads. nextloadingLayout plays the same
	 * role for the next button.
	 */
	private LinearLayout loadingLayout;
	LinearLayout nextloadingLayout;
	private TextView loadtxt, label;
	private Dialog downDialog;
	private GridView imgList;
	Api api = null;
	/**
	 * One-based page number of what is on screen. The loaders set it only after a page is actually
	 * bound, and it is persisted per type, sort and album by savePageNo.
	 */
	private int page = 1;
	/**
	 * Whether image adapters are told to cache. The value is read from and written to AppSetting
	 * per type.
	 */
	private boolean cache = true;
	private String type = "", sort = "", album = "", title = "";
	private Images current_type;

	private WoobooAdView ad;
	private ImageView arrow;
	/**
	 * Highest page number the loaders will request. Any page outside 1..day_count ends in the
	 * "nothing more" toast.
	 */
	private int day_count = 10;
	/**
	 * Makes setTab ignore its first call, so that selecting the initial tab in onCreate does not
	 * start a second load.
	 */
	boolean isFirstLoad = true;
	List<Images> typeList;
	/**
	 * True while the grid shows a page from an earlier day's cache. It limits the offline toast to
	 * the first such fallback.
	 */
	private boolean isBefore = false;// 是否为缓存
	private Native nat;
	private AppSetting setting;
	/**
	 * Static so that getNext and getPre can walk the current page without an activity instance.
	 * Every successful load replaces it.
	 */
	static List<ImageObj> imgs;
	Button nextbtn, refreshbtn;
	ImageTextAdapter text_adapter;
	ImageAdapter adapter;
	Dialog popDialog;
	/**
	 * Index in imgs of the image last opened or stepped to; -1 means none.
	 */
	static int nowPos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelist);
		api = Api.getInstance();
		nat = new Native(this);
		imgList = (GridView) findViewById(R.id.imgList);
		label = (TextView) findViewById(R.id.label);
		nextloadingLayout = (LinearLayout) findViewById(R.id.nextloadingLayout);
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				if (b.containsKey("type")) {
					type = b.getString("type");
					// An empty stored sign means no choice was ever made for this type, so it is
					// stored as "true" and cache keeps its default of true.
					if (!type.equals("")) {
						setting = AppSetting.getInstance(this);
						String val = setting.getCacheSign(type);
						if ("".equals(val)) {
							setting.setCacheSign(type, "true");
						} else {
							cache = Boolean.parseBoolean(val);
						}
					}
				}
				if (b.containsKey("sort")) {
					sort = b.getString("sort");
				}
				if (b.containsKey("album")) {
					album = b.getString("album");
				}
				if (b.containsKey("title")) {
					title = b.getString("title");
				}
			}
		}

		DataBase db = new DataBase(this);
		typeList = db.GetImages();

		// The break right after remove ends the for-each loop, so the iterator never advances over
		// the modified list. Only the first entry with this sort name is dropped.
		for (Images img : typeList) {
			if (img.getSortName().equals("制服")) {
				typeList.remove(img);
				break;
			}
		}

		// Same single-entry removal as above, for a second sort name.
		for (Images img : typeList) {
			if (img.getSortName().equals("卡通")) {
				typeList.remove(img);
				break;
			}
		}

		// load type
		if (sort.equals("")) {
			// With no sort in the intent, the first remaining sort of this type is used.
			for (Images t : typeList) {
				if (t.getTypeName().equals(type)) {
					sort = t.getSortName();
					break;
				}
			}
		}

		String lableTxt = type + "-" + sort;
		if (!title.equals("")) {
			lableTxt = type + "-" + title;
		}
		label.setText(lableTxt);
		// Looks up the entry matching type and sort. It is null if no entry matches, and later
		// isAlbum calls read it.
		current_type = getImages(typeList);
		// A title is only passed when opening an album, so the album's contents are shown as plain
		// images, not as album tiles.
		if (!title.equals("")) {
			current_type.setAlbum(false);
		}
		// Resumes the page stored for this type, sort and album; it is 1 when nothing is stored.
		page = getPageNo();
		boolean isWIFI = Configuration.isWIFI();
		if (!isWIFI) {
			showMsg("图片较多，请尽量使用wifi网络");
		}
		label.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				arrow.setImageResource(R.drawable.arrow_up);
				View diaView = View.inflate(ImageListActivity.this, R.layout.group_dialog5, null);
				loadListMenu(diaView);
				popDialog = new Dialog(ImageListActivity.this, R.style.group);
				popDialog.setContentView(diaView);
				WindowManager.LayoutParams lp = popDialog.getWindow().getAttributes();
				Point p = AndroidHelper.ScreenSize(ImageListActivity.this);
				// Vertical offset for the menu dialog. For example, on an 800 px screen at density
				// 1.5, dip2px(60)=90 and dip2px(120)=180, so hh = 90 - (400 - 90) = -220, which
				// lifts the dialog well above the middle.
				int hh = AndroidHelper.dip2px(ImageListActivity.this, 60) - (int) ((p.y / 2.0) - (AndroidHelper.dip2px(ImageListActivity.this, 120) / 2.0));
				lp.y = hh;
				lp.alpha = 0.9f;
				popDialog.getWindow().setAttributes(lp);
				popDialog.setCanceledOnTouchOutside(true);
				popDialog.show();
				popDialog.setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						arrow.setImageResource(R.drawable.arrow_down);
					}
				});
			}

		});
		arrow = (ImageView) findViewById(R.id.arrow);
		arrow.setVisibility(View.VISIBLE);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		nextbtn = (Button) findViewById(R.id.nextbtn);
		nextbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Goes through the two-argument loadImg, which checks today's cache, then the
				// network, then earlier days.
				int no = page + 1;
				if (no > 0) {
					loadImg(no, true);
				}
			}
		});

		Button backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setBackgroundResource(R.drawable.cha_s);
		backbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		refreshbtn = (Button) findViewById(R.id.refreshbtn);
		refreshbtn.setVisibility(View.VISIBLE);
		refreshbtn.setBackgroundResource(R.drawable.refresh_s);
		refreshbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// refresh=true skips today's cache when a network is present. change=false keeps
				// the current grid if nothing comes back.
				loadImg(1, true, false);
			}
		});

		imgList.setOnScrollListener(new OnScrollListener() {
			// Only the idle state is handled. It tells whichever adapter matches the album mode
			// that scrolling stopped.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (current_type.isAlbum()) {
						if (text_adapter != null) {
							text_adapter.onStopScroll();
						}
					} else {
						if (adapter != null) {
							adapter.onStopScroll();
						}
					}
					break;
				}
			}

			// Keeps the active adapter informed of the visible window. Which adapter is active
			// depends on current_type.isAlbum().
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (current_type.isAlbum()) {
					if (text_adapter != null) {
						text_adapter.setVisibleItemCount(visibleItemCount);
						text_adapter.setFirstVisibleItem(view, firstVisibleItem);
					}
				} else {
					if (adapter != null) {
						adapter.setVisibleItemCount(visibleItemCount);
						adapter.setFirstVisibleItem(view, firstVisibleItem);
					}
				}
			}
		});
		imgList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// Tags distinguish row kinds. "pre" and "next" are MoreItemView paging rows, "del"
				// and "null" are ignored, and anything else is taken to be an ImageObj.
				Object tag = view.getTag();
				if (tag != null) {
					if (tag.equals("pre")) {
						MoreItemView mview = (MoreItemView) view;
						// The adapter is marked as loading before preImg runs, and the loaders
						// reset that flag with loadPre(false).
						adapter.loadPre(true);
						preImg(mview);
					} else if (tag.equals("next")) {
						MoreItemView mview = (MoreItemView) view;
						adapter.loadNext(true);
						nextImg(mview);
					} else if (tag.equals("del") || tag.equals("null")) {
					} else {
						ImageObj img = (ImageObj) tag;
						if (img != null) {
							// An image without an album opens the viewer, with nowPos recorded so
							// getNext and getPre start from it. An album opens this same screen
							// again, with album and title set.
							if (img.getAlbum() == null) {
								nowPos = getIndex(img);
								Intent intent = new Intent(ImageListActivity.this, ImageViewActivity.class);
								Bundle b = new Bundle();
								b.putSerializable("key", img);
								b.putBoolean("cache", cache);
								intent.putExtras(b);
								startActivity(intent);
							} else {
								Intent intent = new Intent(ImageListActivity.this, ImageListActivity.class);
								Bundle b = new Bundle();
								b.putString("type", type);
								b.putString("sort", sort);
								b.putString("title", img.getDesc());
								b.putString("album", img.getAlbum());
								intent.putExtras(b);
								startActivity(intent);
							}
						}
					}
				}
			}

		});
		// 左边控制
		LinearLayout leftlayout = (LinearLayout) findViewById(R.id.leftlayout);
		// Inside an album the sort tabs are hidden. The album is also added to every cache and
		// page-number key.
		if (!album.equals("")) {
			leftlayout.setVisibility(View.GONE);
		}
		LeftTabView leftTab = new LeftTabView(leftlayout, this);
		leftTab.setOnTabSelectChangeListener(new OnTabSelectChangeListener() {
			public void onTabSelectChange(String title, int newIndex, int oldIndex) {
				setTab(title);
			}
		});
		int index = 0;
		// Adds a tab for each sort of this type. After each addition it looks up sort's position,
		// so index ends up at sort's tab if one exists, else 0.
		for (Images t : typeList) {
			if (t.getTypeName().equals(type)) {
				leftTab.addTab(t.getSortName());
				int n = leftTab.getIndex(sort);
				if (n != -1) {
					index = n;
				}
			}
		}
		leftTab.selectTab(index);
		// The first load. change=false means an empty result leaves the grid unbound and only
		// shows a toast.
		loadImg(1, false, false);
		LinearLayout adlayout = (LinearLayout) findViewById(R.id.adlayout);
		ad = new WoobooAdView(this, Color.WHITE, Color.BLACK, false, 10, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ad.setLayoutParams(params);
		adlayout.addView(ad);
	}

	/**
	 * Stores the page of the sort being left before switching. It reads the new sort's stored
	 * page, but still loads page 1 with change=true, so the grid is cleared when page 1 has
	 * nothing.
	 */
	private void setTab(String s) {
		if (!isFirstLoad) {
			savePageNo();
			sort = s;
			page = getPageNo();
			current_type = getImages(typeList);
			loadImg(1, false, true);
			String lableTxt = type + "-" + sort;
			if (!title.equals("")) {
				lableTxt = type + "-" + title;
			}
			label.setText(lableTxt);
		}
		isFirstLoad = false;
	}

	private void loadListMenu(View view) {
		ListView mlist = (ListView) view.findViewById(R.id.mlist);
		List<IconText> sorce = new ArrayList<IconText>();
		IconText menu;
		// The first row toggles the cache setting, so its text reflects the current value of
		// cache.
		if (cache) {
			menu = new IconText();
			menu.setText("取消缓存");
			menu.setSelected(false);
			sorce.add(menu);
		} else {
			menu = new IconText();
			menu.setText("设置缓存");
			menu.setSelected(false);
			sorce.add(menu);
		}

		IconText menu1 = new IconText();
		menu1.setText("刷新列表");
		menu1.setSelected(false);
		sorce.add(menu1);

		menu = new IconText();
		menu.setText("删除缓存图片");
		menu.setSelected(false);
		sorce.add(menu);

		UserMenuAdapter adaper = new UserMenuAdapter(sorce, this);
		mlist.setAdapter(adaper);
		mlist.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				// The row view's tag holds the row text, and the dispatch below compares on it.
				Object obj = v.getTag();
				if (obj != null) {
					String text = (String) obj;
					if (text.equals("设置缓存")) {
						cache = true;
						setting.setCacheSign(type, "true");
						showMsg("设置成功!");
					} else if (text.equals("取消缓存")) {
						cache = false;
						setting.setCacheSign(type, "false");
						showMsg("取消成功!");
					} else if (text.equals("刷新列表")) {
						if (AndroidHelper.checkNetWork(ImageListActivity.this)) {
							loadImg(1, true, false);
						}
					} else if (text.equals("浏览离线内容")) {
						if (loadingLayout != null) {
							loadingLayout.setVisibility(View.GONE);
						}
					} else if (text.equals("删除缓存图片")) {
						View diaView = View.inflate(ImageListActivity.this, R.layout.down_dialog, null);
						diaView.setMinimumWidth(AndroidHelper.dip2px(ImageListActivity.this, 270));
						diaView.setMinimumHeight(AndroidHelper.dip2px(ImageListActivity.this, 100));
						TextView title = (TextView) diaView.findViewById(R.id.dialogTitle);
						title.setText("删除缓存图片");
						loadtxt = (TextView) diaView.findViewById(R.id.loadtxt);
						loadtxt.setText("正在删除，请耐心等待");
						downDialog = new Dialog(ImageListActivity.this, R.style.dialog);
						downDialog.setContentView(diaView);

						// Consumes back-key presses while the cache is being deleted, so the
						// dialog stays until the callback dismisses it.
						downDialog.setOnKeyListener(new OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								boolean result = false;
								int action = event.getAction();
								switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									if (action == KeyEvent.ACTION_DOWN) {
										result = true;
									}
									break;
								}
								return result;
							}
						});
						WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
						lp.alpha = 0.9f;
						downDialog.getWindow().setAttributes(lp);
						downDialog.show();
						SDCard sd = new SDCard();
						sd.clearCache(new BooleanCallBack() {
							// A null result skips the success toast, but the dialog is dismissed
							// either way.
							public void Loaded(Boolean b) {
								if (b != null) {
									showMsg("删除成功！");
								}
								downDialog.dismiss();
							}
						});
					}

				}
				// Runs after any row click, including a click on a row with no tag.
				popDialog.dismiss();
			}

		});
	}

	private void nextImg(MoreItemView view) {
		// Requests the next page through the MoreItemView variant, which drives that row's own
		// progress indicator.
		int no = page + 1;
		if (no > 0) {
			loadImg(no, view, true);
		}
	}

	private void preImg(MoreItemView view) {
		// At page 1 there is no earlier page. The paging row is reset, and the adapter's loading
		// flag is cleared at once.
		int no = page - 1;
		if (no > 0) {
			loadImg(no, view, false);
		} else {
			view.loadingLayout.setVisibility(View.GONE);
			view.loadingtext.setVisibility(View.VISIBLE);
			adapter.loadPre(false);
			showMsg("已经没有了!");
		}
	}

	/**
	 * Empties the shared list and binds a fresh adapter, so the grid shows nothing. It does
	 * nothing if no page was ever loaded.
	 */
	private void bindNull() {
		if (imgs != null) {
			imgs.clear();
			adapter = new ImageAdapter(imgs, this, false, true, cache);
			imgList.setAdapter(adapter);
		}
	}

	/**
	 * Looks in today's cache first (unless refresh is set and there is a network), then checks the
	 * range 1..day_count, then the network, and without a network falls back to the last nine days.
	 * change=true empties the grid when nothing is found.
	 */
	private void loadImg(int no, boolean refresh, boolean change) {
		// For example, with refresh=true and no network, today's cache is still used. With
		// refresh=true and a network, p is null and the request goes out.
		List<ImageObj> p = refresh && AndroidHelper.haveNetWork(this) ? null : getCachePage(type, sort, no);
		if (p != null) {
			if (current_type.isAlbum()) {
				page = no;
				imgs = p;
				text_adapter = new ImageTextAdapter(imgs, this, false, false, true);
				imgList.setAdapter(text_adapter);
			} else {
				isBefore = false;
				page = no;
				imgs = p;
				adapter = new ImageAdapter(imgs, this, false, true, cache);
				imgList.setAdapter(adapter);
			}
		} else {
			// No cached page and out of range. change decides whether the old grid is also
			// emptied.
			if (no < 1) {
				if (change) {
					bindNull();
				}
				showMsg("已经没有了!");
			} else if (no > day_count) {
				if (change) {
					bindNull();
				}
				showMsg("已经没有了!");
			} else {
				if (AndroidHelper.haveNetWork(this)) {
					loadingLayout.setVisibility(View.VISIBLE);
					refreshbtn.setVisibility(View.GONE);
					// Asynchronous request. The loading layout and the hidden refresh button are
					// restored in the callback, whichever way it ends.
					api.getImageList(current_type.isAlbum(), type, sort, album, no, new ImagesCallback() {
						public void Loaded(List<ImageObj> datas, int errorCode) {
							if (datas != null) {
								if (current_type.isAlbum()) {
									// A page is shown only if it was written to today's cache. A
									// failed save leaves the grid and page unchanged, and no toast
									// is shown.
									boolean b = setCachePage(type, sort, no, datas);
									if (b) {
										imgs = datas;
										text_adapter = new ImageTextAdapter(imgs, ImageListActivity.this, false, false, true);
										imgList.setAdapter(text_adapter);
										page = no;
									}
								} else {
									isBefore = false;
									boolean b = setCachePage(type, sort, no, datas);
									if (b) {
										imgs = datas;
										adapter = new ImageAdapter(imgs, ImageListActivity.this, false, true, cache);
										imgList.setAdapter(adapter);
										page = no;
									}
								}
							} else {
								if (change) {
									bindNull();
								}
								showMsg("已经没有了!");
							}
							loadingLayout.setVisibility(View.GONE);
							refreshbtn.setVisibility(View.VISIBLE);
						}
					});
				} else {
					// Offline fallback to the nearest earlier day's copy of the same page.
					List<ImageObj> bp = getBeforeCachePage(type, sort, no);
					if (bp != null) {
						if (current_type.isAlbum()) {
							page = no;
							imgs = bp;
							text_adapter = new ImageTextAdapter(imgs, this, false, false, true);
							imgList.setAdapter(text_adapter);
						} else {
							// The offline toast appears only on the switch from live data to older
							// cache, not on every page loaded offline.
							if (!isBefore) {
								showMsg("没有可用的网络，现在为您载入缓存内容!");
							}
							isBefore = true;
							page = no;
							imgs = bp;
							adapter = new ImageAdapter(imgs, this, false, true, cache);
							imgList.setAdapter(adapter);
						}
					} else {
						if (change) {
							bindNull();
						}
						showMsg("已经没有了!");
					}
				}
			}
		}

	}

	private void loadImg(int no, boolean isNext) {
		// Unlike the three-argument loader, this never bypasses today's cache.
		List<ImageObj> p = getCachePage(type, sort, no);
		if (p != null) {
			if (current_type.isAlbum()) {
				page = no;
				imgs = p;
				text_adapter = new ImageTextAdapter(imgs, this, false, false, true);
				imgList.setAdapter(text_adapter);
			} else {
				isBefore = false;
				page = no;
				imgs = p;
				adapter = new ImageAdapter(imgs, this, false, true, cache);
				imgList.setAdapter(adapter);
			}
		} else {
			if (no < 1) {
				showMsg("已经没有了!");
			} else if (no > day_count) {
				showMsg("已经没有了!");
			} else {
				if (AndroidHelper.haveNetWork(this)) {
					nextloadingLayout.setVisibility(View.VISIBLE);
					nextbtn.setVisibility(View.GONE);
					// Copies the page number for use inside the callback.
					final int pp = no;
					api.getImageList(current_type.isAlbum(), type, sort, album, pp, new ImagesCallback() {
						public void Loaded(List<ImageObj> datas, int errorCode) {
							if (datas != null) {
								if (current_type.isAlbum()) {
									boolean b = setCachePage(type, sort, pp, datas);
									if (b) {
										imgs = datas;
										text_adapter = new ImageTextAdapter(imgs, ImageListActivity.this, false, false, true);
										imgList.setAdapter(text_adapter);
										page = pp;
									}
								} else {
									isBefore = false;
									boolean b = setCachePage(type, sort, pp, datas);
									if (b) {
										imgs = datas;
										adapter = new ImageAdapter(imgs, ImageListActivity.this, false, true, cache);
										imgList.setAdapter(adapter);
										page = pp;
									}
								}

							} else {
								showMsg("已经没有了!");
							}
							nextloadingLayout.setVisibility(View.GONE);
							nextbtn.setVisibility(View.VISIBLE);
							// Clears the adapter's loading flag for the direction that was
							// requested, once the response has been handled.
							if (isNext) {
								if (adapter != null) {
									adapter.loadNext(false);
								}
							} else {
								if (adapter != null) {
									adapter.loadPre(false);
								}
							}
						}
					});
				} else {
					List<ImageObj> bp = getBeforeCachePage(type, sort, no);
					if (bp != null) {
						if (current_type.isAlbum()) {
							page = no;
							imgs = bp;
							text_adapter = new ImageTextAdapter(imgs, this, false, false, true);
							imgList.setAdapter(text_adapter);
						} else {
							if (!isBefore) {
								showMsg("没有可用的网络，现在为您载入缓存内容!");
							}
							isBefore = true;
							page = no;
							imgs = bp;
							adapter = new ImageAdapter(imgs, this, false, true, cache);
							imgList.setAdapter(adapter);
						}
					} else {
						showMsg("已经没有了!");
					}
				}
			}
		}

		// Runs on every path, including right after an asynchronous request has been started; the
		// callback then repeats it when the response arrives.
		if (isNext) {
			if (adapter != null) {
				adapter.loadNext(false);
			}
		} else {
			if (adapter != null) {
				adapter.loadPre(false);
			}
		}

	}

	/**
	 * 加载更多
	 * 
	 * @param no
	 * @param view
	 */
	private void loadImg(int no, final MoreItemView view, boolean isNext) {
		// Same order as the two-argument loader: today's cache, range check, network, earlier
		// days. Here progress is shown inside the tapped MoreItemView row.
		List<ImageObj> p = getCachePage(type, sort, no);
		if (p != null) {
			if (current_type.isAlbum()) {
				page = no;
				imgs = p;
				text_adapter = new ImageTextAdapter(imgs, this, false, false, true);
				imgList.setAdapter(text_adapter);
			} else {
				isBefore = false;
				page = no;
				imgs = p;
				adapter = new ImageAdapter(imgs, this, false, true, cache);
				imgList.setAdapter(adapter);
			}
		} else {
			if (no < 1) {
				showMsg("已经没有了!");
			} else if (no > day_count) {
				showMsg("已经没有了!");
			} else {
				if (AndroidHelper.haveNetWork(this)) {
					// Swaps the row's text for its spinner until the callback restores them.
					view.loadingLayout.setVisibility(View.VISIBLE);
					view.loadingtext.setVisibility(View.GONE);
					final int pp = no;
					api.getImageList(current_type.isAlbum(), type, sort, album, pp, new ImagesCallback() {
						public void Loaded(List<ImageObj> datas, int errorCode) {
							if (datas != null) {
								if (current_type.isAlbum()) {
									boolean b = setCachePage(type, sort, pp, datas);
									if (b) {
										imgs = datas;
										text_adapter = new ImageTextAdapter(imgs, ImageListActivity.this, false, false, true);
										imgList.setAdapter(text_adapter);
										page = pp;
									}
								} else {
									isBefore = false;
									boolean b = setCachePage(type, sort, pp, datas);
									if (b) {
										imgs = datas;
										adapter = new ImageAdapter(imgs, ImageListActivity.this, false, true, cache);
										imgList.setAdapter(adapter);
										page = pp;
									}
								}

							} else {
								showMsg("已经没有了!");
							}
							view.loadingLayout.setVisibility(View.GONE);
							view.loadingtext.setVisibility(View.VISIBLE);
							if (isNext) {
								if (adapter != null) {
									adapter.loadNext(false);
								}
							} else {
								if (adapter != null) {
									adapter.loadPre(false);
								}
							}
						}
					});
				} else {
					List<ImageObj> bp = getBeforeCachePage(type, sort, no);
					if (bp != null) {
						if (current_type.isAlbum()) {
							page = no;
							imgs = bp;
							text_adapter = new ImageTextAdapter(imgs, this, false, false, true);
							imgList.setAdapter(text_adapter);
						} else {
							if (!isBefore) {
								showMsg("没有可用的网络，现在为您载入缓存内容!");
							}
							isBefore = true;
							page = no;
							imgs = bp;
							adapter = new ImageAdapter(imgs, this, false, true, cache);
							imgList.setAdapter(adapter);
						}
					} else {
						showMsg("已经没有了!");
					}
				}
			}
		}
		// As in the two-argument loader, this also runs immediately after an asynchronous request
		// starts.
		if (isNext) {
			if (adapter != null) {
				adapter.loadNext(false);
			}
		} else {
			if (adapter != null) {
				adapter.loadPre(false);
			}
		}
	}

	private String getToday() {
		Date now = new Date();
		// The date prefix of cache keys. Keys written on another day are no longer found by
		// getCachePage.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = format.format(now);
		return time;
	}

	private String getDay(int n) {
		Calendar cal = Calendar.getInstance();
		// n=1 gives yesterday and n=9 gives nine days back, in the same yyyy-MM-dd form as
		// getToday.
		cal.add(Calendar.DATE, -1 * n);
		Date d = cal.getTime();
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
		return sp.format(d);
	}

	private Images getImages(List<Images> typeList) {
		Images ret = null;
		// Returns the first entry with both type and sort equal, or null.
		for (Images t : typeList) {
			if (t.getTypeName().equals(type) && t.getSortName().equals(sort)) {
				ret = t;
				break;
			}
		}
		return ret;
	}

	private boolean setCachePage(String type, String sort, int page, List<ImageObj> datas) {
		boolean ret = false;
		// Key example: type "a", sort "b", page 2 gives "<today>_a_b_2", and with album "x" it
		// gives "<today>_a_b_x_2". The object is always stored under the inner key "key".
		String jsonName = getToday() + "_" + type + "_" + sort + "_" + page;
		if (!album.equals("")) {
			jsonName = getToday() + "_" + type + "_" + sort + "_" + album + "_" + page;
		}
		String jsonKey = "key";
		if (nat.saveObject(jsonName, jsonKey, datas)) {
			ret = true;
		}
		return ret;
	}

	private List<ImageObj> getBeforeCachePage(String type, String sort, int page) {
		List<ImageObj> list = null;
		// Tries days 1 through 9, newest first, and returns the first page found. Today is not
		// tried here; getCachePage covers it.
		for (int i = 1; i < 10; i++) {
			String jsonName = getDay(i) + "_" + type + "_" + sort + "_" + page;
			if (!album.equals("")) {
				jsonName = getDay(i) + "_" + type + "_" + sort + "_" + album + "_" + page;
			}
			if (!jsonName.equals("")) {
				String jsonKey = "key";
				Object obj = nat.getObject(jsonName, jsonKey);
				if (obj != null) {
					// Unchecked cast. It relies on setCachePage having stored a List<ImageObj>
					// under this key.
					list = (List<ImageObj>) obj;
					break;
				}
			}
		}
		return list;
	}

	private List<ImageObj> getCachePage(String type, String sort, int page) {
		List<ImageObj> list = null;
		// Builds the same key as setCachePage, so a page saved today is found again until the date
		// changes.
		String jsonName = getToday() + "_" + type + "_" + sort + "_" + page;
		if (!album.equals("")) {
			jsonName = getToday() + "_" + type + "_" + sort + "_" + album + "_" + page;
		}
		if (!jsonName.equals("")) {
			String jsonKey = "key";
			Object obj = nat.getObject(jsonName, jsonKey);
			if (obj != null) {
				list = (List<ImageObj>) obj;
			}
		}
		return list;
	}

	/**
	 * Ends this screen. The static imgs and nowPos keep their values after it finishes.
	 */
	private void close() {
		this.finish();
		System.gc();
	}

	protected BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The result of haveNetWork is discarded; only its own side effects, if any, matter
			// here.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				AndroidHelper.haveNetWork(context);
			}
		}
	};

	protected void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The filter accepts timezone changes too, but onReceive acts only on connectivity
		// changes.
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(mNetworkReceiver, filter, null, null);
	}

	private void showMsg(String msg) {
		// Uses the application context and centers the toast, shifted 30 px down.
		Toast toast = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 30);
		toast.show();
	}

	private int getIndex(ImageObj image) {
		int index = -1;
		if (image != null) {
			// Matches by URL, not by identity, and returns the first match or -1.
			for (int i = 0; i < imgs.size(); i++) {
				ImageObj s = imgs.get(i);
				if (s.getUrl().equals(image.getUrl())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	public static ImageObj getNext() {
		int nos = nowPos + 1;
		ImageObj obj = null;
		// nowPos moves only when the new index is inside imgs. For example, with 5 images and
		// nowPos 4, nos is 5, so null is returned and nowPos stays at 4.
		if (nos < imgs.size() && nos > -1) {
			obj = imgs.get(nos);
			nowPos = nos;
		}
		return obj;
	}

	public static ImageObj getPre() {
		// Same bounds rule as getNext. At nowPos 0 the call returns null and the position does not
		// change.
		int nos = nowPos - 1;
		ImageObj obj = null;
		if (nos < imgs.size() && nos > -1) {
			obj = imgs.get(nos);
			nowPos = nos;
		}
		return obj;
	}

	private void savePageNo() {
		// The key has the form type_sort, with _album appended inside an album, and matches
		// getPageNo. The value is stored as text.
		String key = type + "_" + sort;
		if (!album.equals("")) {
			key += "_" + album;
		}
		nat.save("pageNo", key, page + "");
	}

	private int getPageNo() {
		String key = type + "_" + sort;
		if (!album.equals("")) {
			key += "_" + album;
		}
		String val = nat.get("pageNo", key);
		// An empty stored value means no page was saved, which maps to 1. Otherwise the stored
		// text is parsed as an integer.
		return val.equals("") ? 1 : Integer.valueOf(val);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the current page each time the screen pauses, so onCreate can resume it through
		// getPageNo.
		savePageNo();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Also persisted here, alongside onPause.
		savePageNo();
	}
}
