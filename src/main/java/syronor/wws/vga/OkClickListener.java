package syronor.wws.vga;

import android.content.DialogInterface;

final class OkClickListener implements
    DialogInterface.OnClickListener
{
    final NameDialog dialog;


    OkClickListener( NameDialog _parent )
    {
        dialog = _parent;
    }


    @Override
    public final void onClick(DialogInterface dialog2, int which)
    {
        //********************
        // テキスト取得

        String t = dialog.base.inputBox.getText().toString();

        // Empty text is accepted only when inputAllowEmpty is set. Otherwise the text is unchanged.
        if( t != null && ( t.length() > 0 || dialog.base.inputAllowEmpty ) )
        {
            //********************
            // 変更された場合は収まる文字数に切り詰める
            if( t.length() > 0 && t.compareTo(dialog.base.inputText) != 0 )
            {
                // Changed text is cut to the character count that fits inputMaxWidth.
                // Unchanged or empty text is stored as is.
                t = t.substring( 0,
                        dialog.base.mainGraphics.fittingCharCount( t,
                        dialog.base.inputMaxWidth ) );

                dialog.base.inputText = t;
            }
            else
            {
                dialog.base.inputText = t;
            }
        }

        // Every exit path resets input before notifying closure.
        dialog.base.resetKeys();

        dialog.base.inputActive = false;
    }
}
