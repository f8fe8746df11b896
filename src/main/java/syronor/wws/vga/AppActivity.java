/*
 * Passes AppMain.class to the GraphicsGLActivity constructor; everything else comes from that base
 * class.
 */
package syronor.wws.vga;

import com.norvano.graphicsgl.GraphicsGLActivity;

/**
 * アプリ本体のActivityクラス.
 * ※本クラスは変更しないでください。
 */
public class AppActivity extends GraphicsGLActivity {

    /**
     * コンストラクタ.
     */
    public AppActivity() {
        super(AppMain.class);
    }
}
