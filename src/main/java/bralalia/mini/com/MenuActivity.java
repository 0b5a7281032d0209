/*
 * Shows a two-row menu list. One row opens a dialog that edits the proxy setting and saves it
 * through AppSetting; the other starts AutoUpdateHelper's check and turns the states it reports
 * into toasts. In this class, every message to the user goes through showMsg.
 */
package bralalia.mini.com;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import bralalia.mini.Adapter.MenuIconAdapter;
import bralalia.mini.config.AppSetting;
import bralalia.mini.config.ProxyParameter;
import bralalia.mini.helper.AndroidHelper;
import bralalia.mini.helper.AutoUpdateHelper;
import bralalia.mini.pojo.IconText;

/**
 * The home screen's menu: proxy settings and the manual update check. The click handler compares
 * the row tag with the entry texts.
 */
public class MenuActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_dialog5);

		// The entry texts double as the keys onItemClick matches, so renaming one here means
		// changing the matching string there too.
		List<IconText> sorce = new ArrayList<IconText>();
		IconText menu = new IconText();
		menu.setText("代理设置");
		menu.setIcon(android.R.drawable.ic_menu_preferences);
		sorce.add(menu);

		menu = new IconText();
		menu.setText("检查更新");
		menu.setIcon(android.R.drawable.ic_popup_sync);
		sorce.add(menu);

		ListView mlist = (ListView) findViewById(R.id.mlist);
		mlist.setAdapter(new MenuIconAdapter(sorce, this));
		mlist.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				// A row whose tag equals neither text is ignored.
				Object text = v.getTag();
				if ("代理设置".equals(text)) {
					showProxyDialog();
				} else if ("检查更新".equals(text)) {
					new AutoUpdateHelper(MenuActivity.this, new AutoUpdateHelper.OnUpdateListener() {
						public void onStateChange(int state) {
							// States other than these five show nothing here; 34 gets one toast
							// naming both the missing network and the missing SD card.
							switch (state) {
							case 1:
								showMsg("已经是最新版本!");
								break;
							case 2:
								showMsg("检查更新失败!");
								break;
							case 3:
								showMsg("没有可用的网络!");
								break;
							case 4:
								showMsg("没有可用的SD卡!");
								break;
							case 34:
								showMsg("没有可用的网络和SD卡!");
								break;
							}
						}
					}).checkUpdate();
				}
			}
		});
	}

	private void showProxyDialog() {
		final AppSetting setting = AppSetting.getInstance(this);
		ProxyParameter p = setting.getProxyParameter();
		View diaView = View.inflate(this, R.layout.proxy_dialog, null);
		// Keeps the dialog at least 270 dp wide; at a density of 2.0 that is (int)(270 * 2.0 +
		// 0.5) = 540 px.
		diaView.setMinimumWidth(AndroidHelper.dip2px(this, 270));
		final CheckBox use = (CheckBox) diaView.findViewById(R.id.use);
		final EditText ip = (EditText) diaView.findViewById(R.id.ip);
		final EditText port = (EditText) diaView.findViewById(R.id.port);
		final EditText user = (EditText) diaView.findViewById(R.id.user);
		final EditText pwd = (EditText) diaView.findViewById(R.id.pwd);
		// The fields start from the stored setting, so reopening the dialog shows the last saved
		// values.
		use.setChecked(p.isUse());
		ip.setText(p.getIp());
		port.setText(p.getPort());
		user.setText(p.getUser());
		pwd.setText(p.getPwd());

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(diaView);
		Button confirmBtn = (Button) diaView.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// On confirm, a fresh ProxyParameter replaces the stored one. The ip and port are
				// trimmed, while user and password keep any spaces typed; leaving the dialog
				// without the button saves nothing.
				ProxyParameter np = new ProxyParameter();
				np.setUse(use.isChecked());
				np.setIp(ip.getText().toString().trim());
				np.setPort(port.getText().toString().trim());
				np.setUser(user.getText().toString());
				np.setPwd(pwd.getText().toString());
				setting.setProxyParameter(np);
				dialog.dismiss();
				showMsg("代理设置已保存!");
			}
		});
		dialog.show();
	}

	private void showMsg(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		// Centred, 30 px below the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 30);
		toast.show();
	}
}
