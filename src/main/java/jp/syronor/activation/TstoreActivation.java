/*
 * Reads the AID from manifest meta-data in onStart and passes it to a new ArmManager while a
 * progress dialog is shown. The library answers through onArmResult, which needs pDlg and arm from
 * runArmService. It dismisses the dialog and turns arm.c into a pass or an error message. It then
 * stores the outcome in the container's mTstoreCheck flag and calls the success or failure dialog
 * callback.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.skt.arm.ArmManager;
import com.skt.arm.ArmResultListener;
import com.skt.arm.b;

/**
 * Checks the license through the ArmManager library and reports the outcome to
 * SyronorContainer.syronorCallback.
 */
public class TstoreActivation extends Activity implements ArmResultListener {

	private ArmManager arm;
	
	/**
	 * Read from the AID meta-data key in onStart and passed to the check in runArmService.
	 */
	private String AID; 
	/**
	 * Shown in runArmService and dismissed in onArmResult.
	 */
	private ProgressDialog pDlg;
	
	
	//結果出力
	private void fin() {
		// 結果の処理呼び出し
		SyronorContainer.syronorCallback.onFailedDialog(this);
	}

	private boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager)getSystemService(
	      Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
	      NetworkInfo ni = cm.getActiveNetworkInfo();
	      // A connecting network counts as online, so the no-internet message is used only when
	      // there is no active network at all.
	      if (ni != null && ni.isConnectedOrConnecting()) return (true);
	    }
	    return (false);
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
	
	@Override
	public void onArmResult() {
		Log.i("DEBUG","onARMResult");

		//プログレスダイアログ停止
		if(pDlg==null){
			Log.i("DEBUG","null!");
		}
		pDlg.dismiss();
		
		Log.i("DEBUG","moving on");
		boolean result;
		CharSequence tstoreMessage = null;
		Log.i("DEBUG","moving 1");
		
		Log.i("DEBUG","netState"+Integer.toString(arm.c));
		// Only 1 passes; 20 and 3 each pick their own message, and any other value gets the
		// unknown-error text.
		switch (arm.c) {
		case 1:
			result = true;
			break;
		case 20:
			tstoreMessage = getText(R.string.ka_tstore_auth_error);
			result = false;
			break;
		case 3:
			tstoreMessage = getText(R.string.ka_tstore_no_tstore_error);
			result = false;
			break;
		default:
			tstoreMessage = getText(R.string.ka_tstore_unknown_error);
			result = false;
		}

		Log.i("DEBUG","moving 2");
		
		if (result) {
			Log.i("DEBUG","onARMResult - true");
			// T-Store PASS
			SyronorContainer.getInstance().mTstoreCheck = true;
			// 結果の処理呼び出し
			SyronorContainer.syronorCallback.onSuccessDialog(this);
			
			
		} else {
			Log.i("DEBUG","onARMResult - false");
			// T-Store FAIL
			if (!isOnline()) {
				tstoreMessage = getText(R.string.ka_tstore_no_internet_error);
			}
			SyronorContainer.getInstance().mTstoreCheck = false;
			Toast.makeText(this, tstoreMessage, Toast.LENGTH_LONG).show();
			
			//T-Storeが無い場合はメッセージを見せるため少し待ってから失敗ダイアログを出す
			if(arm.c == 3){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						SyronorContainer.syronorCallback.onFailedDialog(TstoreActivation.this);
					}
				},2000);		
			}else{
				fin();
			}
		}

	}

	@Override
	public void onStart() {
		Log.i("DEBUG","onStart");
		super.onStart();
		
		//メタデータからAIDを取得
		try {
			ApplicationInfo appinfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appinfo.metaData;
			// A missing meta-data bundle throws NullPointerException, which is not caught here;
			// after a NameNotFoundException, runArmService below still runs even though finish()
			// has been called.
			AID = bundle.getString("AID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 取得失敗ようのアクセスフェイルセーフ作動
			finish();
		}
		
		// ARM WORKER RUN
		runArmService();		
		
	}

	// ARM WORKER
	protected void runArmService() {
		try {
			Log.i("DEBUG","run");
			
			pDlg = ProgressDialog.show(this, "Auth", "Authenticate Application");
			
			// Any exception while creating or starting the check finishes the activity, and
			// onArmResult is then not expected.
			arm = null;
			b.a = false;
			// ARMManagerクラスのインスタンス生成
			arm = new ArmManager(this);
			
			// ARM呼び出し元のActivityをARMライブラリに教えてあげる
			arm.a(this);
			
			// ARM検証を開始
			arm.a(AID);
		} catch (Exception e) {
			Log.i("DEBUG","run exception!");
			e.printStackTrace();
			finish();
		}
	}
}
