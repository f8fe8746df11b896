/*
 * Run on the UI thread by SyronorAuthActivity.onStart. It starts authorization through the
 * activity's container when the container reports it is not authorized, and otherwise opens
 * AppActivity directly.
 */
package syronor.wws.vga;

import android.content.Intent;
import android.util.Log;

final class AuthRunnable implements Runnable
{
    final SyronorAuthActivity activity;


    AuthRunnable( SyronorAuthActivity _activity )
    {
        activity = _activity;
    }

    @Override
    public final void run()
    {
        // Reads activity.container, so onStart must assign it before this runs.
        if ( activity.container.isAuthorized() == false ) {
            //認証が済んでいない場合開始
            Log.d("SyronorAuthActivity", "認証開始します");
            activity.container.authorize();
        } else {
            //認証が済んでいる場合そのまま本編へ
            activity.startActivity(new Intent(activity, AppActivity.class));
        }
    }
}
