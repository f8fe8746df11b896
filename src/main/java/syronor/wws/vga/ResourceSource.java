/*
 * Records where a media asset comes from, either a raw resource ID or an asset name, with -1
 * meaning no ID, and opens it as a file descriptor.
 */
package syronor.wws.vga;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

final class ResourceSource
{
    /** 親クラス */
    final AppBase base;

    /** リソースＩＤ */
    int resourceId;

    /** アセット参照 */
    String assetName;


    /**
     * アセットを開く.
     */
    final AssetFileDescriptor openDescriptor()
    {
        AssetFileDescriptor rtvl = null;

        // The resource ID takes precedence over the asset name. If neither is set, or the asset
        // open throws IOException, the result is null.
        if( resourceId != -1 )
        {
            rtvl = base.getResources().openRawResourceFd( resourceId );
        }
        else if( assetName != null )
        {
            // 名前が定義あり
            try {
                rtvl = base.getResources().getAssets().openFd( assetName );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return rtvl;
    }


    /**
     * アセット名を設定し、リソースＩＤを無効化する.
     */
    void setAssetName( String name )
    {
        // Copies the name, so a null name throws here. Setting the ID to -1 makes openDescriptor
        // use the asset.
        assetName = new String(name);
        resourceId = -1;
    }


    ResourceSource( AppBase _parent )
    {
        base = _parent;
        resourceId = -1;
        assetName = null;
    }
}
