package syronor.wws.vga;

import android.app.AlertDialog;
import android.widget.EditText;

final class NameDialog implements
    Runnable
{
    final AppBase base;


    NameDialog( AppBase _parent )
    {
        base = _parent;
    }


    /**
     * テキスト入力ダイアログを表示する.
     */
    @Override
    public final void run()
    {
        // A new field is created on each show, prefilled with the current title.
        base.inputField = new EditText( base.context2 );
        base.inputField.setText( base.title );

        new AlertDialog.Builder( base.context2 )
            .setTitle( base.dialogTitle )
            .setView( base.inputField )
            .setPositiveButton( base.positiveButtonLabel, new OkClickListener(this) )
            .setNegativeButton( base.negativeButtonLabel, new CancelClickListener(this) )
            .setOnCancelListener( new DialogCancelListener(this) )
        .show();
    }
}
