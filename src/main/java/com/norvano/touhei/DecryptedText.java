/*
 * Reads a raw resource fully and hands a copy in a direct, native-order buffer to the native
 * routine from mttool. When that routine reports success, the buffer's contents are returned.
 */
package com.norvano.touhei;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DecryptedText {

	static {
		System.loadLibrary("mttool");
    }
	
    private static native boolean decrypted(int key, ByteBuffer buf); 
    
    private DecryptedText(){}
    
    /**
     * リソースの暗号化されたテキストファイルを読み込み復号処理を行う。
     * @param res リソースクラス
     * @param resId リソースID
     * @return 復号化された内容(失敗はnull)
     */
    public static byte[] loadDecrypted(Resources res, int resId) {
		byte[] byteArray = null;
		try {
		    InputStream fin = res.openRawResource(resId);
		    int length = fin.available();
		    
	        byteArray = new byte[length];
		    fin.read(byteArray, 0, length);
		    fin.close();
		    
		    // The native call takes a direct buffer, so the heap bytes are copied in, and the
		    // result is read back from this same buffer.
		    ByteBuffer buff = ByteBuffer.allocateDirect(length);
		    buff = buff.order(ByteOrder.nativeOrder());
		    
		    buff.put(byteArray, 0, length);
		    
		    // On false the raw resource bytes are returned; only an IOException yields null.
		    if(decrypted(0x1143CC3, buff)) {
		        byte[] tmp = new byte[length];
		        // put left the position at length, so rewind before reading back.
		        buff.position(0);
		        buff.get(tmp);
		        byteArray = tmp;
		    }
			
		} catch(IOException e) {
			byteArray=null;
			e.printStackTrace();
		}
		return byteArray;
	}
	
}
