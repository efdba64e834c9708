/*
 * Bridges a Unity game and the SJoyMSDK. The activity passes each lifecycle event to the SDK
 * singleton, and static methods let Unity start login, account switch, payment, role reporting,
 * exit and customer service. onCreate stores the instance in currentActivity, reads channel IDs
 * from the SDK app config, then registers one callback object with doInit. That callback turns
 * each SDK result into a JSON or "0"/"1" string and sends it to the Unity object named SDKManager.
 * The static entry points act on currentActivity, so they need onCreate to have run first.
 */
package com.lorriro.jsjx.rastar;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lorriro.demo.DeviceInfoManager;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class U3DActivity extends UnityPlayerNativeActivity {
	/**
	 * Set in onCreate and read by every static entry point; it is null until the first onCreate.
	 */
	static U3DActivity currentActivity;
	// Unity 发消息和接收消息对象名
	static String mGameObject = "SDKManager";
	/**
	 * Unity object that receives every UnitySendMessage call in this class.
	 */
	private static String SDKManager = "SDKManager";
	private static final String TAG = "RAstar";

	/**
	 * GetParam fills these from the SDK app config; they stay empty strings if that config is
	 * null.
	 */
	String AppID = "";
	String cchID = "";
	String mdID = "";
	String SDKversion = "";
	String appKey = "YOUR_APP_KEY";
	String payKey = "YOUR_PAY_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before GetParam, which passes currentActivity to the SDK and to showToast.
		currentActivity = this;

		DeviceInfoManager.getInstance().initCrashReport();

		// GetParam runs before initGameSDK, so cchID and mdID are already filled when a login
		// result builds its JSON.
		GetParam();
		initGameSDK();
	}

	/**
	 * Each lifecycle override below calls super first and then passes the same event to the SDK
	 * singleton.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		SJoyMSDK.getInstance().onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		SJoyMSDK.getInstance().onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		SJoyMSDK.getInstance().onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
		SJoyMSDK.getInstance().onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
		SJoyMSDK.getInstance().onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SJoyMSDK.getInstance().onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SJoyMSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SJoyMSDK.getInstance().onNewIntent(intent);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SJoyMSDK.getInstance().onConfigurationChanged(newConfig);
	}
	
	//获取渠道和版本号
	private void GetParam() {

		// On a null config only a toast is shown, and later JSON carries empty ccid and mdid
		// values.
		if (SJoyMSDK.getInstance().getAppConfig(currentActivity) != null) {

			AppID = SJoyMSDK.getInstance().getAppConfig(currentActivity).getApp_id();
			cchID = SJoyMSDK.getInstance().getAppConfig(currentActivity).getCch_id();
			mdID = SJoyMSDK.getInstance().getAppConfig(currentActivity).getMd_id();
			SDKversion = SJoyMSDK.getInstance().getAppConfig(currentActivity).getSdk_version();

			Log.d(TAG, "config ：" + "\n appid=" + AppID + "\n cchid=" + cchID + "\n md_id=" + mdID + "\n sdkver=" + SDKversion);

		}else {
			showToast("failed to get config");
		}

	}

	// init SDK
	private void initGameSDK() {
		// This single callback object receives the results of init, login, logout, switch, pay and
		// exit; login and pay outcomes reach Unity only through it.
		SJoyMSDK.getInstance().doInit(this,appKey, new SJoyMsdkCallback() {

			@Override
			public void onPaySuccess(Bundle bundle) {
				JSONObject json = new JSONObject();
				try {
					json.put("success", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Pay results carry only the flag, e.g. {"success":true}; nothing from the bundle
				// is forwarded.
				UnityPlayer.UnitySendMessage(SDKManager,"OnLaunchPayNotify", json.toString());
				
			}
			
			@Override
			public void onPayFail(String message) {	
				JSONObject json = new JSONObject();
				try {
					json.put("success", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UnityPlayer.UnitySendMessage(SDKManager,"OnLaunchPayNotify", json.toString());
			}

			@Override
			public void onLoginFail(String message) {
				// A message of exactly "login_cancel" gives Unity {"success":false,"code":1}; any
				// other message gives code 0.
				String errorMsg = LoginFailed(message);
				UnityPlayer.UnitySendMessage(SDKManager,"OnLoginNotify", errorMsg);
				Log.d(TAG, "login failed: "+errorMsg);
			}
			
			@Override
			public void onLoginSuccess(Bundle bundle) {
				String loginJson = LoginSuccess(bundle);
				UnityPlayer.UnitySendMessage(SDKManager,"OnLoginNotify", loginJson);
				// the login json carries the session token, so it is not logged
				Log.d(TAG, "login success");
			}

			@Override
			public void onLogoutFail(String message) {
				// Logout and switch results are plain strings, "1" for success and "0" for
				// failure, not JSON.
				UnityPlayer.UnitySendMessage(SDKManager,"OnLogOutNotify","0");
			}

			@Override
			public void onLogoutSuccess() {
				UnityPlayer.UnitySendMessage(SDKManager,"OnLogOutNotify","1");
			}

			@Override
			public void onUserSwitchFail(String message) {
				UnityPlayer.UnitySendMessage(SDKManager,"OnSwitchNotify","0");
				Log.d(TAG, "switch account failed: "+message);
			}

			@Override
			public void onUserSwitchSuccess(Bundle bundle) {
				UnityPlayer.UnitySendMessage(SDKManager,"OnSwitchNotify","1");
				Log.d(TAG, "switch account success");
			}

			@Override
			public void onExitGameFail() {
				Log.d(TAG, "cancel exit game");
			}

			@Override
			public void onExitGameSuccess() {
				Log.d(TAG, "exit game");
				// The process ends only after the SDK confirms exit; onExitGameFail just logs and
				// the game keeps running.
				System.exit(1);
			}

			@Override
			public void onInitFail(String message) {
				Log.d(TAG, "init failed ："+message);
			}

			@Override
			public void onInitSuccess() {
				Log.d(TAG, "init success");
			}
		});
		
	}

	private void showToast(String msg) {
		Toast.makeText(currentActivity,msg,Toast.LENGTH_SHORT).show();
	}
	//登录成功
	private String LoginSuccess(Bundle params) {
		// Combines the bundle's token with the IDs read by GetParam, giving keys success, token,
		// channel_id and mdid.
		JSONObject jsonLogin = new JSONObject();
		try {
			jsonLogin.put("success", true);
			jsonLogin.put("token", params.getString("token"));
			jsonLogin.put("channel_id", cchID);
			jsonLogin.put("mdid", mdID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonLogin.toString();
	}
	private String LoginFailed(String param) {
		int code = 0;
		if ("login_cancel".equals(param)) code = 1;

		JSONObject jsonLogin = new JSONObject();
		try {
			jsonLogin.put("success", false);
			jsonLogin.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonLogin.toString();
	}
	public static void DoLogin() {
		// The outcome reaches Unity later as an OnLoginNotify message from onLoginSuccess or
		// onLoginFail.
		SJoyMSDK.getInstance().userLogin(currentActivity);
	}

	/**
	 * Sends the stored IDs under keys ccid and mdid, which differ from the channel_id key used in
	 * the login reply.
	 */
	public static void GetSDKParams() {
		JSONObject jsonInit = new JSONObject();
		try {
			jsonInit.put("ccid", currentActivity.cchID);
			jsonInit.put("mdid", currentActivity.mdID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "init cchid :"+ currentActivity.cchID + "init mdid :" + currentActivity.mdID);
		UnityPlayer.UnitySendMessage(SDKManager,"OnGetParamsNotify", jsonInit.toString());
	}

	public static void DoSwitch() {
		Log.d(TAG, "gegin switch account");
		// The outcome returns to Unity as OnSwitchNotify "1" or "0".
		SJoyMSDK.getInstance().userSwitch(currentActivity);
	}

	public static void DoSubmitData(int type,HashMap<String, String> data) {

		// data must be non-null; an empty map only logs an error, and no SDK call is made.
		if (data.isEmpty()) {
			Log.e(TAG, "NOT RECEIVE data");
			return;
		}
		Log.d(TAG, data.toString());

		HashMap<String, String> rois;
		// type picks the SDK call: 0 goes to roleCreate, 1 and 2 go to roleEnterGame, 3 goes to
		// roleUpgrade, and any other value does nothing. Keys are renamed, e.g. role_diamond
		// becomes balance and role_guild becomes partyName; a key Unity did not send becomes a
		// null value.
		switch (type)
		{
			//默认0，创建角色 1，进入游戏 2，更换角色 3，角色升级.
			case 0:
				rois = new HashMap<String, String>();

				rois.put("roleId", data.get("role_id"));      //角色ID
				rois.put("roleName", data.get("role_name"));   //角色名字
				rois.put("roleLevel", data.get("role_level"));   //角色等级
				rois.put("serverId", data.get("role_server_id"));    //游戏大区ID
				rois.put("serverName", data.get("role_server_name"));  //游戏大区名字
				rois.put("balance", data.get("role_diamond"));         //货币余额
				rois.put("vip", data.get("role_vip"));      //vip等级
				rois.put("partyName", data.get("role_guild"));      //所属帮派
				rois.put("timeCreate", data.get("role_creat_time"));   //角色创建时间
				rois.put("extra", "");   //预留字段
				SJoyMSDK.getInstance().roleCreate(rois);
				break;
			case 1:
				rois = new HashMap<String, String>();

				rois.put("roleId", data.get("role_id"));      //角色ID
				rois.put("roleName", data.get("role_name"));   //角色名字
				rois.put("roleLevel", data.get("role_level"));   //角色等级
				rois.put("serverId", data.get("role_server_id"));    //游戏大区ID
				rois.put("serverName", data.get("role_server_name"));  //游戏大区名字
				rois.put("balance", data.get("role_diamond"));         //货币余额
				rois.put("vip", data.get("role_vip"));      //vip等级
				rois.put("partyName", data.get("role_guild"));      //所属帮派
				rois.put("extra", "");   //预留字段
				SJoyMSDK.getInstance().roleEnterGame(rois);
				break;
			case 2:
				rois = new HashMap<String, String>();

				rois.put("roleId", data.get("role_id"));      //角色ID
				rois.put("roleName", data.get("role_name"));   //角色名字
				rois.put("roleLevel", data.get("role_level"));   //角色等级
				rois.put("serverId", data.get("role_server_id"));    //游戏大区ID
				rois.put("serverName", data.get("role_server_name"));  //游戏大区名字
				rois.put("balance", data.get("role_diamond"));         //货币余额
				rois.put("vip", data.get("role_vip"));      //vip等级
				rois.put("partyName", data.get("role_guild"));      //所属帮派
				// Type 2 differs from type 1 only by adding lastRoleName, taken from
				// role_old_name.
				rois.put("lastRoleName", data.get("role_old_name"));   //上次登录的角色名
				rois.put("extra", "");   //预留字段
				SJoyMSDK.getInstance().roleEnterGame(rois);
				break;
			case 3:
				rois = new HashMap<String, String>();

				rois.put("roleId", data.get("role_id"));      //角色ID
				rois.put("roleName", data.get("role_name"));   //角色名字
				rois.put("roleLevel", data.get("role_level"));   //角色等级
				rois.put("serverId", data.get("role_server_id"));    //游戏大区ID
				rois.put("serverName", data.get("role_server_name"));  //游戏大区名字
				rois.put("balance", data.get("role_diamond"));         //货币余额
				rois.put("vip", data.get("role_vip"));      //vip等级
				rois.put("partyName", data.get("role_guild"));      //所属帮派
				// Type 3 sends timeLevelUp where type 0 sends timeCreate.
				rois.put("timeLevelUp", data.get("role_level_up_time"));  //角色等级升级时间
				rois.put("extra", "");   //预留字段
				SJoyMSDK.getInstance().roleUpgrade(rois);
				break;
		}
	}

	public static void DoLogout () {

	}

	public static void DoSDKQuit() {
		// The result comes back through onExitGameSuccess or onExitGameFail in the callback
		// registered by initGameSDK.
		SJoyMSDK.getInstance().doExitGame(currentActivity);
	}

	public static void DoCallService() {
		Log.d(TAG, "user service");
		SJoyMSDK.getInstance().openSdkCustomerService(currentActivity);

	}

	private void launchPay(String price , String itemName, String customeInfo ,
						   String payInfo, String cp_order_id) {
		// The pipe is escaped because split takes a regex. payInfo holds role id, name, level,
		// server id and server name in that order, so "7|Ann|12|3|S3" fills role_id through
		// server_name. Fewer than five fields logs an error and starts no payment; fields after
		// the fifth are ignored.
		String[] toks = payInfo.split("\\|");

		if (toks.length < 5) {
			Log.e(TAG, "pay data missed , length : " + toks.length);
		} else {
			HashMap<String, String> data = new HashMap<String, String>();

			// Price, item name and custom info pass through unchanged as strings.
			data.put("money", price);//金额
			data.put("order_no", cp_order_id);// cp自己生成的订单号
			data.put("order_name", itemName);//商品名称
			data.put("order_ext", customeInfo);//自定义信息 透传到服务器

			data.put("role_id", toks[0]);        //角色id
			data.put("role_name", toks[1]);     //角色名称
			data.put("role_level", toks[2]);  //角色等级
			data.put("server_id", toks[3]);   //游戏大区ID
			data.put("server_name", toks[4]); //游戏大区名称

			SJoyMSDK.getInstance().userPay(currentActivity, data);
		}
	}

	/**
	 * Unity passes cp_order_id third and customeInfo last, so the call below reorders them to
	 * match launchPay.
	 */
	public static void LaunchPay(String price , String itemName, String cp_order_id,
								 String payInfo, String customeInfo) {
		currentActivity.launchPay(price, itemName, customeInfo, payInfo, cp_order_id);
	}

}
