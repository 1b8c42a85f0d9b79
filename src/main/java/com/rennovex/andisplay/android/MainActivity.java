/*
 * Runs the main screen for finding screen-sharing receivers and connecting to them. DeviceFinder
 * reports devices through EventBus, and each one is appended to the server list. A background
 * ScanThread compares saved servers with Wi-Fi scan results every second and hands the matches to
 * the Handler, which refreshes the history grid. QR scans come back through onActivityResult and
 * lead to ScanActivity, to the image picker and then SendFilesActivity, or to nothing. PIN entry
 * either works out a target address locally or sends the PIN through ConnectionManager and waits
 * for a CastEvent. onStart/onStop pair the EventBus registration with the finder, and
 * onCreate/onDestroy pair the Wi-Fi receiver with the scan thread.
 */
package com.rennovex.andisplay.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemSelected;
import butterknife.OnLongClick;

import com.google.protobuf.InvalidProtocolBufferException;

import com.rennovex.andisplay.android.cast.keyboard.PasswordInputView;
import com.rennovex.andisplay.android.j.SimpleProgressDialog;
import com.rennovex.andisplay.android.events.CastEvent;
import com.rennovex.andisplay.android.events.DeviceFinderEvent;
import com.rennovex.andisplay.android.model.DeviceInfo;
import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.network.ConnectionListener;
import com.rennovex.andisplay.android.network.DeviceFinder;
import com.rennovex.andisplay.android.network2.AppSettings;
import com.rennovex.andisplay.android.network2.NetUtils;
import com.rennovex.andisplay.android.network2.StoppableThread;
import com.rennovex.andisplay.android.pager.PopupDialog;
import com.rennovex.andisplay.android.proto.CastProto;
import com.rennovex.andisplay.events.CancelDialogEvent;
import com.rennovex.andisplay.greendao.dao.SimpleDaoHelper;
import com.rennovex.andisplay.h264.AppUtils;
import com.rennovex.andisplay.server.ServerBean;
import com.rennovex.quickshare.R;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.noties.debug.Debug;

public class MainActivity extends BaseActivity {
	
	/**
	 * Refilled in place by Handler message 11 rather than reassigned, because historyAdapter holds
	 * this same list object.
	 */
	private ArrayList<ServerBean> historyServers;
	/**
	 * True while the 8-digit PIN field is shown. onSwitchPin flips it, and onClickSharePin
	 * branches on it.
	 */
	private boolean pin8Mode = true;
	
	@BindView(R.id.server_listView) ListView mServerListView;
	@BindView(R.id.server_list_connect_button) Button mConnectButton;
	@BindView(R.id.server_list_refresh_button) Button mRefreshButton;
	@BindView(R.id.manual_ip_button) Button mManualServerButton;
	@BindView(R.id.scan_upload_button) Button mScanUploadButton; // 上图片
	@BindView(R.id.pin_input_button) Button mPinShareButton;
	@BindView(R.id.loading_container) LinearLayout mLoadingContainer;
	@BindView(R.id.history_listView) GridView mHistoryListView;
	@BindView(R.id.connected_ssid_name) TextView mSsidName;
	@BindView(R.id.history_title_textview) TextView mHistoryTitleView;
	@BindView(R.id.show_more_menu_btn) ImageView mShowMoreMenu;
	@BindView(R.id.hide_more_menu_btn) ImageView mHideMoreMenu;
	@BindView(R.id.search_container_layout) View mSearchContainer;
	@BindView(R.id.history_container_layout) View mHistoryContainer;
	@BindView(R.id.input_ip_edit) IPEditTextview mIpEdit;
	@BindView(R.id.edit_pin) PasswordInputView mPinEdit;
	@BindView(R.id.scan_animate_iv) ImageView mScanAnimateImageView;
	@BindView(R.id.scan_layout) View mScanLayout;
	@BindView(R.id.wave_view) WaveView mWaveView;
	@BindView(R.id.edit_pin8) PasswordInputView mPin8Edit;
	@BindView(R.id.switch_pin_code_btn) Button mSwitchPinButton;
	private ServerListViewAdapter serverAdapter;
	private HistoryListViewAdapter historyAdapter;
	/**
	 * Shared with serverAdapter. It is cleared and appended in place so the adapter sees each
	 * change after notifyDataSetChanged.
	 */
	private ArrayList<DeviceInfo> foundDevices;
	private DeviceFinder deviceFinder;
	/**
	 * Set only by the ConnectionListener callbacks. onClickSharePin sends a PIN only while this is
	 * true.
	 */
	private boolean connected;
	private ConnectionManager connectionManager;
	/**
	 * Used until onShowMoreMenu loads the configured port from AppSettings. A zero port counts as
	 * not configured.
	 */
	private int remotePort = 10022;
	WifiStateReceiver wifiReceiver;
	private int selectedServerIndex = -1;
	private WifiManager wifiManager;
	private PopupDialog helpDialog;


	/**
	 * Each tap builds a new dialog. The CancelDialogEvent handler dismisses whichever dialog was
	 * stored last.
	 */
	@OnClick(R.id.help_btn) public void onClickHelp() {
		helpDialog = new PopupDialog(this);
		helpDialog.show();
	}

	/**
	 * Passes the stored admin-mode flag. The long-press handler opens the same screen with the
	 * flag forced to true.
	 */
	@OnClick(R.id.settings_btn) public void onClickSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("key_admin_mode", AppSettings.isAdminModeSwitch());
		startActivity(intent);
	}

	private String pinCode;

	/**
	 * Handles both PIN modes. 8-digit mode works out an address without any server. The other mode
	 * goes through ConnectionManager and finishes in the CastEvent handler.
	 */
	@OnClick(R.id.pin_share_btn) public void onClickSharePin() {
		if (pin8Mode) {
			pinCode = mPin8Edit.getEditableText().toString();

			// An empty PIN or one shorter than eight characters shows an error; eight or more
			// characters go on to decoding.
			if(pinCode.equals("") || pinCode == null || pinCode.length() < 8) {
				Toast.makeText(this, getString(R.string.message_wrong_pin_code),Toast.LENGTH_SHORT).show();
			} else {
				// the 8-digit PIN encodes the last two octets of the target IP
				String ip1 = pinCode.substring(0,2);
				// The digits are split 2-3-rest, and the first part is XORed with each of the
				// others. Example: PIN 12100200 gives 12, 100 and 200. 12 XOR 100 is 104 and 12
				// XOR 200 is 196, so a local address a.b.c.d gives the target a.b.104.196.
				String ip2 = pinCode.substring(2,5);
				String ip3 = pinCode.substring(5);
				int num1 = Integer.parseInt(ip1);
				int num2 = Integer.parseInt(ip2);
				int num3 = Integer.parseInt(ip3);
				int numA = num1^num2;
				int numB = num1^num3;
				Debug.d( "numA:" + numA + ",numB:" + numB + ",length:" + mPin8Edit.length());
				String localIp = NetUtils.getLocalIpAddress();
				// The first two octets come from this device's own address, so the target is
				// always looked for within the same first two octets.
				String[] ips = localIp.split("\\.");

				String ip = ips[0] + "." + ips[1] + "." + numA + "." + numB;
				Debug.d("targetIp:" + ip);
				// A device already found by DeviceFinder is opened with its reported name and
				// model, and the ping is skipped.
				Iterator<DeviceInfo> iterator = foundDevices.iterator();
				while (iterator.hasNext()) {
					DeviceInfo device = iterator.next();
					if (device.getIpAddress().equals(ip)) {
						Intent shareIntent = new Intent(MainActivity.this, ShareScreenActivity.class);
						shareIntent.putExtra("remote_ip", device.getIpAddress());
						shareIntent.putExtra("remote_name", device.getDeviceName());
						shareIntent.putExtra("remote_version", device.getModel());
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(shareIntent);
						return;
					}
				}

				// The ping waits up to a second, so it runs off the main thread.
				new Thread(new Runnable() {
					@Override public void run() {
						// The ping result is applied through runOnUiThread because the Toast below
						// has to be shown from the main thread.
						final boolean reachable = NetUtils.pingHost(ip);
						runOnUiThread(new Runnable() {
							@Override public void run() {
								if (reachable) {
									Intent shareIntent = new Intent(MainActivity.this, ShareScreenActivity.class);
									shareIntent.putExtra("remote_ip", ip);
									// With no found device, the address is also sent as the name,
									// and the version is left empty.
									shareIntent.putExtra("remote_name", ip);
									shareIntent.putExtra("remote_version", "");
									shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(shareIntent);
								} else {
									Toast.makeText(MainActivity.this, getString(R.string.msg_target_device_not_exist), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		} else {
			// The other PIN mode needs remoteIp and remotePort. onShowMoreMenu loads both and
			// creates connectionManager.
			if (remoteIp.equals("") || remotePort == 0) {
				Toast.makeText(this, getString(R.string.message_config_ip_and_port), Toast.LENGTH_SHORT).show();
				return;
			}

			// While disconnected, a tap only starts connecting and sends nothing. The PIN goes out
			// on a later tap, after onConnected has set connected.
			if (!connected) {
				connectionManager.connect(remoteIp, remotePort, new ConnectionListener() {
					@Override public void onConnected() {
						Debug.v("onConnectSuccess");
						connected = true;
					}

					@Override public void onDisconnected() {
						Debug.v("onConnectStarted");
						connected = false;
						if (pinDialog != null) pinDialog.dismiss();
					}

					// A connection error becomes CastEvent type 105. The CastEvent handler shows
					// it as a connection-failure toast and dismisses any PIN dialog.
					@Override public void onError(int error) {
						CastEvent castEvent = new CastEvent();
						castEvent.type = 105;
						EventBus.getDefault().post(castEvent);
						Debug.v("onConnectFailed");
					}
				});
			} else {
				pinCode = mPinEdit.getEditableText().toString();
				Debug.v("pin:" + pinCode);
				if(pinCode.equals("") || pinCode == null) {
					Toast.makeText(this, getString(R.string.message_wrong_pin_code),Toast.LENGTH_SHORT).show();
				} else {
					// The progress dialog stays up until a disconnect or a CastEvent of type 101,
					// 104 or 105 dismisses it.
					pinDialog = new SimpleProgressDialog(this);
					pinDialog.show();
					connectionManager.sendRequest(pinCode);
				}
			}
		}
	}

	/**
	 * Kept in a field so the disconnect and CastEvent callbacks can dismiss the dialog shown by
	 * the latest PIN send.
	 */
	SimpleProgressDialog pinDialog;
	/**
	 * This is only the initial value; onShowMoreMenu overwrites it with the configured cast
	 * address.
	 */
	String remoteIp = "192.168.1.191";

	/**
	 * Bound only so that the binder attaches a selection listener; it does nothing itself.
	 */
	@OnItemSelected(value = R.id.server_listView, callback = OnItemSelected.Callback.NOTHING_SELECTED)
	public void onNothingSelected() {

	}

	@OnItemClick(R.id.server_listView) public void onServerItemClicked(int position) {
		// Position 0 is the non-selectable header added in initServerList, so list positions run
		// one ahead of foundDevices. Tapping the first device gives 1, which maps to index 0.
		position -= 1;
		selectedServerIndex = position;
		DeviceInfo deviceInfo = foundDevices.get(position);

		// 点击进入分享界面
		Intent shareIntent = new Intent(this, ShareScreenActivity.class);
		shareIntent.putExtra("remote_ip", deviceInfo.getIpAddress());
		shareIntent.putExtra("remote_name", deviceInfo.getDeviceName());
		shareIntent.putExtra("remote_version", deviceInfo.getModel());
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(shareIntent);
	}

	/**
	 * The history grid has no header, so the position indexes historyServers directly. The saved
	 * server's fields are passed to ScanActivity.
	 */
	@OnItemClick(R.id.history_listView) public void onHistoryItemClicked(int position) {
		ServerBean bean = historyServers.get(position);

		Intent scanIntent = new Intent(this, ScanActivity.class);
		scanIntent.putExtra("name", bean.getSname());
		scanIntent.putExtra("ip", bean.getIp());
		scanIntent.putExtra("ssid", bean.getSsid());
		scanIntent.putExtra("spwd", bean.getSpwd());
		scanIntent.putExtra("dpwd", bean.getDpwd());
		startActivity(scanIntent);
	}

	/**
	 * Handles two request codes. 1001 comes from the QR scanner started in onScanToUpload. 1002
	 * comes from the image picker, which this same method starts after a file-transfer code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 1001 && data!=null){
			Bundle bundle = data.getExtras();
			if (bundle == null) return;
			// result_type 1 carries the decoded text in result_string. Type 2 only shows the QR
			// error toast.
			if (bundle.getInt("result_type") == 1) {
				String result = bundle.getString("result_string");
				// First format: a fixed query URL whose payload after '=' is URL-safe Base64 of
				// JSON. That JSON holds a data object with ssid, spwd, name, ip and dpwd.
				if(result.startsWith("http://203.0.113.10/q/v?p=")){
					// The first '=' found is the one in the query prefix, so any Base64 padding
					// later in the payload stays in result.
					int equalsIndex = result.indexOf("=");
					result = result.substring(equalsIndex+1);

					Debug.v("result==>" + result);
					String retString = "";
					//解码把编码的byte数组恢复成字符串
					byte[] out = null;
					try {
						out = Base64.decode(result, Base64.URL_SAFE);
						retString = new String(out, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						// The payload has already been cut after '=', so this checks whether the
						// remainder is itself an http link, which is then opened with a view
						// intent.
						if (result.startsWith("http://")) {
							Intent intentUri = new Intent();
							intentUri.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(result); //要打开的网址
							intentUri.setData(uri);
							startActivity(intentUri);
						} else {
							Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
						}
						return;
					}
					ArrayList<String> ips = new ArrayList<>();
					try {
						String ssid, spwd, name, ip, dpwd;
						JSONObject json = new JSONObject(retString).getJSONObject("data");
						ssid = json.getString("ssid");
						spwd = json.getString("spwd");
						name = json.getString("name");
						ip = json.getString("ip");
						dpwd = json.getString("dpwd");

						Debug.v("ssid:" + ssid + ",name:" + name + ",ip:" + ip);
						Intent intent = new Intent(this, ScanActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("ip", ip);
						intent.putExtra("ssid", ssid);
						intent.putExtra("spwd", spwd);
						intent.putExtra("dpwd", dpwd);

						ServerBean server = new ServerBean();
						server.setSpwd(spwd);
						server.setDpwd(dpwd);
						server.setIp(ip);
						server.setSname(name);
						server.setSsid(ssid);
						// The server is saved before ScanActivity starts, so it is included in
						// ScanThread's next loadAllServer pass.
						SimpleDaoHelper.addServer(server);

						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
						return;
					}
				} else if (isShareUrl(result)) {
					Debug.v("before result==>" + result + "index" + result.indexOf("/v/"));
					// Adding 3 skips the "/v/" marker itself, leaving only the Base64 payload.
					result = result.substring(result.indexOf("/v/") + 3);
					Debug.v("after result:" + result);
					byte[] out = null;
					try {
						// Only this format decodes with NO_WRAP. A bad payload throws
						// IllegalArgumentException or InvalidProtocolBufferException, and both are
						// only logged below.
						out = Base64.decode(result, Base64.URL_SAFE | Base64.NO_WRAP);
						CastProto.CastMessage message = CastProto.CastMessage.parseFrom(out);
						CastProto.CastMessage.CastDataCase dataCase = message.getDataCase();
						Debug.v("dataCase.getNumber():" + dataCase.getNumber());
						// Only the data case numbered 3 is handled, read through getCastInfo. Any
						// other case is ignored with no message to the user.
						if (dataCase.getNumber() == 3) {
							CastProto.CastInfo castInfo = message.getCastInfo();
							// Both the name and the SSID come from getSsid, so the saved server
							// and ScanActivity show the network name as the device name.
							String name = castInfo.getSsid();
							String ssid = castInfo.getSsid();
							String spwd = castInfo.getPassword();
							String dpwd = castInfo.getDevicePassword();
							String ip = castInfo.getIpAddress();

							Debug.v("ssid=%s, deviceName=%s, ipAddress=%s", name, name, ip);

							Intent intent = new Intent(this, ScanActivity.class);
							intent.putExtra("name", name);
							intent.putExtra("ip", ip);
							intent.putExtra("ssid", ssid);
							intent.putExtra("spwd", spwd);
							intent.putExtra("dpwd", dpwd);

							ServerBean server = new ServerBean();
							server.setSpwd(spwd);
							server.setDpwd(dpwd);
							server.setIp(ip);
							server.setSname(name);
							server.setSsid(ssid);
							SimpleDaoHelper.addServer(server);

							startActivity(intent);
						}
					} catch (InvalidProtocolBufferException | IllegalArgumentException e) {
						Debug.e("Error:" + e.toString());
						e.printStackTrace();
					}
				} else {
					// Third format: URL-safe Base64 of JSON with port, type and an ips array, used
					// for sending files.
					Debug.v("result==>" + result);
					String retString = "";
					//解码把编码的byte数组恢复成字符串
					byte[] out = null;
					try {
						out = Base64.decode(result, Base64.URL_SAFE);
						retString = new String(out, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					} catch (IllegalArgumentException e) {
						if (result.startsWith("http://")) {
							Intent intentUri = new Intent();
							intentUri.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(result); //要打开的网址
							intentUri.setData(uri);
							startActivity(intentUri);
						} else {
							Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
						}
						e.printStackTrace();
						return;
					}
					// ipList, port and connectionType are fields because the 1002 result arrives
					// later and reads them to start SendFilesActivity.
					ipList = new ArrayList<>();
					final ArrayList<String> addresses = new ArrayList<>();
					try {
						JSONObject json = new JSONObject(retString);
						port = json.getInt("port");
						connectionType = json.getInt("type");
						JSONArray array = json.getJSONArray("ips");
						for (int i=0; i<array.length(); i++) {
							addresses.add(array.getString(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
						return;
					}

					// Each ping waits up to a second, so they run off the main thread.
					new Thread(new Runnable() {
						@Override public void run() {
							// Stops at the first address that answers, so ipList ends with at most
							// one entry. An empty list means no address was reachable.
							for (String ip : addresses) {
								if (NetUtils.pingHost(ip)) {
									ipList.add(ip);
									break;
								}
							}
							runOnUiThread(new Runnable() {
								@Override public void run() {
									if (ipList.size() < 1) {
										Toast.makeText(MainActivity.this, getString(R.string.not_lan_network_message), Toast.LENGTH_LONG).show();
										return;
									}

									Intent intent = new Intent (MainActivity.this, MultiImageSelectorActivity.class);
									/* 是否显示调用相机拍照 */
									intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
									/* 最大图片选择数量 */
									intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
									/* 选择模当： 单选/多选 */
									intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
									/* 默认选择的数据集 */
									intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, defaultPhotoList);

									// The picker's result returns to this method as request code
									// 1002.
									startActivityForResult(intent, 1002);
								}
							});
						}
					}).start();
				}
			} else if(bundle.getInt("result_type") == 2){
				Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
			}
		}

		// Runs only after a successful pick. The chosen paths go to SendFilesActivity together
		// with the port, type and reachable address kept from the third QR format.
		if (requestCode == 1002 && resultCode == RESULT_OK) {
			ArrayList<String> result = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			String filesPath = null;
			for (Iterator<String> iterator = result.iterator(); iterator.hasNext();) {
				String path = iterator.next();
				filesPath = filesPath + "," + path;
			}

			Intent intent = new Intent(this, SendFilesActivity.class);
			intent.putExtra("port", port);
			intent.putExtra("type", connectionType);
			intent.putStringArrayListExtra("ips", ipList);
			intent.putStringArrayListExtra("photo_list", result);
			startActivity(intent);
		}
	}

	/**
	 * Passed to the picker as its preselection. Nothing in this class adds to it, so the picker
	 * opens with nothing selected.
	 */
	private ArrayList<String> defaultPhotoList = new ArrayList<>();
	ArrayList<String> ipList = null;
	int port = 0;
	int connectionType = 0;

	@OnClick(R.id.manual_ip_button) public void onInputAddress() {
		// 请输入PC端的地址
		b.a.a.a.a_2.b_2 mDialogBuilder = new b.a.a.a.a_2.b_2(this);
		mDialogBuilder.a(R.layout.input_server_ip);
		mDialogBuilder.a(new b.a.a.a.a_2.c_2() {
			@Override
			public void a(View view) {
				// Receives a view that contains server_ip_input_edit and sets that field's hint
				// text.
				EditText serverIpEdit = view.findViewById(R.id.server_ip_input_edit);
				serverIpEdit.setHint(getString(R.string.input_server_ip_hints));
			}
		});
		mDialogBuilder.a(getString(R.string.input_server_ip_title));
		mDialogBuilder.b(R.string.confirm_btn_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mDialogBuilder.a(R.string.cancel_btn_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mDialogBuilder.b(new b.a.a.a.a_2.e() {
			@Override
			public void a(View dialog_view, View content_view) {
				// Reads the typed address and checks it with isValidIp. A valid address gets a
				// wake-up through deviceFinder; an invalid one only shows a toast.
				EditText serverIpEdit = content_view.findViewById(R.id.server_ip_input_edit);
				String serverIpText = serverIpEdit.getEditableText().toString();
				if (isValidIp(serverIpText)) {
					deviceFinder.sendWakeUp(serverIpText);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.invalidate_server_ip_hints), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mDialogBuilder.a(new b.a.a.a.a_2.e() {
			@Override
			public void a(View dialog_view, View content_view) {

			}
		});
		mDialogBuilder.c(400);
		mDialogBuilder.a(new Dialog.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		mDialogBuilder.a().show();
	}

	/**
	 * Turns Wi-Fi on if it is off, then opens the QR scanner. Its result returns to
	 * onActivityResult as request code 1001.
	 */
	@OnClick(R.id.scan_upload_button) public void onScanToUpload() {
		if(!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}

		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, 1001);
	}

	public static boolean isValidIp(String text) {
		String rule = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
				+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
				+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
				+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
		Pattern regex = Pattern.compile(rule);
		return regex.matcher(text).matches();
	}

	/**
	 * Reads the custom IP field's combined value. The field is cleared only after a valid address
	 * has been sent.
	 */
	@OnClick(R.id.search_ip_btn) public void onSearchIP() {
		String serverIp = mIpEdit.getSuperEditTextValue();
		if (isValidIp(serverIp)) {
			// 发送唤醒广播
			deviceFinder.sendWakeUp(serverIp);

			mIpEdit.clearText();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.invalidate_server_ip_hints), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reuses the existing list object when there is one, because Handler message 11 refills
	 * historyServers in place and the adapter must read that same object.
	 */
	private void initHistoryList() {
		if (historyServers == null) {
			historyServers = new ArrayList<ServerBean>();
		} else {
			historyServers.clear();
		}

		historyAdapter = new HistoryListViewAdapter(this, historyServers);
		mHistoryListView.setAdapter(historyAdapter);
	}

	private void initServerList() {
		// The header is added before setAdapter and is not selectable, which shifts item positions
		// by one (see onServerItemClicked).
		View headerView = LayoutInflater.from(this).inflate(R.layout.serer_list_header, mServerListView, false);
		mServerListView.addHeaderView(headerView, null, false);

		foundDevices = new ArrayList<DeviceInfo>();
		serverAdapter = new ServerListViewAdapter(this, foundDevices);
		mServerListView.setAdapter(serverAdapter);
		// The list stays hidden until the first found-device event makes it visible.
		mServerListView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView has to come before ButterKnife.bind, because the binder finds every field
		// by id in the inflated layout and fails on any missing one.
		setContentView(R.layout.activity_main);
		Debug.v("oncreate.");
		ButterKnife.bind(this);
		// wifiManager is set before the scan thread and the Wi-Fi receiver start, since both read
		// it.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		initServerList();
		initHistoryList();
		// The finder is only created here; it is started in onStart.
		initDeviceFinder();
		mSsidName.setText(getCurrentSsid(this));

		// Registered here and unregistered in onDestroy, so it keeps receiving broadcasts while
		// the activity is stopped.
		if (null == wifiReceiver) {
			wifiReceiver = new WifiStateReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		registerReceiver(wifiReceiver, filter);

		// The scan thread runs until onDestroy calls stopThread, whatever onStart and onStop do.
		startScanThread();

		mIpEdit.setSuperTextWatcher(new IPEditTextview.SuperTextWatcher() {
			@Override
			public void onTextChanged(String text) {

			}
		});

		// The cast requires the image's background in the layout to be an AnimationDrawable; any
		// other drawable makes it throw.
		AnimationDrawable animationDrawable = (AnimationDrawable) mScanAnimateImageView.getBackground();
		animationDrawable.start();

		mWaveView.setDuration(3000);
		mWaveView.setStyle(Paint.Style.FILL);
		mWaveView.setColor(Color.parseColor("#7ab2ff"));
		mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
		mWaveView.start();

		// Each call checks one permission. Any missing one triggers a request for the whole
		// permissions array with request code 123.
		checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
		checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		checkPermission(this, "android.permission.CAMERA");
		checkPermission(this, "android.permission.ACCESS_FINE_LOCATION");
		checkPermission(this, "android.permission.ACCESS_COARSE_LOCATION");

		AppUtils.init(this);
	}

	/**
	 * Six entries, including SYSTEM_ALERT_WINDOW. onCreate never checks that one on its own, but
	 * every request includes it.
	 */
	String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.SYSTEM_ALERT_WINDOW"};

	/**
	 * Does nothing below API 23, where permissions are granted at install time. Both branches
	 * request the same full array; the rationale result only chooses which call path is taken.
	 */
	public void checkPermission(Context context, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkPermission = ContextCompat.checkSelfPermission(context, permission);
			if (checkPermission != PackageManager.PERMISSION_GRANTED) {
				boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
				if (shouldShowRequestPermissionRationale) {
					requestPermissions(permission, context, permission);
				} else {
					ActivityCompat.requestPermissions((Activity) context, permissions, 123);
				}
			}
		}
	}

	public void requestPermissions(String permission, Context context, String val) {
		ActivityCompat.requestPermissions((Activity) context, permissions, 123); //字符串数组，可以一次请求多个权限
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what onCreate set up: the Wi-Fi receiver, the scan thread and any cast
		// connection.
		unregisterReceiver(wifiReceiver);
		scanThread.stopThread();
		if (connectionManager != null) {
			connectionManager.disconnect();
		}
	}

	/**
	 * On the one model checked by name, the SSID is read straight from WifiInfo. On other devices
	 * it comes from the configured network whose id matches the current connection, falling back
	 * to WifiInfo when no configured list is returned. Android may report an SSID in double
	 * quotes, so "MyNet" becomes MyNet.
	 */
	private String getCurrentSsid(Context context) {
		String ssid = "";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (Build.MODEL.equals("OD103")) {
			if (wm != null) {
                WifiInfo wifiInfo = wm.getConnectionInfo();
                ssid = wifiInfo.getSSID();
            }
            Debug.d("OD103 after:" + ssid);
        } else {
            if (wm != null) {
                WifiInfo wifiInfo = wm.getConnectionInfo();
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configuredNetworks = wm.getConfiguredNetworks();
                if (configuredNetworks != null) {
                    for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                        if (wifiConfiguration.networkId == networkId) {
                            ssid = wifiConfiguration.SSID;
                            if (ssid.contains("\"")) {
                                ssid = ssid.replace("\"", "");
                            }
                            // Returns at the first matching network. If none matches, ssid stays
                            // empty and is returned after the shared quote strip below.
                            return ssid;
                        }
                    }
                } else {
                    ssid = wifiInfo.getSSID();
                    if (ssid.contains("\"")) {
                        ssid = ssid.replace("\"", "");
                    }
                    return ssid;
                }
            }
        }

		if (ssid.contains("\"")) {
			ssid = ssid.replace("\"", "");
		}
		return ssid;
	}

	/**
	 * Reacts to Wi-Fi network state changes. When Wi-Fi is off, it resets the screen to the scan
	 * and history view and empties the device list.
	 */
	public class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = intent.getParcelableExtra("networkInfo");
				WifiInfo wifiInfo = intent.getParcelableExtra("wifiInfo");
				if (info != null) {
					info.getState();
					String ssid = getCurrentSsid(MainActivity.this);
					// With Wi-Fi on, the label and the more-menu button are updated only when the
					// broadcast carries a WifiInfo extra.
					if (wifiManager.isWifiEnabled()) {
						if (wifiInfo != null) {
							Log.d("WifiTest", "SSID:" + ssid);
							mSsidName.setText(ssid);
							mShowMoreMenu.setVisibility(View.VISIBLE);
						}
					} else {
						mSsidName.setText(getString(R.string.msg_wifi_disable));
						mShowMoreMenu.setVisibility(View.GONE);

						mScanLayout.setVisibility(View.VISIBLE);
						mHistoryContainer.setVisibility(View.VISIBLE);
						mSearchContainer.setVisibility(View.GONE);
						mShowMoreMenu.setBackgroundResource(R.drawable.show_more_menu);

						// foundDevices is null only before initServerList has run, and whenever it
						// is set the adapter exists too.
						if (foundDevices != null) {
							foundDevices.clear();
							serverAdapter.notifyDataSetChanged();
							mServerListView.setVisibility(View.GONE);
						}


					}
				}
			}
		}
	}

	/**
	 * EventBus delivers this on the main thread, so it can change views and foundDevices directly.
	 * The finder listener below posts these events.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DeviceFinderEvent.OnFoundDeviceEvent event) {
		// 隐藏正在加载
		mLoadingContainer.setVisibility(View.GONE);
		mServerListView.setVisibility(View.VISIBLE);

		DeviceInfo deviceInfo = (DeviceInfo) event.arg1;

		// This device's own announcement is dropped, but only after the list has already been made
		// visible.
		if (deviceInfo.getIpAddress().equals(NetUtils.getLocalIpAddress())) return;

		Iterator<DeviceInfo> iterator = foundDevices.iterator();
		while(iterator.hasNext()) {
			// Duplicates are found with DeviceInfo.equals, so repeated announcements of one device
			// add it only once.
			if (iterator.next().equals(deviceInfo)) {
				Debug.v("existing device.");
				return;
			}
		}
		foundDevices.add(deviceInfo);
		serverAdapter.notifyDataSetChanged();
	}

	public static boolean isShareUrl(String str) {
		String rule = "^http[s]*://(www.)*cast.example/v/";
		Pattern regex = Pattern.compile(rule);
		return regex.matcher(str).find();
	}

	/**
	 * Runs on the main thread, so ScanThread results and refresh requests reach the adapters
	 * there. Message 1 only notifies serverAdapter. Message 11 replaces historyServers' contents
	 * with the list in obj and updates the title count.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (serverAdapter != null) serverAdapter.notifyDataSetChanged();
					break;
				case 11:
					historyServers.clear();
					historyServers.addAll((ArrayList<ServerBean>) msg.obj);
					if (mHistoryTitleView != null) mHistoryTitleView.setText(getString(R.string.history_title_header, "" + historyServers.size()));
					if (historyAdapter != null) historyAdapter.notifyDataSetChanged();
					break;
			}
		}
	};

	/**
	 * Toggles between the scan/history layout and the search panel. Opening the panel loads the
	 * cast address and port from AppSettings and connects at once, so a later PIN send finds the
	 * connection ready. An unconfigured address or a zero port only shows a toast.
	 */
	@OnClick(R.id.show_more_menu_btn) public void onShowMoreMenu() {
		if (mSearchContainer.getVisibility() == View.GONE) {
			mHistoryContainer.setVisibility(View.GONE);
			mScanLayout.setVisibility(View.GONE);
			mSearchContainer.setVisibility(View.VISIBLE);

			mShowMoreMenu.setVisibility(View.GONE);

			remoteIp = AppSettings.getConfigCastIp();
			remotePort = AppSettings.getConfigCastPort();
			connectionManager = ConnectionManager.getInstance();

			if (remoteIp.equals("") || remotePort == 0) {
				Toast.makeText(this, getString(R.string.message_config_ip_and_port), Toast.LENGTH_SHORT).show();
				return;
			}

			connectionManager.connect(remoteIp, remotePort, new ConnectionListener() {
				@Override public void onConnected() {
					Debug.v("onConnectSuccess");
					connected = true;
				}

				@Override public void onDisconnected() {
					Debug.v("onConnectStarted");
					connected = false;
					if (pinDialog != null) pinDialog.dismiss();
				}

				@Override public void onError(int error) {
					CastEvent castEvent = new CastEvent();
					castEvent.type = 105;
					EventBus.getDefault().post(castEvent);
					Debug.v("onConnectFailed");
				}
			});
		} else {
			// Reached when the search panel is already visible. It restores the scan and history
			// parts without reconnecting.
			mScanUploadButton.setVisibility(View.VISIBLE);
			mHistoryContainer.setVisibility(View.VISIBLE);
			mSearchContainer.setVisibility(View.GONE);

			mScanAnimateImageView.setVisibility(View.VISIBLE);
			mShowMoreMenu.setBackgroundResource(R.drawable.show_more_menu);
		}
	}

	@OnClick(R.id.hide_more_menu_btn) public void onHideMoreMenu() {
		mHistoryContainer.setVisibility(View.VISIBLE);
		mSearchContainer.setVisibility(View.GONE);
		mScanLayout.setVisibility(View.VISIBLE);

		mShowMoreMenu.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop, so found-device and cast events are handled only between onStart and
		// onStop.
		EventBus.getDefault().register(this);
		deviceFinder.setListener(deviceFinderListener);
		deviceFinder.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		deviceFinder.setListener(null);
		deviceFinder.stop();
	}

	/**
	 * The button text names the mode a tap switches to, so in 8-digit mode it offers the 6-digit
	 * code.
	 */
	@OnClick(R.id.switch_pin_code_btn) public void onSwitchPin() {
		if(pin8Mode) {
			pin8Mode = false;
			mPinEdit.setVisibility(View.VISIBLE);
			mPin8Edit.setVisibility(View.GONE);

			mSwitchPinButton.setText(getString(R.string.title_8_pin_code));
		} else {
			pin8Mode = true;
			mPin8Edit.setVisibility(View.VISIBLE);
			mPinEdit.setVisibility(View.GONE);

			mSwitchPinButton.setText(getString(R.string.title_6_pin_code));
		}
	}

	/**
	 * Clears the found devices and hides the list; the list reappears on the next found-device
	 * event. Message 1 makes the handler notify the adapter again on a later pass of the message
	 * loop.
	 */
	@OnClick(R.id.server_list_refresh_button) public void onRefresh() {
		if (foundDevices != null) {
			foundDevices.clear();
			serverAdapter.notifyDataSetChanged();

			mServerListView.setVisibility(View.GONE);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen starts with an empty device list.
		onRefresh();
	}

	@OnClick(R.id.pin_input_button) public void onPinShare() {
		Intent pinShareIntent = new Intent(this, CastSearchActivity.class);
		pinShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(pinShareIntent);
	}

	@OnClick(R.id.connected_ssid_name) public void onOpenWifiSettings() {
		startActivity(new Intent("android.settings.WIFI_SETTINGS"));
	}

	/**
	 * Returns true so the long press is consumed and onClickSettings does not also run.
	 */
	@OnLongClick(R.id.settings_btn) public boolean onLongClickSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("key_admin_mode", true);
		startActivity(intent);
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CancelDialogEvent exitEvent) {
		// Closes the help dialog opened by onClickHelp when a CancelDialogEvent is posted.
		if (helpDialog != null) {
			helpDialog.dismiss();
			helpDialog = null;
		}
	}

	ScanThread scanThread;
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CastEvent castEvent) {
		// Type 101 carries the address, name and version in arg1 to arg3, and opens
		// ShareScreenActivity with the PIN that was sent; a null address shows the wrong-IP
		// message instead. Type 104 reports a wrong PIN and type 105 a failed connection. Each
		// case first dismisses the PIN progress dialog.
		switch (castEvent.type) {
			case 101:
				if (pinDialog != null) pinDialog.dismiss();
				String ip = (String) castEvent.arg1;
				if (ip != null) {
					String name = (String) castEvent.arg2;
					String version = (String) castEvent.arg3;
					Debug.v("ip:" + ip + ".name:" + name + ",version:" + version);

					Intent shareIntent = new Intent(this, ShareScreenActivity.class);
					shareIntent.putExtra("remote_ip", ip);
					shareIntent.putExtra("remote_name", name);
					shareIntent.putExtra("remote_version", version);
					shareIntent.putExtra("from_cast", true);
					shareIntent.putExtra("remote_pin", pinCode);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(shareIntent);
					// Closes the search panel so the main layout is showing when the user comes
					// back.
					onHideMoreMenu();
				} else {
					Toast.makeText(this, getString(R.string.message_wrong_ip), Toast.LENGTH_SHORT).show();
				}
				break;
			case 104:
				if (pinDialog != null) pinDialog.dismiss();
				Toast.makeText(this, getString(R.string.message_wrong_pin_code),Toast.LENGTH_SHORT).show();
				break;
			case 105:
				if (pinDialog != null) pinDialog.dismiss();
				Toast.makeText(this, getString(R.string.message_connect_cast_server_fail),Toast.LENGTH_SHORT).show();
				break;
		}
	}

	private void startScanThread() {
		scanThread = new ScanThread();
		scanThread.start();
	}

	/**
	 * Loops until stopThread. Each pass builds a fresh list of saved servers whose sname equals
	 * the SSID of a current Wi-Fi scan result, with no duplicates, and posts it as message 11.
	 * Example: with saved servers A and B and only A's name in range, the list has one entry.
	 */
	private class ScanThread extends StoppableThread {
		@Override public void run() {
			super.run();
			while (isRunning()) {
				ArrayList<ServerBean> found = new ArrayList<ServerBean>();
				List<ScanResult> wifiList = wifiManager.getScanResults();
				List<ServerBean> servers = SimpleDaoHelper.loadAllServer();
				Iterator<ServerBean> iterator = servers.iterator();
				while (iterator.hasNext()) {
					ServerBean bean = iterator.next();
					Iterator<ScanResult> iteratorScanResult = wifiList.iterator();
					while (iteratorScanResult.hasNext()) {
						ScanResult scanResult = iteratorScanResult.next();
						if (bean.getSname().equals(scanResult.SSID)) {
							if (!found.contains(bean)) {
								found.add(bean);
							}
						}
					}
				}
				// The list the adapter reads is changed on the main thread only.
				handler.obtainMessage(11, found).sendToTarget();
				try {
					// The one-second pause sets how often the history refreshes. An interrupt is
					// only logged, and the loop then checks isRunning again.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * DeviceFinder calls this callback. It only wraps the device in an event, so the list is
	 * updated in the EventBus handler on the main thread.
	 */
	DeviceFinder.DeviceFoundListener deviceFinderListener = new DeviceFinder.DeviceFoundListener() {
		@Override public void onDeviceFound(final DeviceInfo deviceInfo) {
			Debug.v("onFindDevice:" + deviceInfo);
			DeviceFinderEvent.OnFoundDeviceEvent findDeviceEvent = new DeviceFinderEvent.OnFoundDeviceEvent();
			findDeviceEvent.arg1 = deviceInfo;
			EventBus.getDefault().post(findDeviceEvent);
		}
	};

	private void initDeviceFinder() {
		// The finder is created only once; onStart and onStop start and stop this same instance.
		if (deviceFinder == null) {
			deviceFinder = new DeviceFinder(this);
		}
	}
}
