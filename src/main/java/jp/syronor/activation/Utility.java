/*
 * Static helpers for an activation flow. They read the mobile and Wi-Fi connection states, the SIM
 * state, and the device and subscriber IDs, hash the app's own signing certificate, take a CRC of
 * its installed package file, test for an installed package and the debuggable flag, and format
 * timestamps. Each method takes a Context and queries a system service or the PackageManager on
 * its own; most catch their exceptions and return a default such as false, "", 0, null or UNKNOWN.
 * checkSignature builds on getSignature, checkCRCSelf builds on getCRCValue, and getData posts to
 * a URL and returns the response body as one string.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.CRC32;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * アクティベーション処理用のユーティリティクラス.
 */
public final class Utility {
    /**
     * Used only by getData's log lines; the other methods log under their own tags.
     */
    private static final String TAG = "SyronorActivation.Utility";

    /** 署名のSHA-256ハッシュの期待値 */
    public static final byte[] syronorSignature =
    {
        (byte)0x17, (byte)0x52, (byte)0xe0, (byte)0x36,
        (byte)0x8b, (byte)0xb8, (byte)0xd8, (byte)0x0f,
        (byte)0x27, (byte)0x09, (byte)0x01, (byte)0x10,
        (byte)0xab, (byte)0x66, (byte)0xd7, (byte)0x7b,
        (byte)0x85, (byte)0x6f, (byte)0xb1, (byte)0x83,
        (byte)0xd1, (byte)0xa7, (byte)0xfc, (byte)0xaa,
        (byte)0x9c, (byte)0x7e, (byte)0x25, (byte)0xb7,
        (byte)0xb0, (byte)0x08, (byte)0xe6, (byte)0x2d,
    };

    /**
     * バイト配列をString化する.
     * @param hex 配列
     * @return デバッグ用にわかりやすくしたバイト一文字表示文字列
     */
    public static String byteToString(final byte[] hex) {
        StringBuffer ret = new StringBuffer();

        // Each byte is written as its signed decimal value followed by a comma, including after
        // the last one; for example {1, -1} becomes "1,-1,", and an empty array gives "". A null
        // array throws at this loop.
        for(byte data : hex){
            ret.append(Byte.toString(data) + ",");
        }
        return ret.toString();
    }

    /**
     * ３Ｇ接続.
     * @param activity コンテキスト
     * @return 接続可
     */
    public static final boolean check3G (final Context activity) {
        boolean ret = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State state = State.DISCONNECTED;

            // getNetworkInfo returns null when the device has no mobile network, and then the
            // state stays DISCONNECTED. Only CONNECTED counts as true, so CONNECTING or SUSPENDED
            // give false; any exception, such as a missing service, is printed and also gives
            // false.
            state = (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) ? connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : state;

            if (state == State.CONNECTED) {
                ret = true;
            } else{
                ret = false;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * CRCチェック 自分用.
     * @param activity アプリ本体
     * @return 所定のCRC値 0ならエラー
     */
    public static final long checkCRCSelf (final Activity activity) {
        long retCRC = 0;
        try {
            // The CRC covers the installed package file at sourceDir. Only IOException is caught
            // here and leaves 0; other exceptions reach the caller.
            retCRC = getCRCValue(new File(activity.getApplicationContext().getApplicationInfo().sourceDir));
        } catch (IOException e) {
            Log.e("checkCRCself", "CRCのチェックの際IOExceptionが発生しました");
            e.printStackTrace();
        }
        return retCRC;
    }

    /**
     * シグネチャ比較.
     * @param context シグネチャを取得するコンテキスト
     * @return 期待値と同じシグネチャか
     */
    public static boolean checkSignature(final Context context) {
        // getSignature returns null when the package lookup or SHA-256 fails, and
        // Arrays.equals(null, syronorSignature) is false, so a failed lookup counts as a mismatch.
        byte[] signature = getSignature(context);

        // 配列同士を比較
        return Arrays.equals(signature, syronorSignature);
    }

    /**
     * エンコードなし版.
     */
    public static String decode(final String data) {
        // Returns the same string unchanged, so encode and decode are both identity and round-trip
        // trivially.
        return data;
    }

    /**
     * エンコードなし版.
     */
    public static String encode(final String data) {
        return data;
    }

    /**
     * モバイル回線のコネクションステートを返す.
     * @param activity コンテキスト
     * @return コネクションステートを文字列で返す
     */
    public static final String get3G (final Context activity) {
        String ret = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State state = State.DISCONNECTED;

            state = (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) ? connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : state;
            // Gives the enum constant's name, for example "CONNECTED", or "DISCONNECTED" when
            // there is no mobile network info; any exception gives "UNKNOWN".
            ret = state.name();
        }catch(Exception e) {
            e.printStackTrace();
            ret = State.UNKNOWN.name();
        }
        return ret;
    }

    /**
     * CRC値取得.
     * @param myFile 調べるファイル
     * @return CRC値
     */
    private static final long getCRCValue(final File myFile) throws IOException {
        CRC32 myCrc = new CRC32();
        BufferedInputStream bufin = new BufferedInputStream(new FileInputStream(myFile));
        int b;
        // read() yields 0–255 per byte or -1 at end of file, and CRC32.update(int) uses the low 8
        // bits. The result is an unsigned 32-bit value held in a long.
        while((b = bufin.read()) != -1){
            myCrc.update(b);
        }
        bufin.close();
        return myCrc.getValue();
    }

    /**
     * 指定URLのデータを取得する.
     * @param urlStr 取得したい文字列を含むURL
     * @return HTML文字列(テキストファイルもてきとーにいける)
     */
    private static final String getData(final String urlStr) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params_i = httpClient.getParams();  // タイムアウト設定
        // Both the connect and socket timeouts are 10 * 1000 ms, that is 10 seconds.
        HttpConnectionParams.setConnectionTimeout(params_i, 10 * 1000);  // 接続のタイムアウト
        HttpConnectionParams.setSoTimeout(params_i, 10 * 1000);  // データ取得のタイムアウト

        String proxyHost = Proxy.getDefaultHost();  // プロキシ設定
        // Proxy.getDefaultHost returns null when no system proxy is set; otherwise the request is
        // routed through that host and port.
        if (proxyHost != null) {
            int proxyPort = Proxy.getDefaultPort();
            HttpHost httpHost = new HttpHost(proxyHost, proxyPort);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        }

        HttpEntity entity;
        InputStream is = null;
        String body = "";
        try { // 接続・取得
            // The request is a POST with no body.
            HttpResponse response = httpClient.execute(new HttpPost(urlStr));

            StatusLine statusLine = response.getStatusLine();  // 取得成功？
            // A status of 400 or above returns "" rather than null, while an I/O or other failure
            // returns null. Callers therefore see three outcomes: the content, "" or null.
            if (statusLine.getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
                return body;
            }

            entity = response.getEntity();  // レスポンスデータを取る
            is = entity.getContent();
            InputStreamReader iReader = new InputStreamReader(is);  // 文字列に変換
            BufferedReader bReader = new BufferedReader(iReader);
            StringBuilder sb = new StringBuilder();
            String line = "";
            // readLine strips line terminators and lines are appended with nothing between them,
            // so a body of "a\nb" comes back as "ab".
            while ((line = bReader.readLine()) != null) {
                sb.append(line);
            }
            body = sb.toString();
            is.close();

        } catch (IOException e) {
            Log.d(TAG, "IOException occured in getData.");
            body = null;
        } catch (Exception e) {
            Log.d(TAG, "FatalException occured in getData.");
            body = null;
        }

        return body;
    }
    /**
     * IMEIの取得.
     * @param activity コンテキスト
     * @return IMEI
     */
    public static final String getIMEI (final Context activity) {
        // A null device ID or any exception yields "", so this never returns null.
        String IMEINum = "";
        try {
            TelephonyManager tel = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
            IMEINum = tel.getDeviceId();
            if (IMEINum == null) {
                IMEINum = "";
            }
        }catch (Exception e) {}
        return IMEINum;
    }

    /**
     * IMSIの取得.
     * @param activity コンテキスト
     * @return IMSI
     */
    public static final String getIMSI (final Context activity) {
        TelephonyManager tel = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        // This call sits outside the try, so an exception from the service lookup or
        // getSubscriberId reaches the caller, and the value may be null.
        String IMSINum = tel.getSubscriberId();

        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            // When the app's meta-data has "debugSIM", Long.decode accepts decimal, 0x hex or
            // leading-0 octal, and a positive value replaces the IMSI with its decimal text; for
            // example "0x10" gives "16". A missing meta-data bundle throws NullPointerException,
            // which the RuntimeException branch logs. A bad number is caught silently by the
            // earlier NumberFormatException branch. In both cases the real IMSI is kept.
            String debugSIMStr = ai.metaData.getString("debugSIM");
            long debugSIM = (debugSIMStr != null) ? Long.decode(debugSIMStr) : 0;
            if (debugSIM > 0) {
                IMSINum = String.valueOf(debugSIM);
            }
        } catch (NumberFormatException e) {
        } catch (NameNotFoundException e) {
        } catch (RuntimeException e) {
            Log.d("getIMSI", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return IMSINum;
    }


    /**
     * シグネチャを取得する.
     * @param context コンテキスト
     * @return キーハッシュ
     */
    public static byte[] getSignature(final Context context) {
        PackageInfo packageInfo = null;
        String sigStr           = null;
        byte[] sigHashBytes     = null;

        try {
            // パッケージ情報を取得
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;
            // 複数ある場合は一番目のもの
            if (signatures.length > 0) {
                // Only the first signature is used. toCharsString gives the certificate as hex
                // text, so the hash is over that string's bytes in the platform default charset,
                // not over the raw certificate bytes; an empty array hashes "".
                sigStr = signatures[0].toCharsString();
            }else{
                sigStr = "";
            }

            // ハッシュに変換
            MessageDigest sha;
            sha = MessageDigest.getInstance("SHA-256");
            // SHA-256 yields 32 bytes, the same length as syronorSignature. If an exception is
            // caught, sigHashBytes stays null.
            sigHashBytes = sha.digest(sigStr.getBytes());

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sigHashBytes;
    }

    /**
     * SIMカードの状態を取得する.
     * @param activity コンテキスト
     * @return SIMカードの状態
     */
    public static final int getSimState (final Context activity) {
        int SIMState = 0;
        try {
            TelephonyManager tel = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimState returns one of the TelephonyManager SIM_STATE_* constants; on an
            // exception this method returns 0, which equals SIM_STATE_UNKNOWN.
            SIMState = tel.getSimState();
        }catch (Exception e) {}
        return SIMState;
    }

    /**
     * Wi-Fiのコネクションステートを返す.
     * @param activity コンテキスト
     * @return コネクションステートを文字列で返す
     */
    public static final String getWifi (final Context activity) {
        String ret = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State state = State.DISCONNECTED;
            // Same lookup as get3G but for TYPE_WIFI: null info gives "DISCONNECTED" and an
            // exception gives "UNKNOWN".
            state = (connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) ? connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : state;
            ret = state.name();
        }catch(Exception e) {
            e.printStackTrace();
            ret = State.UNKNOWN.name();
        }
        return ret;
    }

    /**
     * root権限所持者か否か.
     * @param activity コンテキスト
     * @return root権限があるかどうか
     */
    public static boolean hasSuperUser(final Context activity) {
        boolean ret = false;
        try {
            // Returns true only if the named package is installed; flag 0 requests no extra
            // application data.
            activity.getPackageManager().getApplicationInfo("com.noshufou.android.su", 0);
            ret = true;
        }catch(NameNotFoundException e){
            ret=false;
        }
        return ret;
    }

    /**
     * ハッシュコード.
     * @param hash ハッシュ値
     * @return int
     */
    public static int hashcode(final int hash) {
        // Hashes the decimal text of the int; for example 12 gives "12".hashCode() = 49*31 + 50 =
        // 1569.
        return String.valueOf(hash).hashCode();
    }

    /**
     * デバッグビルド判定.
     *
     * @param context コンテキスト
     * @return DEBUGがtrueのときtrue
     */
    public static boolean isDebug(final Context context) {
        boolean ret = false;

        // A null context gives false; otherwise the result is true when the FLAG_DEBUGGABLE bit is
        // set in the app's flags.
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
            } catch (NameNotFoundException e) {
                return ret;
            }

            // デバッグ状態の場合
            if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 時間の変換.
     * @param activity コンテキスト
     * @param timeStamp タイムスタンプ
     * @return 日時文字列
     */
    public static final String timeToString (final Context activity, final long timeStamp) {
        String ret = "";

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);

            DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(activity);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            dateFormat.setCalendar(calendar);
            // The date part uses the device's long date format for the current locale, and the
            // time part is fixed 24-hour HH:mm:ss, joined by a space; format(long) goes through
            // DateFormat.format(Object), which treats a Number as epoch milliseconds. Any
            // exception leaves "".
            ret = new StringBuilder(String.valueOf(dateFormat.format(timeStamp))).append(" ")
                    .append(simpleDateFormat.format(timeStamp)).toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
