/*
 * On creation, gives the shared container a new YSecretDeliver built on this activity, then
 * reports the container's authorization result through the static callback: a success dialog, or a
 * failure followed by a failure dialog.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.os.Bundle;

import jp.co.weltalin.android.ymarket.secretdeliver.YSecretDeliver;

/**
 * Yahoo!プロテクトの認証Activity。
 * SyronorContainerにYSecretDeliverを渡し、その状態で認証結果をsyronorCallbackへ返します。
 */
public class YActivation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SyronorContainer container = SyronorContainer.getInstance();
		container.yahooSecretDeliver = new YSecretDeliver(this);
		if (container.isAuthorized()) {
			SyronorContainer.syronorCallback.onSuccessDialog(this);
		} else {
			SyronorContainer.syronorCallback.onFailed(this);
			SyronorContainer.syronorCallback.onFailedDialog(this);
		}
	}
}
