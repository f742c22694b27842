/*
 * Stand-in, written for this app, for the rate-this-app dialog library: it asks the user to rate
 * the app. "Rate" records the rating (kept across starts) and opens the app's store page; "Later"
 * closes the dialog.
 */
package company.librate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateDialog {
    private static final String RATED = "rated";
    private Context context;
    private SharedPreferences preferences;

    /** The mail address and the flag are the library's own options; this stand-in uses neither. */
    public RateDialog(Context context, String mail, boolean flag) {
        this.context = context;
        preferences = context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    public boolean isRate() {
        return preferences.getBoolean(RATED, false);
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage("Do you like this app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(RATED, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
