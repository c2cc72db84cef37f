/*
 * Shows the rating prompt from the dialog_rating layout and reacts to its two buttons by updating
 * state kept through RateDialog's static methods. The constructor only stores settings, while
 * onCreate inflates the layout and attaches the listeners. onClick either records a reminder and
 * resets the prompt state, or opens this app's store page and turns the prompt off.
 */
package com.quasania.rating;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasania.locker.ApplicationEX;
import com.quasania.locker.R;

/**
 * Class that extends a Dialog and which is shown when the user is asked to rate the app
 */
public class RatingDialog extends Dialog implements View.OnClickListener {
    private ApplicationEX application;
    private boolean showCancel;
    private Context context;

    public RatingDialog(Context context, boolean showCancel, Application application) {
        super(context, R.style.ProcessCleanDialog);

        // Make background transparent
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.showCancel = showCancel;
        this.context = context;
        // The cast throws ClassCastException during construction if the given Application is not
        // an ApplicationEX.
        this.application = (ApplicationEX) application;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel sets the remind date and zeroes the remind count, so AppRater's
            // prompt-interval check counts its days from this click.
            case R.id.cancel_button:
                RateDialog.setRemindDate(getContext());
                RateDialog.resetPromptState(getContext());
                RateDialog.setRemindCount(getContext(), 0);
                dismiss();
                break;
            case R.id.ok_button:
                // Open app rating in Google Play
                String appPackageName = getContext().getPackageName();
                // The link uses this app's own package name, and FLAG_ACTIVITY_NEW_TASK lets
                // startActivity work even from a context that is not an Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, PlayStoreLinks.playStoreUri(appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

                // Do not show the dialog again
                RateDialog.setShowAgain(getContext(), false);
                dismiss();
                break;
            default:
                break;
        } /* switch */
    } /* onClick() */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);

        // Attach listeners to the cancel button
        if (showCancel) {
            findViewById(R.id.cancel_button).setOnClickListener(this);
        } else {
            // A hidden cancel button gets no listener, which leaves OK as the only way out,
            // because AppRater makes the dialog non-cancelable.
            findViewById(R.id.cancel_button).setVisibility(View.GONE);
        }

        findViewById(R.id.ok_button).setOnClickListener(this);
    } /* onCreate() */
} /* RatingDialog() */
