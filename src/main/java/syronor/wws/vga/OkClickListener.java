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

        String t = dialog.base.inputField.getText().toString();

        // Empty text is accepted only when subtitleFlag is set. Otherwise the title is unchanged.
        if( t != null && ( t.length() > 0 || dialog.base.subtitleFlag ) )
        {
            //********************
            // 変更された場合は収まる文字数に切り詰める
            if( t.length() > 0 && t.compareTo(dialog.base.title) != 0 )
            {
                // Changed text is cut to the character count that fits for subtitleIndex.
                // Unchanged or empty text is stored as is.
                t = t.substring( 0,
                        dialog.base.graphics2.fittingCharCount( t,
                        dialog.base.subtitleIndex ) );

                dialog.base.title = t;
            }
            else
            {
                dialog.base.title = t;
            }
        }

        // Every exit path resets input before notifying closure.
        dialog.base.resetInput();

        dialog.base.onDialogClosed();
    }
}
