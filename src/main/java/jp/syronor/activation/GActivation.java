/*
 * Runs a Google Play license check behind a spinner and records the outcome in the private
 * "syronorPref" preferences. onCreate shows the progress dialog and starts a background task that
 * builds the LicenseChecker. When that task finishes on the UI thread, doCheck starts a second
 * task that calls checkAccess. The answer arrives in MyLicenseCheckerCallback, which dismisses the
 * spinner and calls the static save methods and then returnError or returnFalse, which hand the
 * result to SyronorContainer.syronorCallback. The static preference helpers are synchronized on
 * the class, so calls to them from different threads do not overlap.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ResponseData;
import com.android.vending.licensing.StrictPolicy;

import java.util.Iterator;
import java.util.Map;

public final class GActivation extends Activity
{
	/**
	 * Fallback key for the LicenseChecker, used by prepareCheck whenever the manifest meta-data
	 * yields no usable key.
	 */
	private static final String BASE64_PUBLIC_KEY = 
	    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85P"
	    + "RtWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9"
	    + "rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq811+ruLzF0zak"
	    + "z/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslBFAPtvpF0px"
	    + "tZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/Cnf"
	    + "cLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIrM6xc"
	    + "YwIDAQAB";
	private static final String publicKeyPart1 = 
		"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85P"
		+ "RtWF8L9no6ENsx9iPdWAq3OCKZo";
	private static final String publicKeyPart2 = 
		"EtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb"
		+ "+9PZLzjhoPTcnqZpLc60y9Pq81";
	private static final String publicKeyPart3 = 
		"1+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQsl"
		+ "BFAPtvpF0pxtZ60sYzBLsq5e";
	
	private static final String TAG = "GActivation";
	
	public static final String FALSE = "FALSE";
	public static final String TRUE = "TRUE";
	/**
	 * Of these preference keys, only GOOGLE_ACTIVATION_IS_OK is read or written in this class,
	 * always as a value passed through Utility.encode.
	 */
	public static final String GOOGLE_ACTIVATION_IS_OK = "GOOGLE_ACTIVATION_IS_OK";
	public static final String GOOGLE_ACTIVATION_IS_PERMANENT = "GOOGLE_ACTIVATION_IS_PERMANENT";
	public static final String GOOGLE_EXPIRES = "GOOGLE_EXPIRES";
	public static final String GOOGLE_CURRENT_TIME = "GOOGLE_CURRENT_TIME";
	public static final String GOOGLE_IMEI = "GOOGLE_IMEI";
	public static final String GOOGLE_IMSI = "GOOGLE_IMSI";
	public static final String GOOGLE_SIGNATURE = "GOOGLE_SIGNATURE";
	
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from the checker's worker
	 * threads run on the UI thread.
	 */
	private Handler mHandler;
	
	LicenseChecker mChecker;
	LicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Public so the callback can dismiss it as soon as any answer arrives.
	 */
	public ProgressDialog progress;
	
	private AsyncTask checkerWorker;

	/**
	 * Compares the decoded stored flag with TRUE; when no flag has been stored, the raw TRUE
	 * literal is decoded instead, so the result then depends on Utility.decode.
	 */
	public static final synchronized boolean checkPreference(Context mContext)
	{
		boolean isAvailable = true;
		SharedPreferences pref = mContext.getSharedPreferences("syronorPref", 0);
		String isOK = pref.getString(GOOGLE_ACTIVATION_IS_OK, TRUE);
		isAvailable = Utility.decode(isOK).equals(TRUE);
		return isAvailable;
	}
	
	private void displayResult(final String result)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				GActivation.this.setProgressBarIndeterminateVisibility(false);
			}
		});
	}
	
	/**
	 * Requires mChecker and mLicenseCheckerCallback to be set by prepareCheck; onCreate guarantees
	 * this by calling doCheck only from prepareWorker's onPostExecute.
	 */
	final void doCheck()
	{
		
	  checkerWorker = new AsyncTask<Void,Void,Void>(){
		@Override
		protected Void doInBackground(Void... tmp){
		  	mChecker.checkAccess(mLicenseCheckerCallback);
		  	return null;
		}
		
		@Override
	    protected void onPostExecute(Void tmp) {
	    	super.onPostExecute(tmp);
	    }
	};
	
	checkerWorker.execute(new Void[] { null });
  }
	
  private AsyncTask prepareWorker;
  
  /**
   * Any failure while building the checker is only logged, so mChecker stays unset and no check
   * can run.
   */
  final void prepareCheck(){
	try {
	  mLicenseCheckerCallback = new MyLicenseCheckerCallback(this);
	  String key = null;
	  // Without manifest meta-data, metaData is null and getString throws, so the catch falls back
	  // to the built-in key, just as an empty or missing value does.
	  try{
		  String packageName = getPackageName();
		  ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA);
		  Bundle bundle = ai.metaData;
		  key = bundle.getString("android.publickey");
		  if(key == null || "".equals(key)){
			  key = BASE64_PUBLIC_KEY;
		  }
	  }catch(Exception e){
		  key = BASE64_PUBLIC_KEY;
	  }
	  
	  mChecker = new LicenseChecker(this, new StrictPolicy(),key);
	} catch (Exception e) {
	  Log.e(TAG, "PrepareCheck"+e.toString());
	}
  }
  
	/**
	 * Removes every key in the preference file and commits once; with no entries nothing is
	 * committed.
	 */
	public static synchronized void removePreference(Context mContext)
	{
		SharedPreferences pref = mContext.getSharedPreferences("syronorPref", 0);
		SharedPreferences.Editor edit = pref.edit();
		Map<String, ?> entries = pref.getAll();
		if(entries.size() > 0)
		{
			Iterator<String> it = entries.keySet().iterator();
			while(it.hasNext())
			{
				edit.remove(it.next());
			}
			edit.commit();
		}
	}
	
	private void returnTo()
	{
		SyronorContainer.syronorCallback.onSuccessDialog(this);
	}
	
	public static final synchronized void saveFailed(Context mContext)
	{
		SharedPreferences pref = mContext.getSharedPreferences("syronorPref", 0);		
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(GOOGLE_ACTIVATION_IS_OK, Utility.encode(FALSE));
		edit.commit();
	}
	
  /**
   * The response argument is never read and 0 is returned in every case; only the encoded TRUE
   * flag is stored.
   */
  final static synchronized long saveLicensedPreferences(Context mContext, ResponseData response)
  {
    SharedPreferences pref = mContext.getSharedPreferences("syronorPref", 0);
    SharedPreferences.Editor edit = pref.edit();
    edit.putString(GOOGLE_ACTIVATION_IS_OK, Utility.encode(TRUE));
    edit.commit();
    Log.e("認証", "認証に成功したのでセーブを保存");
    return 0;
  }
	
	/**
	 * Back key down sends the task to the background instead of finishing it; back key up also
	 * returns true without reaching super, so the back key never finishes this activity, while all
	 * other keys take the normal path.
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean result = true;
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				moveTaskToBack(true);
				result = false;
			}
		}
		else
		{
			result = super.dispatchKeyEvent(event);
		}
		
		return result;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		mHandler = new Handler();
		
		progress = new ProgressDialog(this);
    progress.setTitle("License Check");
    progress.setMessage(getString(R.string.ka_licensing));
    progress.setIndeterminate(false);
    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progress.setCancelable(false);
    progress.show();
    
    // The start-up toast is skipped when the market type is Both.
    if(SyronorContainer.getMarketType() != SyronorContainer.Market.Both){
    	Toast toast = Toast.makeText(this, "Now starting app...", Toast.LENGTH_SHORT);
    	toast.show();
    }
    
		prepareWorker = new AsyncTask<Void,Void,Void>(){
			
			@Override
			protected Void doInBackground(Void... tmp){
			  prepareCheck();
			  return null;
			}
			
			@Override
		  protected void onPostExecute(Void tmp) {
		  	super.onPostExecute(tmp);
		  	// Runs on the UI thread after prepareCheck, so the checker and callback already exist
		  	// when checkAccess is started.
		  	doCheck();
			}
		};
	      
		prepareWorker.execute(new Void[] { null });

	}
	
	@Override
	protected final Dialog onCreateDialog(final int id)
	{
		AlertDialog dialog = null;
		
		switch(id)
		{
			// Non-cancelable failure dialog; both buttons report through onFailedDialog when
			// SyronorContainer is initialized, and the positive button calls sendMail first.
			case 0: // FAILED
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.ka_failed)
				.setMessage(R.string.ka_unlicensed_dialog_body)
				.setPositiveButton(R.string.ka_mail_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						SyronorContainer.sendMail();
						if(SyronorContainer.isInitialized())SyronorContainer.syronorCallback.onFailedDialog(GActivation.this);
					}
				})   
				.setNegativeButton(R.string.ka_quit_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						if(SyronorContainer.isInitialized())SyronorContainer.syronorCallback.onFailedDialog(GActivation.this);
					}
				})
				.setCancelable(false)
				.create();
				break;
			case 1: // SUCCESS
				returnTo();
			case 2:
				returnTo();
			case 3:
				returnFalse();
		}
		
		return dialog;
	}
	
	@Override
	protected final void onDestroy()
	{
		if(mChecker != null)
		{
			mChecker.onDestroy();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected final void onPause()
	{
		// Workers are interrupted only if the activity is finishing, otherwise cancel just marks
		// them cancelled; both references are dropped and the spinner is dismissed.
		if (checkerWorker != null) {
			checkerWorker.cancel(isFinishing());
		}
		checkerWorker = null;
		if (prepareWorker != null) {
			prepareWorker.cancel(isFinishing());
		}
		prepareWorker = null;
		if(progress != null)progress.dismiss();
	    
		super.onPause();
	}
	
	/**
	 * On a checker error, a stored flag that decodes as TRUE keeps the activation and requests
	 * both the error and the success dialogs; otherwise the flag is set to FALSE and the failure
	 * path follows.
	 */
	public final void returnError()
	{
		if(checkPreference(this.getApplicationContext()))
		{ // Preferenceに何かしら認証されていた場合、許可を出すしダイアログを出す
			saveLicensedPreferences(this, null);
			SyronorContainer.syronorCallback.onErrorDialog(this);
			SyronorContainer.syronorCallback.onSuccessDialog(this);
		}
		else
		{
			saveFailed(this);
			SyronorContainer.syronorCallback.onErrorDialog(this);
			returnFalse();
		}
	}
	
	/**
	 * With market type Both the decision passes to SyronorContainer's authorize instead of
	 * reporting failure and showing dialog 0.
	 */
	public final void returnFalse(){
		if(SyronorContainer.getMarketType() == SyronorContainer.Market.Both)
		{
			SyronorContainer.getInstance().authorize();
		}
		else
		{
			SyronorContainer.syronorCallback.onFailed(this);
			// The licence answer comes on a worker thread; dialogs are made on the UI thread.
			mHandler.post(new Runnable()
			{
				public void run()
				{
					showDialog(0);
				}
			});
		}
	}
}
