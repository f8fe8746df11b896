/*
 * Reads the app's manifest meta-data on start, turns its authCode entry into a market mode and
 * passes it to the SyronorContainer singleton. If the container reports the app already
 * authorized, the version check runs. The check posts the version name, version code, OS release
 * and package name to a server on an AsyncTask. Depending on the reply, it either launches the
 * activity named by the PlayMainActivity meta-data through reflection or shows an update dialog
 * whose buttons open a URL taken from the reply. Exceptions in onStart or in loading the target
 * class finish the activity, and pausing or pressing back finishes it too.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SyronorStartActivity extends Activity {
	
	/**
	 * Lets the anonymous classes below pass this activity as the Intent context without qualifying
	 * this.
	 */
	final SyronorStartActivity myInstance = this;
	private SyronorContainer kContainer;
	/**
	 * Set in onStart before app_version_check runs; the callbacks and dialogs use it for finish,
	 * startActivity and getClassLoader.
	 */
	Activity me;
	private boolean optionRteurn;
	String startAct="";
	String versionName; // バージョン名
	int versionCode; // バージョンコード
	String osVersion; // オーエス バージョン
	/**
	 * Progress of the version check: set to 0 in onStart just before app_version_check, 1 while
	 * the check is under way, and 2 once launching the main activity begins.
	 */
	int appVersionCheck;
	/**
	 * Package name sent to the server; when the multi_package_identifier meta-data is present it
	 * is appended, so package com.a.b with identifier _x is sent as com.a.b_x.
	 */
	String pacname;
	
	@Override
	public void onStart() {
		super.onStart();
		
		// デフォルトエクセプションハンドラ設定
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				// 例外は何もせずに無視する
			}
		});
		Log.d("Activation", "SyronorStartActivity");
		me = this;
		SyronorContainer.Market marketCode = null;
		try {

			// 情報取得
			Bundle metaData = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA).metaData;

			// Class.forName later loads this fully qualified activity name exactly as written in
			// the meta-data.
			startAct = metaData.getString("PlayMainActivity");

			// 認証コードを取得
			String authCodeStr = metaData.getString("authCode");

			// A missing authCode entry makes equals throw NullPointerException, and the catch
			// below turns that into finish(); an unrecognised value leaves marketCode null, so
			// nothing further happens and the activity stays open.
			if (authCodeStr.equals("Android")) {
				marketCode = SyronorContainer.Market.Android;
				Log.d("marketCode", "Market.Android");
			} else if (authCodeStr.equals("Syronor")) {
				marketCode = SyronorContainer.Market.Syronor;
				Log.d("marketCode", "Market.Syronor");
			} else if (authCodeStr.equals("Auto")) {
				marketCode = SyronorContainer.Market.Auto;
				Log.d("marketCode", "Market.Auto");
			} else if (authCodeStr.equals("Disabled")) {
				marketCode = SyronorContainer.Market.Disabled;
				Log.d("marketCode", "Market.Disabled");
			} else if (authCodeStr.equals("Both")) {
				marketCode = SyronorContainer.Market.Both;
				Log.d("marketCode", "Market.Both");
			} else if (authCodeStr.equals("Yahoo")) {
				marketCode = SyronorContainer.Market.Yahoo;
				Log.d("marketCode", "Market.Yahoo");
			} else if (authCodeStr.equals("Tstore")) {
				marketCode = SyronorContainer.Market.Tstore;
				Log.d("marketCode", "Market.Tstore");
			}
			
			
			// ここから認証判定
			if (marketCode != null) {
				// init is given this activity and the chosen market before isAuthorized or
				// authorize is called.
				kContainer = SyronorContainer.getInstance();

				// 初期化します
				kContainer.init(myInstance, marketCode);
				// 認証判定
				if (!kContainer.isAuthorized()) {
					// On this path only authorize is called; this method neither checks the
					// version nor launches the main activity.
					kContainer.authorize();
				} else {
					optionRteurn = true;
					appVersionCheck = 0;
					if(appVersionCheck == 0){
						app_version_check();
					}
				}
			}
		} catch (Exception e) {// どれか一つでも失敗した場合は終了
			e.printStackTrace();
			me.finish();
		}
	}
	
	//バージョンチェック処理
	//バージョン情報をサーバーへ送り、新しいバージョンがあれば更新ダイアログを出す。
	//バージョン情報が取得できなかった場合はチェックせずにアプリを起動する。
	private void app_version_check(){
		// trueならバージョンチェックを行う
		boolean notAuthoried = true;
		appVersionCheck = 1; // バージョンチェック中ステータス
		
		//バージョン情報取得
	   PackageManager pm = getPackageManager();
		// バージョン番号、バージョンコード、OSバージョンの取得
		pacname = me.getPackageName();
		try {
			try { 
			 // If the meta-data bundle is missing, this throws NullPointerException into the outer
			 // catch, which also cancels the server check.
			 String multiPackageId = me.getPackageManager().getApplicationInfo(me.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("multi_package_identifier");
			 if(multiPackageId!=null)
			 	pacname = me.getPackageName() + multiPackageId;
			}catch (PackageManager.NameNotFoundException e) {
				// A NameNotFoundException skips the server check but still lets the version fields
				// below be read.
				notAuthoried = false;
			}
			  PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			  versionName = packageInfo.versionName;
			  versionCode = packageInfo.versionCode;
			  osVersion = Build.VERSION.RELEASE;
		} catch (Exception e) {
			notAuthoried = false;
		}
		
		// The server is asked only when every lookup succeeded; otherwise the else branch launches
		// the main activity directly.
		if (notAuthoried) {
			// The AsyncTask is created and executed on the UI thread so that onPostExecute, which
			// shows the dialog, runs there.
			runOnUiThread(new Runnable() {
	            // バージョン情報をサーバーに送信、メインの処理と切り離された状態で送信するためAsyncTaskを利用
				@Override
				public void run() {
					AsyncTask<Void, Void, String> Task = new AsyncTask<Void, Void, String>() {
						// Written by doInBackground and read by onPostExecute; it, not the task's
						// return value, carries the server reply.
						String message; // バージョンチェック完了メッセージ

						protected String doInBackground(Void... voids) {
							// HTTPオブジェクトの設定
							HttpClient httpClient = new DefaultHttpClient();
							HttpPost httpPosts = new HttpPost("https://www.gamemaker.example/smartphone_app_management/ver_check.php");
							// タイムアウトを指定
							HttpParams httpParams = new BasicHttpParams();
							// POSTデータセット
							List<NameValuePair> postData = new ArrayList<NameValuePair>();
							postData.add(new BasicNameValuePair("current_version", versionName)); // バージョン名送信
							postData.add(new BasicNameValuePair("current_versioncode", Integer.toString(versionCode))); // バージョンコード送信
							postData.add(new BasicNameValuePair("os_version", osVersion)); // OSバージョン送信
							postData.add(new BasicNameValuePair("package_name", pacname)); // パッケージ送信
							// Connecting waits at most 5000 ms and reading at most 10000 ms; a
							// timeout throws into the catch below and yields ERROR.
							HttpConnectionParams.setConnectionTimeout(httpParams,5 * 1000);  //接続タイムアウトの設定
							HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000); //読み込みタイムアウトの設定
							// The client is rebuilt so that it uses the timed params; the client
							// created above has none.
							httpClient = new DefaultHttpClient(httpParams);
							// データポスト実行
							try {
								httpPosts.setEntity(new UrlEncodedFormEntity(postData,HTTP.UTF_8));
								HttpResponse responsePOST = httpClient.execute(httpPosts);
								// ステータス取得
								message = EntityUtils.toString(responsePOST.getEntity(), HTTP.UTF_8);
								int statusCode = responsePOST.getStatusLine().getStatusCode();
								if (statusCode != 200) {
									message = "ERROR";
								}
							} catch (Exception e5) {
								message = "ERROR";
							}
							return "";
						}

						@Override
						protected void onPostExecute(String result) {
							// メッセージの内容解析、空の場合は同じバージョン又はエラーであるものとして処理をする。
							Log.d("onPostExecute", message);
							// SAME, ERROR and an empty body all launch the main activity, so a
							// failed or unreachable check does not block play.
							if (message.equals("SAME") || message.equals("ERROR")|| message.equals("")) {
								
								appVersionCheck = 2;
								// アプリ起動を行う
								try {
									// Activityのリフレクションによるオブジェクト生成
									Class<?> classCandidate = Class.forName(startAct,false, me.getClassLoader());
									// Intent作成
									Intent intent = new Intent(myInstance, classCandidate);
									
									// アプリのプレイ画面へ遷移
									startActivity(intent);
									
								} catch (Exception e) {

									// リフレクションによるクラス生成失敗
									e.printStackTrace();
									me.finish();
								}
								
								
							} else {
								// Any other reply is read as one leading letter followed by the
								// URL to open, so F plus a URL offers an optional update of that
								// URL; a reply starting with another letter shows a dialog with
								// only a title, and cancelling it finishes the activity.
								me.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 重要度が違うので分ける
										AlertDialog.Builder update = new AlertDialog.Builder(me);
										update.setTitle("アプリ更新");


										// With T only the download button is offered, so the user
										// cannot continue into play from this dialog.
										if (message.substring(0, 1).equals("T")) {
											update.setMessage("本アプリは新しいバージョンが公開されています。プレイを続行するには最新版をインストールしてください。");
											update.setPositiveButton("ダウンロードする", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													// cancel also fires the OnCancelListener set below,
													// so this activity finishes as the URL is opened.
													arg0.cancel();
													
													// 先頭文字以降のURLを開く
													Uri uri = Uri.parse(message.substring(1));
													Intent intent = new Intent(Intent.ACTION_VIEW, uri);
													try {
														me.startActivity(intent);
													} catch (Exception e) {

													}

												}
											});
										} else if (message.substring(0, 1).equals("F")) {
											update.setMessage("本アプリは新しいバージョンが公開されています。最新版をダウンロードしますか？");

											
											update.setPositiveButton("する",new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface arg0,
																int arg1) {
															arg0.cancel();

															// 先頭文字以降のURLを開く
															Uri uri = Uri.parse(message.substring(1));
															Intent intent = new Intent(Intent.ACTION_VIEW,uri);
															try {
																me.startActivity(intent);
															} catch (Exception e) {
															}
														}
													});

											// Clicking a button dismisses the dialog rather than
											// cancelling it, so the activity is not finished here
											// and the main activity launches as it does on a SAME
											// reply.
											update.setNegativeButton("しない", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													appVersionCheck = 2;
													// アプリ起動を行う
													try {
														// Activityのリフレクションによるオブジェクト生成
														Class<?> classCandidate = Class.forName(startAct,false, me.getClassLoader());
														// Intent作成
														Intent intent = new Intent(myInstance, classCandidate);
														// アプリのプレイ画面へ遷移
														startActivity(intent);

													} catch (Exception e) {
														// リフレクションによるクラス生成失敗
														e.printStackTrace();
														me.finish();
													}
												}
											});
										}
											

										// Runs on every cancel of the dialog, including the cancel
										// calls in the download buttons.
										update.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface arg0) {
												// アプリを終了させる
												me.finish();
												
											}
										});
										update.create().show();
									}
								});
							}
						}
					};
					Task.execute(new Void[] { null, null, null });
				}
			});
			
		} else {
			appVersionCheck = 2; 
			// ver_checkに至らなかった場合はそのままアプリを起動する
			try {
				// Activityのリフレクションによるオブジェクト生成
				Class<?> classCandidate = Class.forName(startAct,false, me.getClassLoader());
				// Intent作成
				Intent intent = new Intent(myInstance, classCandidate);
				// アプリのプレイ画面へ遷移
				startActivity(intent);
			} catch (Exception e) {
				// リフレクションによるクラス生成失敗
				e.printStackTrace();
				me.finish();
			}
		}
	}

	/**
	 * 中断時に終了する
	 */
	@Override
	protected void onPause() {
		// Finishing on every pause removes this screen once the main activity starts over it, and
		// also if the user leaves during the check.
		finish();

		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 既定の処理（戻るボタンで単純に戻る現象）を排除する
		// ロード中の戻るで終了させないようにするには必要
		// 必要かどうかは怪しい
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				return false;
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
