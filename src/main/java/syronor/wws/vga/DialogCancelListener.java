package syronor.wws.vga;

import android.content.DialogInterface;

final class DialogCancelListener implements
    DialogInterface.OnCancelListener
{
    final NameDialog dialog;


    DialogCancelListener( NameDialog _parent )
    {
        dialog = _parent;
    }


    @Override
    public final void onCancel(DialogInterface arg0)
    {
        // Back or outside-tap cancel. The text is kept, matching the Cancel button.
        dialog.base.resetKeys();

        dialog.base.inputActive = false;
    }
}
