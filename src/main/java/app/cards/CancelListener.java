/*
 * Dialog button handler that cancels the dialog it was clicked in, and does nothing when no dialog
 * is passed.
 */
package app.cards;

import android.content.DialogInterface;

import com.andreyf.pasians.MainActivity;

public final class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int ignored = MainActivity.initMarker;
        if (dialogInterface != null) {
            dialogInterface.cancel();
        }
    }
}
