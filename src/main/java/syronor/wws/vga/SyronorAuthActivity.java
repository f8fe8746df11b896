/*
 * Launch screen that runs activation before the app. onStart installs an uncaught-exception
 * logger, takes the container singleton, initializes it for both markets, then runs AuthRunnable,
 * which starts authorization or opens AppActivity. onPause and a Back key press both finish the
 * activity, so leaving the screen ends it.
 */
package syronor.wws.vga;

import android.app.Activity;
import android.view.KeyEvent;

import jp.syronor.activation.SyronorContainer;
import jp.syronor.activation.SyronorContainer.Market;

public class SyronorAuthActivity extends Activity {
    /** コンテナクラスのインスタンス */
    SyronorContainer container;

    /**
     * バックキーでアプリケーションを終了させる.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // バックキーを押したときの処理
                finish();
                // On ACTION_DOWN the activity is finished and false is returned; the matching
                // ACTION_UP is consumed by returning true.
                return false;
            } else {
                // バックキーを離したときの処理
                return true;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        //activity抜けるときにfinish
        finish();
        super.onPause();
    }

    @Override
    protected void onStart() {
        // onStart runs on the UI thread, and runOnUiThread executes at once when called from it,
        // so AuthRunnable runs before onStart returns; container must be assigned before that
        // call.
        super.onStart();

        // 例外ハンドラの設定
        Thread.setDefaultUncaughtExceptionHandler(
                new UncaughtExceptionLogger(this));

        //コンテナインスタンス生成
        container = SyronorContainer.getInstance();

        //初期化開始
        container.init(this, Market.Both);

        //UIスレッドで認証状態を確認する
        runOnUiThread(new AuthRunnable(this));
    }
}
