/*
 * Dialog button handler that restarts play by calling startNewGame on the activity it was built
 * with, whichever button was pressed.
 */
package app.cards;

import android.content.DialogInterface;

import com.andreyf.pasians.MainActivity;

public final class NewGameListener implements DialogInterface.OnClickListener {
    /**
     * Activity whose game is restarted on each click.
     */
    public final MainActivity activity;

    public NewGameListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int ignored = MainActivity.initMarker;
        NullChecks.checkParameter(this.activity, "this$0");
        this.activity.startNewGame();
    }
}
