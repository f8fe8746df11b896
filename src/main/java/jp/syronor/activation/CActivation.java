/*
 * Runs a device activation flow inside an Activity. On resume, a non-VIEW launch shows a thanks
 * dialog whose proceed button calls licensing, and a VIEW launch calls licensing directly.
 * licensing either opens a browser at browserURL plus appKey, or parses the returned URI's four
 * key=value pairs, builds a request URL and fetches it on an AsyncTask through getData.
 * serverResponce parses a "code:hex" reply: on code 1 it saves the encoded IMEI, IMSI and CRC into
 * the "syronorPref" preferences; otherwise it records ActivationError entries in SyronorContainer
 * and shows the failure dialog. checkPreference later compares those stored values with the
 * device's current ones.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * アクティベーション表示Activity。
 * @see SyronorContainer
 */
public final class CActivation extends Activity {
	private static final String TAG = "Syronor Activation Container"; 
	/**
	 * Static and mutable, so the value survives across instances. licensing fills it from the
	 * "browserURL" metadata and falls back to defaultBrowserURL when that is null or empty.
	 */
	static String browserURL = "";
	private static final String defaultBrowserURL = "http://activation.example/link/cookieget.php?app_code=";
	private static final String defaultAccessURL = "http://activation.example/link/certify.php?app_code=";
	private static final String defalutContactURL = "http://activation.example/link/site.php?toi=1&app=";
	/**
	 * The DIALOG_* ids are passed to showDialog and matched in onCreateDialog to pick which dialog
	 * to build.
	 */
	private static final int DIALOG_FAILURE = 0x0000;
	private static final int DIALOG_THANKS = 0x0001;
	private static final int DIALOG_SUCCESS = 0x0002;
	private static final int DIALOG_3G = 0x0003;
	private static final int DIALOG_MAIL = 0x0004;
	private String accessURL = "";
	/**
	 * Shared static state with three writers: checkPreference loads it from preferences, licensing
	 * loads it from the "debugCRC" metadata, and serverResponce loads it from the reply.
	 * checkPreference treats only values above 0 as activated.
	 */
	private static long serverCRC = 0;
	private String appKey; 
	private String cookieID = ""; 
	private String debug; 
	/**
	 * Sentinel for dE in licensing. It stays in effect when the "debug" metadata is missing or not
	 * an integer.
	 */
	private final int debugErrorNumber = -1320923751;
	/**
	 * Assigned in onResume and passed to SyronorContainer callbacks from dialog handlers. It is
	 * null before the first onResume.
	 */
	CActivation myInstance;
	
	/** Preferenceに必要な情報があり、成功済みCRCが登録されていて、IMSIがある場合true。
	 * @return true Successed, false if situation is different.
	 */
	public static boolean checkPreference(Context fillerParent) {
		// Stays false on any mismatch and on any exception, which is only logged.
		boolean success = false;
		try{
			SharedPreferences m = fillerParent.getSharedPreferences("syronorPref", Context.MODE_PRIVATE);
			// When check3G is true, both the encoded IMEI and the encoded IMSI must match the
			// stored strings. Otherwise only the IMEI is compared.
			if (Utility.check3G(fillerParent)){
				// Because && short-circuits, serverCRC is only reloaded from preferences when the
				// earlier comparisons have already matched. A stored CRC of 0 or less fails the
				// check.
				if ((Utility.encode(Utility.getIMEI(fillerParent)).equals(m.getString("SYRONOR_IMEI", ""))
						&&
						(Utility.encode(Utility.getIMSI(fillerParent)).equals(m.getString("SYRONOR_IMSI", ""))
						&&(
								(CActivation.serverCRC=m.getLong("SYRONOR_CRC", 0)) > 0					
						)))){
					success = ( m.getBoolean("SYRONOR_ACTIVATION_IS_OK", false));
				}
			}
			else
			{
				if ((Utility.encode(Utility.getIMEI(fillerParent)).equals(m.getString("SYRONOR_IMEI", ""))
						&& (
								(CActivation.serverCRC=m.getLong("SYRONOR_CRC", 0)) > 0					
						))){
					success = (m.getBoolean("SYRONOR_ACTIVATION_IS_OK", false));
				}
			}
		}catch(Exception e){
			Log.e(TAG, "check preference" + e.toString());
		}
		return success;
	}

	/**
	 * Blocking HTTP GET, so callers must run it off the main thread, as the AsyncTask in licensing
	 * does. It returns "" for status 400 or higher and null on any exception. Otherwise it returns
	 * the body with line breaks dropped: readLine strips terminators and the lines are joined
	 * without separators, so "1\nAB" becomes "1AB".
	 */
	static final String getData(String url) {
		HttpClient client = new DefaultHttpClient();
		// Both the connect timeout and the read timeout are 10 seconds.
		int timeoutConnection= 10 * 1000;
		int timeoutSocket = 10 * 1000;
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		String retSrc ="";
		// Routes through the system default proxy only when one is configured.
		if (Proxy.getDefaultHost() != null){
			HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
			client.getParams().setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		try {
			HttpGet method = new HttpGet(url);
			// リクエスト実行
			HttpResponse res = client.execute(method);
			// 結果取得 (エラーステータスの場合は空文字のまま)
			if (res.getStatusLine().getStatusCode() < 400) {
				InputStream responseStream = res.getEntity().getContent();
				InputStreamReader inReader = new InputStreamReader(responseStream);
				BufferedReader br = new BufferedReader(inReader);
				String readLine;
				StringBuilder b = new StringBuilder();
				while (((readLine = br.readLine()) != null)) {
					b.append(readLine);
				}
				retSrc = b.toString();
				responseStream.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "IOException occured in getData.");
			retSrc = null;
		} catch (Exception e) {
			Log.d(TAG, "FatalException occured in getData.");
			retSrc = null;
		}
		return retSrc;
	}	

	/** 保存してあるkemco IDを渡す。
	 */
	public static String getSyronorID(Context fillerParent) {
		SharedPreferences m = fillerParent.getSharedPreferences("syronorPref", Context.MODE_PRIVATE);
		return m.getString("SYRONOR_ID", "");
	}
	/**
	 * サーバーから送出されたCRCを返します。
	 */
	public static long getServerCRC(){
		return serverCRC;
	}
	private final void launchBrowser() {
		// The URL is browserURL followed by appKey and an stime parameter holding the current
		// milliseconds, so each launch produces a distinct URL. FLAG_ACTIVITY_NO_HISTORY keeps the
		// opened activity out of the back stack.
		Intent activationIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse(browserURL + appKey +
				"&" + "stime=" + System.currentTimeMillis()));
		activationIntent.setFlags(
				Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(activationIntent);

	}

	final void licensing() {
		// 最初に必要な情報をまとめる
		ApplicationInfo ai = null;
		try {
			// Without 3G, error 305 is recorded and the 3G dialog is shown. That dialog's OK
			// button leads to returnFalse.
			if (!Utility.check3G(this.getApplicationContext())){
				// 3Gアクセスのエラーを表示して返る。
				SyronorContainer.addError(
						new ActivationError()
						.setCode(305)
						.setName("3Gアクセス")
						.setInfo(this.getString(R.string.ka_access_3g))
						.setVisible(true));
				showDialog(DIALOG_3G);
				return;
			}
			PackageManager pm = getPackageManager();
			ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			appKey = ai.metaData.getString("appID");
			accessURL = ai.metaData.getString("accessURL");
			browserURL = ai.metaData.getString("browserURL");
			debug = ai.metaData.getString("debug");
			// Long.decode accepts decimal, "0x"-prefixed hex and leading-zero octal. A malformed
			// value's NumberFormatException is swallowed, and it is the last statement in the
			// block anyway.
			if (ai.metaData.getString("debugCRC") != null){
				CActivation.serverCRC = Long.decode(ai.metaData.getString("debugCRC"));
			}
		} catch (NumberFormatException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// This finally block also runs on the 3G early return and after any metadata
			// exception. It guarantees both URLs are non-empty before they are used.
			if (browserURL == null ){
				browserURL = defaultBrowserURL;
			}else if ( browserURL.equals("")){
				browserURL = defaultBrowserURL;
			}
			if (accessURL == null ){
				accessURL = defaultAccessURL;
			}else if ( accessURL.equals("")){
				accessURL = defaultAccessURL;
			}
		}

		Intent i = getIntent();
		String action = i.getAction();
		String activation = i.getStringExtra("ACTIVATION");
		// Integer.parseInt(null) also throws NumberFormatException, so absent metadata leaves the
		// sentinel in place.
		int dE = debugErrorNumber;
		try{
			dE = Integer.parseInt(debug);
		}catch(NumberFormatException e){
			
		}
		// Any numeric debug value other than the sentinel sends even non-VIEW launches into the
		// parsing branch below.
		if (!Intent.ACTION_VIEW.equals(action) && dE == debugErrorNumber) {
			if (Intent.ACTION_MAIN.equals(action)) {
				new AlertDialog.Builder(this)
				.setTitle("起動方法が正しくありません")
				.setMessage("エラーコード：なし")
				.show();
				this.returnFalse();
			}
			else{
				if (activation != null) {	// ライセンスアプリ、アプリ認証
					// Returns silently, showing no dialog and making no callback, when either
					// device identifier is unavailable.
					if ((Utility.getIMSI(this) == null)|| (Utility.getIMEI(this) == null)){
						return;
					}
					// An already-activated device only gets a confirmation dialog, whose OK button
					// goes to returnTo. Otherwise the browser is opened, and the flow resumes when
					// a VIEW intent comes back.
					if (checkPreference(this)) {
						new AlertDialog.Builder(this)
						.setTitle("認証済みです")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								returnTo();
							}
						})
						.setMessage("認証の必要はありません")
						.show();
					} else {	// 登録処理する
						// ブラウザ起動して、成功結果を待つ
						launchBrowser();
					}
				}
				else {
					// 論外ですが、とりあえず、エラー処理する。
					Log.e("Syronor Activation Container", "認証で不明なエラーで落ちました。");
					this.returnFalse();
				}
			}
		} else {
			// ここのDATAをパース
			try {
				Uri sendTo = i.getData();
				String to = sendTo.toString();

				String ua = "";
				String os = "";
				String ca = "";
				try{
					String[] p = to.split("&");
					String[] q = p[0].split("=");
					cookieID = q[1];
					q = p[1].split("=");
					ua = q[1];
					q = p[2].split("=");
					os = q[1];
					q = p[3].split("=");
					ca = q[1];
					// The literal "NO DATA" is replaced with "NODATA" and recorded as visible
					// error 301.
					if (cookieID.equals("NO DATA")){
						cookieID = "NODATA";
						if (SyronorContainer.isInitialized()){
							SyronorContainer.addError(new ActivationError()
							.setCode(301)
							.setName("クッキーがありません")
							.setInfo(this.getString(R.string.ka_invalid_cookie))
							.setVisible(true));
						}
					}
				}catch (Exception e) {
					if (SyronorContainer.isInitialized()){
						SyronorContainer.addError(
								new ActivationError()
								.setCode(302)
								.setName("フォーマットエラー")
								.setVisible(false));
					}
				}

				// Values are concatenated without URL encoding. The variable is final so the
				// anonymous AsyncTask can capture it.
				final String requestURL = accessURL + appKey + "&" + 
						"u_id=" + cookieID + "&" + "si=" + Utility.getIMSI(this) + "&" + "ei=" + Utility.getIMEI(this)
						+ "&" + "device_name=" + ua
						+ "&" + "os_version=" + os
						+ "&" + "carrier=" + ca;	

				// doInBackground runs the blocking getData off the UI thread. onPostExecute runs
				// on the main thread, so serverResponce can show dialogs.
				new AsyncTask<Integer, Void, String>(){
					@Override
					protected String doInBackground(Integer... params) {
						String result = CActivation.getData(requestURL);
						return result;
					}
					@Override
					protected void onPostExecute(String result){
						serverResponce(result);
					}
				}.execute();
			} catch (Exception e) {
				// Catches failures such as a VIEW intent with no data, where getData() returns
				// null and toString throws. Such failures are only logged.
				Log.e("デバッグ実行、もしくは致命的なエラー", e.toString());
			}
		}
	}

	/**
	 * Removes every key in "syronorPref", not only the activation keys. commit is skipped when the
	 * preferences are already empty.
	 */
	public static synchronized void removePreference(Context fillerParent) {
		SharedPreferences sp = fillerParent.getSharedPreferences("syronorPref", Context.MODE_PRIVATE);

		// SharedPreferences 内のデータを全て放棄するコード
		SharedPreferences.Editor e = sp.edit();
		
		Map<String, ?> data = sp.getAll();
		if (data.size() >0){
			Set<String> s = data.keySet();
			for (String m : s){
				e.remove(m);
			}
			e.commit();
		}

	}
	/**
	 * Notifies the callback if one is set, clears the opened flag, and then shows the failure
	 * dialog built from the accumulated errors.
	 */
	final void returnFalse() {
		if (SyronorContainer.syronorCallback != null){
			SyronorContainer.syronorCallback.onFailed(myInstance);
		}
		SyronorContainer.opened = false;
		showDialog(DIALOG_FAILURE);

	}
	/**
	 * Clears the opened flag before handing control to the success callback.
	 */
	final void returnTo() {
		SyronorContainer.opened = false;
		SyronorContainer.syronorCallback.onSuccessDialog(this);
	}

	private void savePreferences(Context fillerParent) {

		SharedPreferences sp = fillerParent.getSharedPreferences("syronorPref", Context.MODE_PRIVATE);
		// A reply CRC of 0 is stored as Long.MAX_VALUE so that checkPreference's greater-than-0
		// test still passes.
		if (CActivation.serverCRC == 0){
			CActivation.serverCRC = Long.MAX_VALUE;
		}
		SharedPreferences.Editor e;
		e = sp.edit();
		String imei = Utility.getIMEI(fillerParent);
		String imsi = Utility.getIMSI(fillerParent);
		String encIMEI = Utility.encode(imei);
		String encIMSI = Utility.encode(imsi);

		// The activation flag, the identifiers and the CRC are written only when an IMEI is
		// available. SYRONOR_ID is written in every case.
		if (imei != null){
			e.putBoolean("SYRONOR_ACTIVATION_IS_OK", true);
			e.putString("SYRONOR_IMEI", encIMEI);
			e.putString("SYRONOR_IMSI", encIMSI);
			e.putLong("SYRONOR_CRC",serverCRC);
		}
		e.putString("SYRONOR_ID", cookieID);
		e.commit();
		
	}
	
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// For the back key, ACTION_DOWN moves the task to the background and returns false, and
		// other actions return true. All other keys go to the default handling.
		switch (event.getKeyCode()) {
		// 戻るキーではタスクを背面へ移動する
		case KeyEvent.KEYCODE_BACK:
			result = true;
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				moveTaskToBack(true);
				result = false;
			}
			break;
		default:

			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
    
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected final Dialog onCreateDialog(int id) {
		try{
			Dialog dialog = null;
			// With visible errors, the message is ka_failed_message, then each visible error's
			// info on its own line, then ka_failed_message2 and every error code. Without visible
			// errors it is ka_failed_message3 followed by every code. For example, errors 301
			// (visible) and 302 (hidden) produce the 301 info line, then codes 301 and 302.
			if (id == DIALOG_FAILURE){
				String s = getString(R.string.ka_failed_message);
	
				boolean hasVisibleError = false;
				for (ActivationError z : SyronorContainer.getError()){
					if (z.visible){
						hasVisibleError = true;
						s += ("\n" +this.getString(R.string.ka_bracket_d) + z.info + this.getString(R.string.ka_bracket_c));
					}
				}
				if (!hasVisibleError){
					s = getString(R.string.ka_failed_message3);
					for (ActivationError z : SyronorContainer.getError()){
						s += (this.getString(R.string.ka_bracket_o) + z.code + this.getString(R.string.ka_bracket_c));
					}
				}
				if (hasVisibleError){
					s += (getString(R.string.ka_failed_message2));
					for (ActivationError f : SyronorContainer.getError()){
						s += (this.getString(R.string.ka_bracket_o) + f.code + this.getString(R.string.ka_bracket_c));
					}
				}
				
				// An empty error list gets the fixed ka_empty_error message. Both variants share
				// the same buttons: quit clears the errors and calls onFailedDialog when the
				// container is initialized, or finishes otherwise, and the negative button opens
				// the contact page. Activity builds managed dialogs only once per id, so this
				// message reflects the errors present when DIALOG_FAILURE is first shown.
				dialog = SyronorContainer.getError().isEmpty()?
						new AlertDialog.Builder(this).setTitle(getString(R.string.ka_failed)).setCancelable(false)
						.setMessage(getString(R.string.ka_empty_error))
						.setPositiveButton(getString(R.string.ka_quit_button), new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int which) {
								SyronorContainer.clearError();
								if (SyronorContainer.isInitialized()){
									SyronorContainer.syronorCallback.onFailedDialog(myInstance);
								}else{
									finish();
								}
							}
	
						})
						.setNegativeButton(getString(R.string.ka_syronor_web), new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int which) {
								from_unsearched_error(dialog, which);
								SyronorContainer.clearError();
							}
	
							private void from_unsearched_error(
									DialogInterface dialog, int which) {
								ApplicationInfo ai = null;
								try {
									PackageManager pm = getPackageManager();
									ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								String id = ai.metaData.getString("appID");
								String contact = null;
								try{
									contact = ai.metaData.getString("contactURL");
								}catch(Exception e){
									
								}finally{
									// A missing "contactURL" entry falls back to
									// defalutContactURL. The appID is then appended to build the
									// page address.
									if (contact == null){
										contact = defalutContactURL;
									}
								}
								Intent activationIntent = new Intent(
										Intent.ACTION_VIEW,
									Uri.parse(contact + id));
								activationIntent.setFlags(
										Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(activationIntent);
								return;
							}
	
						})
						
						.create()
						:
							new AlertDialog.Builder(this).setTitle(getString(R.string.ka_failed)).setCancelable(false)
						.setMessage(s)
						.setPositiveButton(getString(R.string.ka_quit_button), new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int which) {
								SyronorContainer.clearError();
								if (SyronorContainer.isInitialized()){
									SyronorContainer.syronorCallback.onFailedDialog(myInstance);
								}else{
									finish();
								}
							}
	
						})
						.setNegativeButton(getString(R.string.ka_syronor_web), new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int which) {
								from_unsearched_error(dialog, which);
								SyronorContainer.clearError();
							}
	
							private void from_unsearched_error(
									DialogInterface dialog, int which) {
								ApplicationInfo ai = null;
								try {
									PackageManager pm = getPackageManager();
									ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								String id = ai.metaData.getString("appID");
								String contact = null;
								try{
									contact = ai.metaData.getString("contactURL");
								}catch(Exception e){
									
								}finally{
									if (contact == null){
										contact = defalutContactURL;
									}
								}
								Intent activationIntent = new Intent(
										Intent.ACTION_VIEW,
									Uri.parse(contact + id));
								activationIntent.setFlags(
										Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(activationIntent);
								return;
							}
	
						})
						
						.create();
			}
			else if (id == DIALOG_THANKS){
				dialog = 
					new AlertDialog.Builder(this).setTitle(getString(R.string.ka_thanks_title)).setCancelable(false)
				.setMessage(getString(R.string.ka_thanks_purchase))
				.setPositiveButton(getString(R.string.ka_proceed), new DialogInterface.OnClickListener() {

					// Starts the activation, which begins with the 3G check.
					public void onClick(DialogInterface dialog, int which) {
						licensing();	// 認証を実行
					}

				})
				.setNegativeButton(R.string.ka_cancel, new DialogInterface.OnClickListener() {

						// Cancelling notifies the callback if one is set and clears the opened
						// flag, but it does not finish the Activity.
						public void onClick(DialogInterface dialog, int which) {
							if (SyronorContainer.syronorCallback != null){
								SyronorContainer.syronorCallback.onFailedDialog(myInstance);
							}
							SyronorContainer.opened = false;
						}

					})
				.create(); 
			}
			else if (id == DIALOG_SUCCESS){
				dialog = 
					new AlertDialog.Builder(this).setTitle(getString(R.string.ka_success)).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						returnTo();
					}
				})
				.setMessage(getString(R.string.ka_success_dialog))
				.create();
			}else if (id == DIALOG_3G){
				dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.ka_access_3g)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					// Goes through returnFalse, so the 3G dialog is followed by the failure dialog
					// listing error 305.
					public void onClick(DialogInterface dialog, int which) {
						returnFalse();
					}
				})
				.create();
			}
			else if (id == DIALOG_MAIL){
				dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.ka_mailconfirm)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					// OK delegates to SyronorContainer.sendMail, and Cancel reports a failure
					// through the callback.
					public void onClick(DialogInterface dialog, int which) {
						SyronorContainer.sendMail();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						SyronorContainer.syronorCallback.onFailedDialog(myInstance);
					}
				})
				.create();
			}
			else{
				dialog = super.onCreateDialog(id);
			}
			return dialog;
		}catch(Exception e){
			e.printStackTrace();
			// Any exception while building a dialog is logged, and a blank dialog is returned
			// instead.
			return new AlertDialog.Builder(myInstance).create();
		}

		
		
	}
	
	@Override
	protected final void onDestroy() {
		finish();
		super.onDestroy();
	}
	
	/** Main Thread である。
	 */
	@Override
	public final void onResume(){
		super.onResume();
		// onResume runs on every resume, so each return to this Activity re-runs either the thanks
		// dialog or licensing.
		this.myInstance = this;

		Intent i = getIntent();
		String action = i.getAction();
		if (!Intent.ACTION_VIEW.equals(action)) {
			showDialog(DIALOG_THANKS);
			SyronorContainer.opened = true;
		}
		else{
			SyronorContainer.opened = false;
			licensing();
		}
		if (SyronorContainer.getMarketType() != SyronorContainer.Market.Both){
			Toast.makeText(this, "起動しています・・・", Toast.LENGTH_SHORT).show();
		}

		// 署名チェック
		if (!Utility.checkSignature(this) && !Utility.isDebug(getApplicationContext())){
			Log.w(TAG,"署名が間違っています！！！！");
			SyronorContainer.addError(
					new ActivationError().Builder()
					.setCode(111)
					.setInfo("署名エラー")
					);
			this.returnFalse();
		}else{
			Log.v(TAG, "署名は問題ないです。" + (Utility.isDebug(getApplicationContext())?"デバッグモードで起動中。": ""));
			
		}
		
	}
	/** サーバ側からの結果のパース
	 * @param result サーバーから戻された結果テキスト。
	 */
	final void serverResponce(String result) {

		int code;
		// A null reply means getData hit an exception. That records error 304, and code 0 then
		// also adds the not-purchased error.
		if (result == null){
			code = 0;
			if (SyronorContainer.isInitialized()){
				SyronorContainer.addError(
						new ActivationError()
						.setCode(304)
						.setName("サーバー応答しない")
						.setInfo(this.getString(R.string.ka_server_failure))
						.setVisible(true));
			}
		}
		else{
			
			// The expected reply is "code:hexCRC". For example, "1:1A2B" gives code 1 and
			// serverCRC 0x1A2B = 6699, while "1" alone gives CRC 0. An empty reply (HTTP status
			// 400 or higher) fails parseInt, so code becomes -1, which adds 303 here and then -1
			// and 303 in the default branch.
			String[] rr = result.split(":");
			String rrr ="0";
			String typedResult = rr[0];
			{
				if (rr.length > 1){
					rrr = rr[1];
				}
			}
			try {
				code = Integer.parseInt(typedResult);
				// A non-hex CRC part also lands in the catch block and overrides an already-parsed
				// code with -1.
				serverCRC = Long.decode("0x"+rrr);
			} catch (NumberFormatException e) {
				code = -1;
				if (SyronorContainer.isInitialized()){
					SyronorContainer.addError(
							new ActivationError()
							.setCode(303)
							.setName("不正な返り値")
							.setVisible(false));
				}
			}
		}
		boolean success = false;
		switch(code){
		case 0:
			// 未購入
			if (SyronorContainer.isInitialized()){
				SyronorContainer.addError(
						new ActivationError()
						.setCode(0)
						.setName("未購入")
						.setInfo(this.getString(R.string.ka_not_purchased))
						.setVisible(true));
			}
			break;
		case 1:
			// 成功
			if (SyronorContainer.isInitialized()){
			// Saving, the success dialog and the opened reset happen only when the container is
			// initialized. Otherwise the method returns without any dialog or callback.
			savePreferences(this);
			showDialog(DIALOG_SUCCESS);
			success = true;
			SyronorContainer.opened = false;
			}else{
				return;
			}
			break;
		case 2:
			// 違う端末
			if (SyronorContainer.isInitialized()){
				SyronorContainer.addError(
						new ActivationError()
						.setCode(2)
						.setName("違う端末")
						.setInfo(this.getString(R.string.ka_different_device))
						.setVisible(false));
			}
			break;
		case 3:
			// 端末非対応
			if  (SyronorContainer.isInitialized()){
				SyronorContainer.addError(
						new ActivationError()
						.setCode(3)
						.setName("非対応")
						.setInfo(this.getString(R.string.ka_invalid_device))
						.setVisible(false));
			}
			break;
		case 999:
			// サーバーエラー
			if (SyronorContainer.isInitialized()){
				SyronorContainer.addError(
						new ActivationError()
						.setCode(999)
						.setName("不明なエラー")
						.setInfo("サーバーが不明なエラーと返してきました")
						.setVisible(false));
			}
			break;
		case 500:
			// Code 500 wipes the stored activation and shows a notice. Because success stays
			// false, returnFalse also runs afterwards.
			removePreference(this);
			new AlertDialog.Builder(this)
			.setTitle("消去")
			.setMessage("認証情報を端末から消去(デバッグ用)")
			.show();
			break;
		default:
			if (SyronorContainer.isInitialized()){
				SyronorContainer.addError(
						new ActivationError()
						.setCode(code)
						.setName("不明なエラー")
						.setInfo("不正な入力")
						.setVisible(false));
				SyronorContainer.addError(
						new ActivationError()
						.setCode(303)
						.setName("不明なエラー")
						.setInfo("不正な入力")
						.setVisible(false));
			}
			break;
		}

		// Every code except an initialized code 1 ends in returnFalse, which shows the failure
		// dialog.
		if (!success){
			this.returnFalse();
		}
	}
}
