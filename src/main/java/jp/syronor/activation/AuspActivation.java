/*
 * Gates app start-up on a license check through the ALML client library, caching a successful
 * result in shared preferences for 30 days. onCreate first consults that cache through
 * checkKDDIPref: a valid entry goes straight to the success callback in SyronorContainer.
 * Otherwise onCreate binds the client, clears its cache and requests authorization with
 * mAlmlCallback. The callback switches on the result code: success with apassStatus 1 saves the
 * cache and reports success, and every other outcome posts a dialog to the handler so it is built
 * on the UI thread. Dialog text comes from onCreateDialog, and onDestroy unbinds the client if one
 * was created.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.Map;

/**
 * Activity whose only visible output is a toast and dialogs; on success, control passes to
 * SyronorContainer.syronorCallback.
 */
public class AuspActivation  extends Activity {
    /**
     * Receives the license result. The handler field is set in onCreate before authorizeLicense is
     * called, and every non-success branch posts through it.
     */
    private final ALMLClient.IALMLClientCallback mAlmlCallback = new ALMLClient.IALMLClientCallback() {

        /**
         * au market端末認証コールバック
         * @param resultCode 処理結果コード
         * @param resultInfo 端末認証結果
         */
        @Override
        public void onAuthorizeLicenseResult(int resultCode, String cryptKey, String cryptTxt, final Map resultInfo) {

            Log.d(TAG, "ライセンス認証結果　コード＝" + resultCode);
            try {
                switch (resultCode) {
                    // 【認証成功】 サーバーアクセス成功
                    case 0:
                        // The ternary's type is int, so a returned Integer is unboxed. A null
                        // resultInfo counts as 0 and leads to dialog 1, while a map without
                        // apassStatus throws on unboxing and falls into the catch block. Only the
                        // value 1 counts as subscribed.
                        if (1 == (null != resultInfo ? (Integer) resultInfo.get("apassStatus") : 0)) {
                            // The cache is written before success is reported, so a launch within
                            // the next 30 days skips the license call in onCreate.
                            saveKDDIPref(getApplicationContext());
                            Log.d(TAG, "スマートパス加入済み");
                            //完了！！！！！
                            SyronorContainer.syronorCallback.onSuccessDialog(AuspActivation.this);
                            break;
                        } else {
                            //スマートパスの入会状態が確認できない
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Id 1 maps to the message that membership could not be
                                    // confirmed.
                                    showDialog(1);
                                }
                            });
                            break;
                        }
                    case -1:
                        // Codes -1, -2, -3, -5, -7, -98 and -99 only post their dialog, leaving
                        // the activity running until the dialog's OK button ends the process.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-1);
                            }
                        });
                        break;

                    case -2:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-2);
                            }
                        });
                        break;

                    case -3:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-3);
                            }
                        });
                        break;

                    case -4:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-4);
                            }
                        });
                        // For -4, and likewise for -6, -8, -9, -40 and the default case, finish()
                        // is called in the same pass as the post rather than from the dialog.
                        finish();
                        break;

                    case -6:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Neither -6 nor -40 has a case in onCreateDialog, so their dialog
                                // keeps the initial message value.
                                showDialog(-6);
                            }
                        });
                        finish();
                        break;

                    case -5:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-5);
                            }
                        });
                        break;

                    case -7:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-7);
                            }
                        });
                        break;

                    case -8:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-8);
                            }
                        });
                        finish();
                        break;

                    case -9:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-9);
                            }
                        });
                        finish();
                        break;

                    //au Market接続失敗
                    case -98:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-98);
                            }
                        });
                        break;

                    case -99:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-99);
                            }
                        });
                        break;

                    case -40:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(-40);
                            }
                        });
                        finish();
                        break;

                    //auIDが無効
                    case -93:
                        // -93 builds its own dialog instead of going through onCreateDialog
                        // because its OK action needs the Intent from resultInfo. This path
                        // finishes the activity rather than exiting the process.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AuspActivation.this);
                                builder.setTitle("認証失敗");
                                builder.setCancelable(false);
                                builder.setMessage("au IDの設定が無効になっています。続けるにはau IDを有効にして下さい");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // resultInfo is read only when OK is pressed and must hold
                                        // an Intent under the key intent, which is started before
                                        // the activity finishes.
                                        Intent intent = (Intent) resultInfo.get("intent");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.show();
                            }
                        });
                        break;

                    default:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // -9999 is the dialog id used for any result code without its own
                                // case; onCreateDialog has no case for it either, so the message
                                // keeps its initial value.
                                showDialog(-9999);
                            }
                        });
                        finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception inside the switch, such as the unboxing case above or a failed
                // cast, ends up as dialog -8888, which also has no message case, and the activity
                // then finishes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(-8888);
                    }
                });
                finish();
            }

    }};

    //コールバックからUIスレッドへ処理を渡すため
    Handler handler;
    /**
     * Created only when the cache check fails, so it stays null on the cached path; that is why
     * onDestroy checks it before unbinding.
     */
    private ALMLClient mAlmlClient;
    private static final String TAG = "AuspActivation";
    /**
     * Passed unchanged as the third argument of authorizeLicense.
     */
    private static final String SEED = "SYRONOR";
    /**
     * Dialog ids for local failures, with values distinct from the result codes that
     * onCreateDialog also receives as ids.
     */
    private static final int NOT_BIND = 123;
    private static final int PLEASE_RESTART = 125;


    @Override
    protected void onDestroy() {

        // アプリ認証サービスのバインド解除
        if (mAlmlClient != null) {
            mAlmlClient.unbind();
        }
        super.onDestroy();
    }
    /**
     * The Activity calls this the first time showDialog is used with a given id, then keeps that
     * dialog for the id. Ids are callback result codes, 1 for unconfirmed membership, or NOT_BIND
     * and PLEASE_RESTART.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids without a case below keep this initial value.
        String message = "";
        switch (id) {
            // サービスのbindに失敗
            case NOT_BIND:
                message = "サービスをbindできませんでした。au Marketアプリを確認してもう一度お試しください。";
                break;
            // au IDが確認できなかった場合
            case PLEASE_RESTART:
                message = "au IDが確認できませんでした。ボタンを押してアプリを終了し、アプリを再起動してください。";
                break;
            case -2:
                message = "KDDIのサーバーと通信できませんでした。しばらくお待ちください。";
                break;

            case -1:
                message = "通信に失敗しました。通信環境を確認してお試しください。";
                break;

            case -3:
                message = "KDDIのサーバーがメンテナンス中です。しばらくお待ちください。";
                break;

            case -4:
                message = "認証に失敗しました。au IDとパスワードを確認してください。";
                break;

            case -5:
                message = "現在au Marketアプリがアップデート中です。しばらくお待ちください。";
                break;

            case -7:
                message = "認証に失敗した回数が多すぎます、しばらくお待ちください。";
                break;

            case -8:
                message = "不明なエラーが発生しました、しばらくお待ちください。";
                break;

            case -9:
                message = "認証に失敗しました。au IDとパスワードを確認してください。";
                break;

            //au Market接続失敗
            case -98:
                message = "au Marketアプリに接続できませんでした。もう一度お試し下さい。";
                break;

            case -99:
                message = "不明なエラーが発生しました、端末の再起動などを試してください。";
                break;
            case 1:
                message = "au スマートパスの入会状態が確認できませんでした。";
                break;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("認証失敗");
        // Not cancelable, so the back key cannot dismiss it and OK is the only way out.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Ends the whole process rather than only this activity, so the app does not
                // continue after a failed check.
                System.exit(0);
            }
        });
        return builder.create();
    }
     /**
      * The same success handoff as the subscribed branch of the callback, used here when the
      * cached result is still valid.
      */
     private void returnTo() {
         SyronorContainer.syronorCallback.onSuccessDialog(AuspActivation.this);
    }

    /**
     * Name of the private preferences file that holds the cached result; the next two constants
     * are keys inside it.
     */
    private static final String KDDI_AUTH = "KDDI_AUTH";

        private static final String KDDI_AUTH_OK = "KDDI_AUTH_OK";

        private static final String KDDI_AUTH_EXPIRED = "KDDI_AUTH_EXPIRED";

        /**
         * True only if the flag was saved and the current time is still before the stored expiry.
         * With nothing saved, the defaults false and 0 make it false.
         */
        public static boolean checkKDDIPref(Context context) {
            final SharedPreferences prefs = context.getSharedPreferences(KDDI_AUTH, MODE_PRIVATE);
            boolean isAuth = prefs.getBoolean(KDDI_AUTH_OK, false);
            long expDate = prefs.getLong(KDDI_AUTH_EXPIRED, 0L);

            return isAuth && System.currentTimeMillis() < expDate;
        }

        public static void saveKDDIPref(Context context) {
            final SharedPreferences prefs = context.getSharedPreferences(KDDI_AUTH, MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            // The L suffix makes the product long: 30*24*60*60*1000 = 2,592,000,000 ms, which is
            // above Integer.MAX_VALUE (2,147,483,647) and would overflow in int arithmetic.
            long expDate = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000; //30日
            ed.putBoolean(KDDI_AUTH_OK, true);
            ed.putLong(KDDI_AUTH_EXPIRED, expDate);
            // commit writes synchronously, so the cache is stored before the success callback runs
            // in the subscribed branch.
            ed.commit();
        }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created first so it belongs to the UI thread's looper before any callback can post to
        // it.
        handler = new Handler();
        //認証キャッシュチェック
        if (!checkKDDIPref(getApplicationContext())) {
            // ALMLClientの生成・バインド
            mAlmlClient = new ALMLClient();
            // A result of 0 means the bind succeeded; any other value is logged and shown as the
            // NOT_BIND dialog.
            int result = mAlmlClient.bind(this);
            if (result == 0) {
                Log.v(TAG, "bind成功、コード＝" + result);
                mAlmlClient.clearCache(this);
                //認証中toast表示
                Toast.makeText(this, "認証を行います", Toast.LENGTH_LONG).show();
                // 端末認証
                mAlmlClient.authorizeLicense(getPackageName(), mAlmlCallback, SEED);

            } else {
                Log.e(TAG, "bind失敗、コード＝" + result);
                // This dialog's OK button exits the process, so the app cannot continue without
                // the service.
                showDialog(NOT_BIND);
            }
        } else {
            // Cache hit: no client is created or bound, and success is reported directly.
            returnTo();
        }
        super.onCreate(savedInstanceState);
    }
}
