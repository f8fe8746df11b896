/*
 * Holds the activation state in static fields and sends the app to one market-specific activation
 * screen. A caller runs init on the UI thread to record the context, Market and callback, then
 * calls authorize. authorize launches CActivation, GActivation, YActivation or TstoreActivation
 * according to the market, and isAuthorized later reads the stored result for that same market.
 * Before either step, a companion debug package with a matching signature can mark the app as
 * licensed through its shared preferences. Errors passed to addError go to the callback and gather
 * in a shared list, and close clears the shared state so init can run again.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.weltalin.android.ymarket.secretdeliver.YSecretDeliver;

/**
 * 認証用コンテナ
 * 認証処理はすべてここで行います
 * まず、initで認証に必要なパラメータを設定し、authorizeでマーケットアプリを開いて認証を行います
 * 確認はisAuthorizedで行ってください
 * 内部にKemco、Yahoo、Tstore、Android用の各アクティベーションクラスを保つ構造ですが、ここからは統合的に扱えます。
 */
public class SyronorContainer {

	private static final String TAG = "SyronorContainer";

	/**
	 * デバッグ用アプリの起動モード調べ用sharedPreferencesのキー
	 */
	private static final String SYRONOR_AUTH_ENABLED = "SYRONOR_AUTH_ENABLED", GOOGLE_AUTH_ENABLED = "GOOGLE_AUTH_ENABLED", YAHOO_AUTH_ENABLED = "YAHOO_AUTH_ENABLED";
	public static final String KDDI_AUTH_ENABLED = "KDDI_AUTH_ENABLED", OTHER_AUTH_ENABLED = "OTHER_AUTH_ENABLED";

	/**
	 * Singleton returned by getInstance and by init; close sets it back to null, so the next
	 * getInstance builds a fresh object.
	 */
	private static SyronorContainer instance = null;
	/**
	 * Guards init: once true, later init calls return at once without changing the market or
	 * context, until close resets it.
	 */
	private static boolean initialized = false;
	/**
	 * In Both mode this is true after the GActivation step was launched, so the next authorize
	 * launches CActivation instead. isAuthorized for Android and Both also requires it.
	 */
	static boolean androidCheck = false;
	/**
	 * Null before init and after close; init, clearError and each CActivation or GActivation
	 * launch in authorize put a new list here.
	 */
	static ArrayList errors = null;
	public static boolean opened = false;
	/**
	 * Set only by init and left untouched by close, so getMarketType still returns the last market
	 * after close.
	 */
	private static Market marketType;
	public static SyronorCallback syronorCallback = null;
	/**
	 * Created in init on the UI thread, so Runnables posted from checkDebugApp run on that thread.
	 */
	private static Handler handler = null;
	/**
	 * Limits the debug toast to once per cycle; onSuccessDialog and onFailedDialog reset it to
	 * false.
	 */
	static boolean showDebugCheck = false;
	/**
	 * contextの所属するactivityに処理を戻す
	 */
	private static Context returnTo;

	static long lastContactTime;

	/**
	 * Yahoo!プロテクトのクラスです
	 */
	YSecretDeliver yahooSecretDeliver = null;
	/**
	 * Tstoreプロテクトの認証結果です
	 */
	public boolean mTstoreCheck = false;
	/**
	 * デバッグ用アプリから読み取った認証済み扱いかどうかの結果です
	 */
	boolean r = false;

	/**
	 * The callback is notified before the error is stored. errors must be non-null here, so call
	 * this after init or clearError.
	 */
	public static void addError(ActivationError error) {
		if (syronorCallback != null)
			syronorCallback.onError(error);
		errors.add(error);
	}

	/**
	 * Returns true only when the package jp.syronor.activation.debug is installed, passes
	 * Utility.checkSignature, and its SyronorDebug preferences turn off the check for the current
	 * market. A null target, a missing package or a signature mismatch gives false. The outcome is
	 * also stored in r.
	 */
	private boolean checkDebugApp() {
		boolean licensed = false;
		if (target == null) {
			Log.d(TAG, "デバッグアプリのチェック中targetがnullです");
			return licensed;
		}
		Context context = null;
		try {
			context = target.createPackageContext("jp.syronor.activation.debug",
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e1) {
			if (Utility.isDebug(target))
				Log.d(TAG, "デバッグ用アプリがインストールされていません");
			return licensed;
		}
		boolean check = Utility.checkSignature(context);
		if (!check) {
			if (Utility.isDebug(target))
				Log.d("SyronorContiner", "デバッグアプリの署名が違います");
		} else {
			if (Utility.isDebug(target))
				Log.d("SyronorContiner", "デバッグアプリの署名は正しいです");
			// The preferences are read through the debug package's own context created above, so
			// this is the file that package wrote, not this app's.
			final SharedPreferences packPreferences = context
					.getSharedPreferences("SyronorDebug",
							Context.MODE_WORLD_READABLE);
			boolean syronorAuthEnabled = packPreferences.getBoolean(SYRONOR_AUTH_ENABLED,
					true);
			boolean googleAuthEnabled = packPreferences
					.getBoolean(GOOGLE_AUTH_ENABLED, true);
			boolean yahooAuthEnabled = packPreferences
					.getBoolean(YAHOO_AUTH_ENABLED, true);
			packPreferences.getBoolean(KDDI_AUTH_ENABLED,
					true);
			boolean otherAuthEnabled = packPreferences
					.getBoolean(OTHER_AUTH_ENABLED, true);
			// Each flag defaults to true, meaning authentication is on. The result is licensed
			// only when the debug app turns off the check for the active market. For Both, both
			// the Syronor and Google flags must be off.
			if (checkMarket() == Market.Android)
				r = !googleAuthEnabled;
			else if (checkMarket() == Market.Syronor)
				r = !syronorAuthEnabled;
			else if (checkMarket() == Market.Both)
				r = !(syronorAuthEnabled | googleAuthEnabled);
			else if (checkMarket() == Market.Yahoo)
				r = !yahooAuthEnabled;
			else if (checkMarket() == Market.Tstore)
				r = !otherAuthEnabled;
			// Posted through the handler made in init, so the toast is shown on the UI thread
			// whichever thread called this method.
			handler.post(new Runnable() {
				@Override
				public void run() {
					String authstr = r ? "LISENCED" : "normal";
					if (!showDebugCheck)
						Toast.makeText(
								target,
								"デバッグ用アプリに接続します("
										+ checkMarket().toString() + ":"
										+ authstr + ")", Toast.LENGTH_SHORT)
								.show();
					showDebugCheck = true;
				}
			});
			licensed = r;
		}

		return licensed;
	}

	/**
	 * Resolves Auto from the package name: a name containing "teikoku" gives Syronor, anything else
	 * gives Android. Any value not matched falls through to Disabled.
	 */
	final Market checkMarket() {
		// target must be set by init; otherwise getPackageName throws. Example: Auto with a
		// package name containing teikoku returns Syronor, and any other name returns Android.
		String name = target.getPackageName();
		if (marketType == Market.Android
				|| (marketType == Market.Auto && !name.contains("teikoku")))
			return Market.Android;
		else if (marketType == Market.Syronor
				|| (marketType == Market.Auto && name.contains("teikoku")))
			return Market.Syronor;
		else if (marketType == Market.Disabled)
			return Market.Disabled;
		else if (marketType == Market.Both)
			return Market.Both;
		else if (marketType == Market.Yahoo)
			return Market.Yahoo;
		else if (marketType == Market.Tstore)
			return Market.Tstore;
		return Market.Disabled;
	}

	/**
	 * エラーストックを初期化<br>
	 * 本ライブラリの利用者があまりつかうことのないメソッドです
	 */
	public static void clearError() {
		// Replaces the list rather than emptying it, so a list obtained earlier from getError
		// keeps its old entries.
		errors = new ArrayList();
	}

	/**
	 * SyronorContainerの破棄<br>
	 * SyronorContainerは再利用可能です
	 */
	public synchronized static void close() {
		// Clears the session state and the callback, so a later init starts fresh; marketType is
		// not reset.
		instance = null;
		target = null;
		returnTo = null;
		initialized = false;
		androidCheck = false;
		errors = null;
		opened = false;
		syronorCallback = null;
		handler = null;
		showDebugCheck = false;
		lastContactTime = 0;

	}

	/**
	 * SyronorContainer配下で発生したエラーのリストを取得します
	 */
	public static final ArrayList<ActivationError> getError() {
		// Before init or after close this returns a new empty list, so callers need no null check.
		// Otherwise it returns the live shared list, so later errors show up in it.
		if (errors == null)
			return new ArrayList();
		return errors;
	}

	/**
	 * SyronorContainerのインスタンスを取得します
	 */
	public static synchronized SyronorContainer getInstance() {
		// Created lazily; init returns this same object.
		if (instance == null)
			instance = new SyronorContainer();
		return instance;
	}

	/**
	 * SyronorIDを取得します。
	 */
	public static String getSyronorID() {
		// Uses the context stored by init, so call it only after init.
		return CActivation.getSyronorID(SyronorContainer.target);
	}

	public static String getSyronorID(Context target) {
		return CActivation.getSyronorID(target);
	}

	/**
	 * 現在の認証方式を返します
	 */
	public static Market getMarketType() {
		return marketType;
	}

	/**
	 * 認証処理から呼び出し元のActivityに処理を戻す時に使うコンテキスト
	 */
	static Context getReturnTo() {
		return returnTo;
	}

	/**
	 * アクティビティ
	 */
	static Context target = null;

	/**
	 * アクティビティ(application context)
	 */
	public static Context getTarget() {
		// target is null before init and after close, so this call needs an initialised container.
		return target.getApplicationContext();
	}

	/**
	 * SyronorContainerのinit()メソッドがすでに呼ばれているかチェックします
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	public static void querySyronorCount(Activity activity) {
	}

	/**
	 * Builds a plain-text support mail with app, device, OS, time, locale, market, installer and
	 * network details, followed by each stored error as code:"info". It then opens a mail app
	 * through ACTION_SENDTO. An exception while collecting details is appended to the body instead
	 * of stopping the send.
	 */
	protected static void sendMail() {
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(target.getString(R.string.ka_mailbody));
			if (target != null)
				sb.append("App:" + target.getPackageName() + "\n");
			sb.append("Brand:" + Build.BRAND + "\n");
			sb.append("Device:" + Build.MODEL + "\n");
			sb.append("OS:" + Build.VERSION.RELEASE + "\n");
			sb.append("Time:"
					+ Utility.timeToString(target,
							System.currentTimeMillis()) + "\n");
			sb.append("Language:" + Locale.getDefault() + "\n");
			sb.append("Init:" + marketType + "\n");
			if (target != null) {
				PackageManager pack = target.getPackageManager();
				// getInstallerPackageName exists only from API level 5, hence the version check.
				if (Build.VERSION.SDK_INT >= 5)
					sb.append("Market:"
							+ pack.getInstallerPackageName(target
									.getPackageName()) + "\n");
				if (Utility.hasSuperUser(target))
					sb.append("SuperUser:" + "Unknown" + "\n");
				if (Utility.checkSignature(target))
					sb.append("Signature:" + "Unknown" + "\n");
			}
			sb.append("\n");
			sb.append("3G:" + Utility.get3G(target) + "\n");
			sb.append("wifi:" + Utility.getWifi(target) + "\n");
			for (ActivationError e : (ArrayList<ActivationError>) errors)
				sb.append(e.code + ":\"" + e.info + "\"\n");
		} catch (Exception e) {
			sb.append(e.toString());
		}
		Intent it = new Intent();
		it.setAction(android.content.Intent.ACTION_SENDTO);
		it.setData(Uri.parse("mailto:support@app-mail.example"));
		it.putExtra(android.content.Intent.EXTRA_SUBJECT,
				target.getString(R.string.ka_mailtitle));
		it.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
		// NEW_TASK is needed because the application context, not an Activity, starts the mail
		// screen.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SyronorContainer.getTarget().startActivity(it);
	}

	public static void setReturnTo(Activity activity) {
		returnTo = activity;
	}

	/**
	 * 保存されている認証情報を一覧表示するダイアログを作成します
	 * 
	 * @param context
	 * @param activity
	 * @return 作成に失敗した場合はnull
	 */
	public static AlertDialog showPreference(final Context context,
			Activity activity) {
		// Lists the stored activation flags, device identifiers and SyronorID from syronorPref.
		// Every value except SYRONOR_ACTIVATION_IS_OK and SYRONOR_ID is stored encoded and passes
		// through Utility.decode.
		if (!isInitialized())
			throw new IllegalStateException(
					"initialize SyronorContainer first.");
		try {
			SharedPreferences pref = context.getSharedPreferences(
					"syronorPref", Context.MODE_PRIVATE);
			ArrayList<String> viewItem = new ArrayList<String>();
			// When no expiry is stored, the default is Long.MAX_VALUE, encoded so that the decode
			// step accepts it.
			long ex = Long.parseLong(Utility.decode(pref.getString(
					"GOOGLE_EXPIRES",
					Utility.encode(String.valueOf(Long.MAX_VALUE)))));
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ex);
			DateFormat.getDateFormat(context).setCalendar(cal);
			viewItem.add("Android:"
					+ Utility.decode(pref.getString("GOOGLE_ACTIVATION_IS_OK",
							Utility.encode("FALSE"))));
			viewItem.add("SYRONOR:"
					+ pref.getBoolean("SYRONOR_ACTIVATION_IS_OK", false));
			viewItem.add("IMEI(Android):"
					+ Utility.decode(pref.getString("GOOGLE_IMEI",
							Utility.encode("--------"))));
			viewItem.add("IMSI(Android):"
					+ Utility.decode(pref.getString("GOOGLE_IMSI",
							Utility.encode("--------"))));
			viewItem.add("IMEI(au/docomo):"
					+ Utility.decode(pref.getString("SYRONOR_IMEI",
							Utility.encode("--------"))));
			viewItem.add("IMSI(au/docomo):"
					+ Utility.decode(pref.getString("SYRONOR_IMSI",
							Utility.encode("--------"))));
			viewItem.add("SyronorID:"
					+ pref.getString("SYRONOR_ID", "---------"));

			AlertDialog d = new AlertDialog.Builder(activity)
					.setTitle("Validation Complete!!")
					.setItems(viewItem.toArray(new String[0]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// OK closes the initialised target only when that target is an
									// Activity.
									if (target instanceof Activity)
										((Activity) target).finish();
								}
							})
					.setNeutralButton("再認証",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Re-authorisation wipes both stored results and resets
									// errors, androidCheck and opened before calling authorize. In
									// Both mode the Google step therefore runs first again.
									GActivation.removePreference(context);
									CActivation.removePreference(context);
									errors = new ArrayList();
									androidCheck = false;
									opened = false;
									if (isInitialized())
										getInstance().authorize();
								}
							})
					.setNegativeButton("消去",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Erase removes only the stored results; the session state
									// stays unchanged.
									GActivation.removePreference(context);
									CActivation.removePreference(context);
								}
							}).create();
			return d;
		} catch (RuntimeException e) {
			Log.e("show pref", e.toString());
		}
		return null;

	}

	/**
	 * 認証処理を開始します
	 * マーケット毎の認証用Activityを起動します
	 */
	public void authorize() {
		// The debug check runs first, then Disabled returns, and only after those does a missing
		// init throw.
		if (this.checkDebugApp())
			return;
		if (marketType == Market.Disabled)
			return;

		if (!initialized)
			throw new IllegalStateException(
					"Initialize this class with init method.");

		// In Both mode the branches alternate through androidCheck. The first call sees false,
		// launches GActivation and sets true; the next call launches CActivation and sets false.
		String nameCheck = target.getPackageName();
		// Bothの場合はGoogle認証とKemco認証を交互に行う
		if (marketType == Market.Syronor
				|| (marketType == Market.Auto && nameCheck.contains("teikoku"))
				|| (marketType == Market.Both && androidCheck)) {

			// Errors from an earlier attempt are dropped before each CActivation or GActivation
			// launch.
			clearError();
			androidCheck = false;
			Intent it = new Intent(target, CActivation.class);
			it.putExtra("ACTIVATION", "GO");
			// NO_HISTORY keeps the activation screen off the back stack; NEW_TASK is required
			// because target may be a non-Activity Context.
			it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			target.startActivity(it);
		} else if (marketType == Market.Android
				|| (marketType == Market.Auto && !nameCheck
						.contains("teikoku"))
				|| (marketType == Market.Both && !androidCheck)) {

			clearError();
			androidCheck = true;
			Intent it = new Intent(target, GActivation.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			target.startActivity(it);
		} else if (marketType == Market.Yahoo) {
			Intent it = new Intent(target, YActivation.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			target.startActivity(it);
		} else if (marketType == Market.Tstore) {
			Intent it = new Intent(target, TstoreActivation.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			target.startActivity(it);
		}

	}

	public long getLastContactTime() {
		return lastContactTime;
	}

	/**
	 * SyronorContainerの初期化を行います<br>
	 * 必ず呼び出してください
	 * UIスレッドからのみ呼び出すことができます
	 * 
	 * @param context
	 *            コンテキスト
	 * @param market
	 *            認証に使うマーケット
	 * 
	 * @return SyronorContainer 自分自身を返す
	 */
	public synchronized SyronorContainer init(Context context,
			Market market) {
		// A second init ignores its new context and market and returns the existing instance; call
		// close first to change them.
		if (initialized)
			return instance;
		// The check compares against the main looper's thread because the Handler created below
		// binds to the calling thread's looper.
		if (!Thread.currentThread().equals(
				context.getMainLooper().getThread()))
			throw new RuntimeException(
					"initメソッドはUIThreadからしか呼べません！onCreateなどUIのスレッドから呼ぶようにして、AsyncTaskやOpenGLのスレッドからは呼ばないでください！called from wrong thread exception.");
		target = context;
		returnTo = context;
		initialized = true;
		marketType = market;
		errors = new ArrayList();
		androidCheck = false;
		opened = false;
		// Keeps a callback set earlier, for example by the three-argument init, and otherwise
		// installs the default one.
		if (syronorCallback == null)
			syronorCallback = new SyronorCallback();

		handler = new Handler();
		// Returns the singleton, which is created here if close cleared it.
		return this.getInstance();
	}

	/**
	 * SyronorContainerの初期化を行います。<br>
	 * 必ず呼び出してください
	 * UIスレッドからのみ呼び出すことができます
	 * 
	 * @param context
	 *            コンテキスト
	 * @param market
	 *            認証に使うマーケット
	 * @param callback
	 *            認証結果を受け取るCallback
	 */
	public synchronized SyronorContainer init(Context context,
			Market market, SyronorCallback callback) {
		// This assignment comes before the initialized check in init, so it replaces the callback
		// even when the container is already initialised.
		syronorCallback = callback;
		return init(context, market);
	}

	/**
	 * 認証処理の完了後、情報を取得するために使用します
	 * 成功にチェックされていれば認証済みと判断できます
	 * 
	 * @return 現在認証済みかどうかの状態を取得します
	 */
	public boolean isAuthorized() {
		// Disabled mode or a licence granted by the debug package counts as authorised. For
		// Android, a stored Google result counts only after authorize launched GActivation in this
		// session. Any exception, such as a null target before init, gives false.
		try {
			boolean result = false;
			boolean nameCheck = target.getPackageName()
					.contains("teikoku");
			if (marketType == Market.Disabled || this.checkDebugApp())
				result = true;
			else if (marketType == Market.Syronor
					|| (marketType == Market.Auto && nameCheck)) {
				result = CActivation.checkPreference(target);
			} else if (marketType == Market.Android
					|| (marketType == Market.Auto && !nameCheck)) {
				result = androidCheck ? GActivation
						.checkPreference(target) : false;
			} else if (marketType == Market.Both) {
				// Both counts as licensed when Syronor activation is stored, or when Google
				// activation is stored and the Google step ran in this session.
				result = (GActivation.checkPreference(target) && androidCheck)
						| CActivation.checkPreference(target);
			} else if (marketType == Market.Yahoo) {
				// Until something assigns yahooSecretDeliver, Yahoo mode reports false; the
				// statuses ACTIVATED and SECRET_GETTED count as authorised.
				if (yahooSecretDeliver == null)
					return false;
				switch (yahooSecretDeliver.getStatus()) {
				case ACTIVATED:
				case SECRET_GETTED:
					return true;
				default:
					break;
				}
				return false;
			} else if (marketType == Market.Tstore)
				return mTstoreCheck;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 認証結果のCallbackです。
	 */
	public class SyronorCallback {

		/**
		 * Overridable hook; addError calls it with each error before storing it.
		 */
		protected void onError(ActivationError error) {
		}

		protected void onErrorDialog(Activity activity) {
		}

		protected void onFailed(Activity activity) {
		}

		/**
		 * 認証失敗時、アプリをバックグラウンドに移します
		 * 
		 * @param activity
		 */
		protected void onFailedDialog(Activity activity) {
			// Resetting the flag lets the next debug check show its toast again.
			SyronorContainer.showDebugCheck = false;
			activity.moveTaskToBack(true);
		}

		/**
		 * なにも処理はしていません
		 * 
		 * @param e
		 */
		protected void onFatal(Exception e) {
		}

		protected void onSuccess(Activity activity) {
		}

		/**
		 * 認証成功時、呼び出し元のActivityに処理を戻します
		 * 
		 * @param activity
		 */
		protected void onSuccessDialog(Activity activity) {
			// Restarts the class of returnTo, which is the init context or the Activity given to
			// setReturnTo, and finishes the activation screen. After close, isInitialized is
			// false, so the task moves to the background instead.
			SyronorContainer.showDebugCheck = false;
			if (SyronorContainer.isInitialized()) {
				Intent target = new Intent(activity, SyronorContainer.getReturnTo()
						.getClass());
				target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				activity.startActivity(target);
				activity.finish();
			} else {

				Log.e("SyronorContainer",
						"呼び出し元のクラスに戻れません。Activityスタックが空になっていないか、またinitされているか確認してください。");
				activity.moveTaskToBack(true);
			}
		}
	}

	/**
	 * 現在のライセンス認証の設定を表します。
	 */
	public enum Market {

		/**
		 * AndroidMarketを通して...というかGoogleのやり方でライセンスチェックを行うモード
		 */
		Android,
		/**
		 * 独自のライセンスチェックを行うモード
		 */
		Syronor,
		/**
		 * コンテナの入っているアプリケーションパッケージ名にteikokuが含まれているならKemco、含まれていないならAndroidで認証する場合
		 */
		Auto,
		/**
		 * 無効モード
		 */
		Disabled,
		/**
		 * 両方
		 */
		Both,
		/**
		 * yahooプロテクト
		 */
		Yahoo,
		/**
		 * Tstoreプロテクト
		 */
		Tstore
	}

}
