/*
 * Shows a text-input dialog built from AppBase's title, button labels and current inputText, and
 * runs as a Runnable. Its OK, Cancel and back-cancel listeners each call resetKeys and clear
 * inputActive; only OK writes the field's text back.
 */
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
        // A new field is created on each show, prefilled with the current text.
        base.inputBox = new EditText( base.context );
        base.inputBox.setText( base.inputText );

        // The field is stored on base so that OkClickListener can read its text after the dialog
        // closes.
        new AlertDialog.Builder( base.context )
            .setTitle( base.inputTitle )
            .setView( base.inputBox )
            .setPositiveButton( base.inputOkLabel, new OkClickListener(this) )
            .setNegativeButton( base.inputCancelLabel, new CancelClickListener(this) )
            .setOnCancelListener( new DialogCancelListener(this) )
        .show();
    }
}
