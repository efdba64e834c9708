/*
 * Singleton that implements SdkInterface by forwarding init, login, switch, pay, exit and
 * lifecycle calls to a CoreSdkManager. It wraps each caller callback to add side effects: it flips
 * the static loggedIn flag, hides the floating window before an action and shows it again
 * afterwards, clears the stored user token, reports analytics events and schedules a certification
 * heartbeat. init must run first, because it sets context and coreSdk and the other methods use
 * both without null checks. One heartbeat checker is shared by login and switch. Its pending
 * messages are cancelled on logout, exit, onDestroy and before each reschedule.
 */
package com.dalterio.sdk.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.sdk.app.floatwindow.FloatWindowManager;
import com.dalterio.sdk.core.CoreSdkManager;
import com.dalterio.sdk.core.interfaces.ResultCallback;
import com.dalterio.sdk.core.interfaces.SdkActionCallback;
import com.dalterio.sdk.core.interfaces.SdkInterface;
import com.dalterio.sdk.core.model.CommonDataConfig;
import com.dalterio.sdk.core.model.LoginRecord;
import com.dalterio.sdk.core.model.bean.PayInfoBean;
import com.dalterio.sdk.core.model.bean.SubmitRoleBean;
import com.dalterio.sdk.core.utils.AnalyticsUtil;
import com.dalterio.sdkbase.utils.CertificationChecker;
import com.dalterio.sdkbase.utils.CommonUtil;

import java.util.HashMap;

public class SJoySdkCore implements SdkInterface {
	/**
	 * Set true when login or switch succeeds, and false when logout or exit succeeds. Failures and
	 * cancels leave it unchanged.
	 */
	public static boolean loggedIn = false;

	CoreSdkManager coreSdk;

	private static volatile SJoySdkCore instance;

	/**
	 * Empty array used only as the monitor for double-checked locking. volatile on instance makes
	 * the finished object visible to other threads.
	 */
	private static byte[] lock = new byte[0];

	/**
	 * Stays null until the first successful login or switch with checks enabled, which is why
	 * every use is null-guarded.
	 */
	CertificationChecker heartbeatTimer;

	private SJoySdkCore() {
	}

	/**
	 * 单例，获取SdkCore实例
	 * @return SdkCore实例
	 */
	public static SJoySdkCore getInstance() {
		if (null == instance) {
			synchronized (lock) {
				if (null == instance) {
					instance = new SJoySdkCore();
				}
			}
		}
		return instance;
	}

	/**
	 * Main-looper handler used only to delay the visitor old-order check by 1000 ms.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	Context context;

	@Override
	public void init(Context context, String gameId, ResultCallback callback) {
		this.context = context;
		coreSdk = new CoreSdkManager(context);
		coreSdk.init(context, gameId, callback);
		String apiKey = CommonDataConfig.getOtherSdkReyunAppkey(context);
		// Analytics is turned off when the app key is empty, but init is still called with that
		// key either way.
		if (TextUtils.isEmpty(apiKey)) {
			AnalyticsUtil.setEnabled(false);
		} else {
			AnalyticsUtil.setEnabled(true);
		}
		AnalyticsUtil.init(context, apiKey, CommonDataConfig.getGameMdId(context));
	}

	@Override
	public void setUserLogoutCallback(final ResultCallback callback) {
		// On success the stored token is set to "", the heartbeat is cancelled and loggedIn is
		// cleared before the caller is notified, so the caller already sees a logged-out state.
		ResultCallback tmpCallback = new ResultCallback() {
			@Override
			public void onSuccess(Bundle bundle) {
				CommonDataConfig.setUserToken(context, "");
				if (heartbeatTimer != null) {
					heartbeatTimer.getHandler().removeCallbacksAndMessages(null);
				}
				loggedIn = false;
				callback.onSuccess(bundle);
			}

			@Override
			public void onFail(String data) {
				callback.onFail(data);
			}
		};
		coreSdk.setUserLogoutCallback(tmpCallback);
	}

	@Override
	public void setUserSwitchCallback(SdkActionCallback callback) {
		coreSdk.setUserSwitchCallback(callback);
	}

	@Override
	public void submitRoleInfo(HashMap<String, String> roleInfo) {
		coreSdk.submitRoleInfo(roleInfo);
	}

	@Override
	public void userLogin(final Context context, final SdkActionCallback callback) {
		// The float is hidden while the login UI is up. It is shown again on cancel or on a
		// non-visitor success, but not on failure, and visitors instead get the delayed old-order
		// check.
		hideFloat(context);
		SdkActionCallback tmpCallback = new SdkActionCallback() {
			@Override
			public void onSuccess(Bundle dataBundle) {
				loggedIn = true;
				FloatWindowManager.floatHidden = false;
				if (CommonDataConfig.getUserIsVisitor(context)) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							coreSdk.checkOldOrders(CommonDataConfig.getUserId(context), CommonDataConfig.getUserToken(context));
						}
					}, 1000);
				} else {
					showFloat(context);
				}
				//接入平台
				callback.onSuccess(dataBundle);
				// Clearing pending messages first keeps repeated logins from stacking several
				// heartbeat messages.
				if (heartbeatTimer != null) {
					heartbeatTimer.getHandler().removeCallbacksAndMessages(null);
				}
				// With forceLevel 1 no check is scheduled. The checker is created once and reused,
				// and the delay is REFRESH_DELAY_MS (30 minutes).
				if (CertificationChecker.checkEnabled && CertificationChecker.forceLevel != 1) {
					if (heartbeatTimer == null) {
						// Uses the context saved by init rather than this method's parameter.
						heartbeatTimer = new CertificationChecker(coreSdk.config, SJoySdkCore.this.context);
					}
					heartbeatTimer.getHandler().sendEmptyMessageDelayed(0, CertificationChecker.REFRESH_DELAY_MS);
				}
				recordUser(dataBundle);
				LoginRecord record = new LoginRecord(SJoySdkCore.this.context);
				// The login record is rewritten only when one already exists. A first-time user
				// gets none here.
				if (record.hasRecord()) {
					record.saveRecord(record.buildRecord(SJoySdkCore.this.context));
				}
			}

			@Override
			public void onFailed(String msg) {
				//接入平台
				callback.onFailed(msg);
			}

			@Override
			public void onCancel(String data) {
				//接入平台
				callback.onCancel(data);
				showFloat(context);
			}
		};
		coreSdk.userLogin(context, tmpCallback);
	}

	@Override
	public void userSwitch(final Context context, final SdkActionCallback callback) {
		hideFloat(context);
		// Same wrapper logic as userLogin; only the coreSdk call differs, so a change to one
		// usually belongs in both.
		SdkActionCallback tmpCallback = new SdkActionCallback() {
			@Override
			public void onSuccess(Bundle dataBundle) {
				loggedIn = true;
				FloatWindowManager.floatHidden = false;
				if (CommonDataConfig.getUserIsVisitor(context)) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							coreSdk.checkOldOrders(CommonDataConfig.getUserId(context), CommonDataConfig.getUserToken(context));
						}
					}, 1000);
				} else {
					showFloat(context);
				}
				//接入平台
				callback.onSuccess(dataBundle);
				if (heartbeatTimer != null) {
					heartbeatTimer.getHandler().removeCallbacksAndMessages(null);
				}
				if (CertificationChecker.checkEnabled && CertificationChecker.forceLevel != 1) {
					if (heartbeatTimer == null) {
						heartbeatTimer = new CertificationChecker(coreSdk.config, SJoySdkCore.this.context);
					}
					heartbeatTimer.getHandler().sendEmptyMessageDelayed(0, CertificationChecker.REFRESH_DELAY_MS);
				}
				recordUser(dataBundle);
				LoginRecord record = new LoginRecord(SJoySdkCore.this.context);
				if (record.hasRecord()) {
					record.saveRecord(record.buildRecord(SJoySdkCore.this.context));
				}
			}

			@Override
			public void onFailed(String msg) {
				//接入平台
				callback.onFailed(msg);
			}

			@Override
			public void onCancel(String data) {
				//接入平台
				callback.onCancel(data);
				showFloat(context);
			}
		};
		coreSdk.userSwitch(context, tmpCallback);
	}

	@Override
	public void userPay(final Context context, PayInfoBean payInfo, final SdkActionCallback callback) {
		hideFloat(context);

		// The caller hears the result before the payment stat is reported, and the float comes
		// back on both success and failure.
		ResultCallback tmpCallback = new ResultCallback() {
			@Override
			public void onSuccess(Bundle dataBundle) {
				callback.onSuccess(dataBundle);
				//统计平台支付数据
				reportPayStat(payInfo.getOrderId(), payInfo.getMoney());
				showFloat(context);
			}

			@Override
			public void onFail(String data) {
				callback.onFailed(data);
				showFloat(context);
			}
		};
		coreSdk.userPay(context, payInfo, tmpCallback);
	}

	/**
	 * Not part of SdkInterface. It only cancels the heartbeat and leaves loggedIn and the token as
	 * they are.
	 */
	public void onDestroy() {
		if (heartbeatTimer != null) {
			heartbeatTimer.getHandler().removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void userExit(final Context context, final SdkActionCallback callback) {
		hideFloat(context);
		SdkActionCallback tmpCallback = new SdkActionCallback() {
			@Override
			public void onSuccess(Bundle dataBundle) {
				// A successful exit does not restore the float; only failure or cancel shows it
				// again.
				loggedIn = false;
				AnalyticsUtil.onLogout();
				if (heartbeatTimer != null) {
					heartbeatTimer.getHandler().removeCallbacksAndMessages(null);
				}
				CommonDataConfig.setUserToken(SJoySdkCore.this.context, "");
				//接入平台
				callback.onSuccess(dataBundle);
			}

			@Override
			public void onFailed(String msg) {
				showFloat(context);
				//接入平台
				callback.onFailed(msg);
			}

			@Override
			public void onCancel(String data) {
				showFloat(context);
				//接入平台
				callback.onCancel(data);
			}
		};
		coreSdk.userExit(context, tmpCallback);
	}

	/**
	 * Does nothing on null. Otherwise each role field is stored through CommonDataConfig using the
	 * context from init.
	 */
	public void updateRoleInfos(SubmitRoleBean subRoleBean) {
		if (subRoleBean != null) {
			CommonDataConfig.setRoleId(context, subRoleBean.getRoleId());
			CommonDataConfig.setRoleName(context, subRoleBean.getRoleName());
			CommonDataConfig.setRoleLevel(context, subRoleBean.getRoleLevel());
			CommonDataConfig.setRoleServerId(context, subRoleBean.getServerId());
			CommonDataConfig.setRoleServerName(context, subRoleBean.getServerName());
			CommonDataConfig.setRoleVip(context, subRoleBean.getVip());
			CommonDataConfig.setRolePartyName(context, subRoleBean.getPartyName());
			CommonDataConfig.setRoleBalance(context, subRoleBean.getBalance());
			CommonDataConfig.setRoleExtra(context, subRoleBean.getExtra());
		}
	}

	//activity的生命周期
	@Override
	public void onResume() {
		coreSdk.onResume();
	}

	@Override
	public void onPause() {
		coreSdk.onPause();
	}

	@Override
	public void onStop() {
		coreSdk.onStop();
	}

	/**
	 * Posts to the main looper so callers can be on any thread. A hide posted earlier runs before
	 * this show, in post order.
	 */
	public void showFloat(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FloatWindowManager.getInstance(context).showFloatWindow();
			}
		});
	}

	public void hideFloat(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FloatWindowManager.getInstance(context).hideFloatWindow();
			}
		});
	}

	/**
	 * A missing or empty uid sends no event. With uid "u1" and is_reg true it calls
	 * onRegister("u1"); without is_reg it calls onLogin("u1").
	 */
	final void recordUser(final Bundle loginParams) {
		String uname = loginParams.getString("uid");
		boolean isReg = loginParams.getBoolean("is_reg", false);
		if (TextUtils.isEmpty(uname)) {
			return;
		}
		if (isReg) {
			AnalyticsUtil.onRegister(uname);
		} else {
			AnalyticsUtil.onLogin(uname);
		}
	}

	/**
	 * The amount text is parsed as a float, so "6.00" becomes 6.0. A null or unparseable amount is
	 * caught and shows a toast, and the payment result has already reached the caller by then.
	 */
	final void reportPayStat(String oid, String amount) {
		try {
			AnalyticsUtil.onPay(oid, Float.parseFloat(amount));
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showToast(context, "热云支付成功统计出问题");
		}
	}
}
