/*
 * Checks a version server for a different build and, once the user agrees, downloads the APK and
 * launches its installation. checkUpdate queries the primary server on a worker thread and gets
 * the result back through a Handler; a null result makes it retry once against the backup server.
 * A differing version opens an ask dialog that leads to downFile, which streams the file while a
 * second dialog shows progress and then opens an install intent. Outcomes reach the listener as
 * integer state codes.
 */
package bralalia.mini.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import bralalia.mini.com.R;
import bralalia.mini.http.HttpClient;
import bralalia.mini.http.Response;
import bralalia.mini.json.JSONObject;
import bralalia.mini.pojo.UpdateResult;
import bralalia.mini.sdcard.SDCard;

public class AutoUpdateHelper {
	public interface OnUpdateListener {
		public void onStateChange(int state);
	}

	public interface DowningCallback {
		public void onSizeChange(long loaded, long total);
	}

	public interface FinishCallback {
		public void Loaded(UpdateResult result);
	}

	public Activity activity = null;
	public String ver = "";
	private String strURL1 = "http://update1.example/api/CheckVersion.ashx";
	private String strURL2 = "http://update2.example/api/CheckVersion.ashx";
	public int step = 0;
	private OnUpdateListener listener;
	/**
	 * Records which server is in use; it stays false after a fallback, so later checks on this
	 * instance also go to the backup server.
	 */
	private boolean isURL1 = true;
	private String strURL = "";
	private Dialog askDialog;
	private Dialog downDialog;

	public AutoUpdateHelper(Activity activity, OnUpdateListener listener) {
		this.activity = activity;
		this.listener = listener;
		strURL = strURL1;
		isURL1 = true;
	}

	/**
	 * The listener receives these state codes: 1 no update needed, 2 both servers failed, 3 no
	 * network, 4 no SD card, 34 neither available, 5 ask dialog dismissed.
	 */
	public void checkUpdate() {
		boolean network_can_use = AndroidHelper.haveNetWork(activity);
		boolean sdcard_can_use = SDCard.canUse();

		if (network_can_use && sdcard_can_use) {
			ver = AndroidHelper.getCurrentVersion(activity);

			_checkUpdate(strURL, ver, new FinishCallback() {

				@Override
				public void Loaded(UpdateResult result) {
					if (result != null) {
						boolean needUpdate = false;
						String v = result.getVersion();
						String durl = result.getUrl();
						// When the backup server answered, the download link is rewritten to the
						// backup host so the file comes from that same server.
						if (!isURL1) {
							durl = durl.replace("update1.example", "update2.example");
						}
						final String u = durl;
						// Any difference from the installed version counts, not only a higher one:
						// installed "1.2" against server "1.1" still prompts, while an empty or
						// missing URL never does.
						if (v != null && u != null && v.equals(ver) == false) {
							if (!"".equals(u))
								needUpdate = true;
						}

						if (needUpdate) {
							View diaView = View.inflate(activity, R.layout.ask_dialog, null);
							diaView.setMinimumWidth(AndroidHelper.dip2px(activity, 270));
							diaView.setMinimumHeight(AndroidHelper.dip2px(activity, 140));
							((TextView) diaView.findViewById(R.id.dialogTitle)).setText("软件更新");
							((TextView) diaView.findViewById(R.id.dialogMessage)).setText("是否更新最新版本?");
							askDialog = new Dialog(activity, R.style.dialog);
							askDialog.setContentView(diaView);
							WindowManager.LayoutParams lp = askDialog.getWindow().getAttributes();
							lp.alpha = 0.9f;
							askDialog.getWindow().setAttributes(lp);
							askDialog.show();
							// Confirm also dismisses this dialog, so state 5 is reported both on
							// cancel and just before a download starts.
							askDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									if (listener != null) {
										listener.onStateChange(5);
									}
								}
							});
							Button confirmBtn = (Button) diaView.findViewById(R.id.confirmBtn);
							confirmBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									askDialog.dismiss();
									View diaView = View.inflate(activity, R.layout.update_dialog, null);
									diaView.setMinimumWidth(AndroidHelper.dip2px(activity, 270));
									diaView.setMinimumHeight(AndroidHelper.dip2px(activity, 100));
									((TextView) diaView.findViewById(R.id.dialogTitle)).setText("正在下载中");
									final ProgressBar downBar = (ProgressBar) diaView.findViewById(R.id.downBar);
									downBar.setMax(100);
									final TextView downText = (TextView) diaView.findViewById(R.id.downText);
									downText.setText("0%");
									downDialog = new Dialog(activity, R.style.dialog);
									downDialog.setContentView(diaView);
									WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
									lp.alpha = 0.9f;
									downDialog.getWindow().setAttributes(lp);
									downFile(u, new DowningCallback() {

										@Override
										public void onSizeChange(long num, long max) {
											// Double division keeps fractions: 512 of 2048 bytes
											// gives 0.25, shown as 25%.
											double per = num * 1.0 / max;
											int progress = (int) (per * 100);
											downBar.setProgress(progress);
											downText.setText(progress + "%");
										}
									});
								}
							});
							Button cancelBtn = (Button) diaView.findViewById(R.id.cancelBtn);
							cancelBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									askDialog.dismiss();
								}
							});
						} else {
							if (listener != null) {
								listener.onStateChange(1);
							}
						}
					} else {
						// first server failed, retry with the backup one
						if (isURL1) {
							isURL1 = false;
							strURL = strURL2;
							checkUpdate();
						} else {
							if (listener != null) {
								listener.onStateChange(2);
							}
						}
					}

				}

			});
		} else {
			if (listener != null) {
				if (!network_can_use && !sdcard_can_use) {
					listener.onStateChange(34);
				} else if (!network_can_use) {
					listener.onStateChange(3);
				} else if (!sdcard_can_use) {
					listener.onStateChange(4);
				}
			}
		}

	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so Loaded runs on that thread
	 * while the request runs on a new one.
	 */
	private void _checkUpdate(final String url, final String ver, final FinishCallback finishCallback) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				UpdateResult result = (UpdateResult) message.obj;
				finishCallback.Loaded(result);
			}
		};

		new Thread() {
			public void run() {
				UpdateResult result = null;
				HttpClient httpClinet = new HttpClient();
				// The query carries the app id, the installed version and the device IMSI from
				// AndroidHelper.
				String path = url + "?" + "app=bralalia_a&ver=" + ver + "&imsi=" + AndroidHelper.getIMSI(activity);
				try {
					Response res = httpClinet.get(path);
					if (res != null) {
						String string = res.asString();
						if (string != null) {
							JSONObject json = new JSONObject(string);
							result = new UpdateResult(json);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This message is sent even when the request or parsing failed, so a null result
				// reaches Loaded and triggers the fallback.
				Message message = handler.obtainMessage(0, result);
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Shows the progress dialog, then streams the URL to a file on a worker thread, posting one
	 * progress message per buffer read before starting installation.
	 */
	private void downFile(final String url, final DowningCallback downingCallback) {
		if (downDialog != null) {
			downDialog.show();
			downDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consuming the first back press keeps the user from closing the progress
					// dialog mid-download.
					return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
				}
			});
		}

		// message payload is "downloaded|total"
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// split needs the escaped pipe because its argument is a regex; ss[1] is the
				// length the response reported.
				String[] ss = ((String) message.obj).split("\\|");
				long num = Long.parseLong(ss[0]);
				long max = Long.parseLong(ss[1]);
				downingCallback.onSizeChange(num, max);
			}
		};

		new Thread() {
			public void run() {
				HttpClient httpClinet = new HttpClient();
				try {
					Response res = httpClinet.get(url);
					if (res != null) {
						long length = res.getLength();
						InputStream is = res.asStream();
						FileOutputStream fileOutputStream = null;
						File file = null;
						if (is != null) {
							// Saves the file as Bralalia.apk in the external storage root,
							// replacing any earlier download.
							file = new File(Environment.getExternalStorageDirectory(), "Bralalia.apk");
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							try {
								while ((ch = is.read(buf)) != -1) {
									fileOutputStream.write(buf, 0, ch);
									count += ch;
									Message message = handler.obtainMessage(0, count + "|" + length);
									handler.sendMessage(message);
								}
							} finally {
								// Closes both streams even if a read or write throws, before the
								// outer catch dismisses the dialog.
								fileOutputStream.close();
								is.close();
							}
						}

						if (downDialog != null) {
							downDialog.dismiss();
						}

						// file stays null when the response had no stream, so nothing is installed
						// in that case.
						if (file != null) {
							openFile(file);
						}
					}
				} catch (Exception e) {
					// Failures only dismiss the dialog and log; no state code reaches the
					// listener.
					if (downDialog != null) {
						downDialog.dismiss();
					}
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void openFile(File f) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			// Request code 0x77 lets the activity recognise this installer in onActivityResult.
			activity.startActivityForResult(intent, 0x77);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
