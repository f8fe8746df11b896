/*
 * Receives the license checker's answer and forwards it to the GActivation that created it, doing
 * nothing once that activity is finishing. Each path dismisses the spinner first; an allowed
 * result stores the success flag and reports success, a refusal stores the failure flag and goes
 * through returnFalse, and an error goes through returnError.
 */
package jp.syronor.activation;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ResponseData;

class MyLicenseCheckerCallback implements LicenseCheckerCallback
{
	final GActivation activation;
	
	MyLicenseCheckerCallback(GActivation gActivation)
	{
		activation = gActivation;
	}
	
  public void allow()
  {
    allow(null);
  }
	
  public void allow(ResponseData data)
  {
    if(activation.isFinishing()) return;
    if(data!=null) {
      // Keeps the server timestamp only when the answer carries response data.
      SyronorContainer.lastContactTime = data.timestamp;
    }
    activation.progress.dismiss();
	if(SyronorContainer.isInitialized()) GActivation.saveLicensedPreferences(SyronorContainer.getTarget(), data);
    
    if(SyronorContainer.syronorCallback!=null) {
      SyronorContainer.syronorCallback.onSuccess(activation);
    }
    SyronorContainer.syronorCallback.onSuccessDialog(activation);
  }
	
  public void applicationError(ApplicationErrorCode errorCode)
  {
    if(activation.isFinishing()) return;
    activation.progress.dismiss();
    activation.returnError();
  }
	
  public void dontAllow()
  {
    if(activation.isFinishing()) return;
    activation.progress.dismiss();
    GActivation.saveFailed(SyronorContainer.getTarget());
    activation.returnFalse();
  }
}
