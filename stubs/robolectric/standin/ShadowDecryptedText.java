package standin;

import com.norvano.touhei.DecryptedText;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library mttool: it decodes nothing and answers false, so
 * DecryptedText hands back the raw bytes.
 */
@Implements(DecryptedText.class)
public class ShadowDecryptedText {

    @Implementation
    protected static boolean decrypted(int key, ByteBuffer buffer) {
        return false;
    }
}
