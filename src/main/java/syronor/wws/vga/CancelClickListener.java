package syronor.wws.vga;

import android.content.DialogInterface;

final class CancelClickListener implements
    DialogInterface.OnClickListener
{
    final NameDialog dialog;


    CancelClickListener( NameDialog _parent )
    {
        dialog = _parent;
    }


    @Override
    public final void onClick(DialogInterface dialog2, int which)
    {
        // Same close sequence as OK and back-cancel, but the text is left untouched.
        dialog.base.resetKeys();

        dialog.base.inputActive = false;
    }

}
