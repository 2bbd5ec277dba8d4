/*
 * Builds and shows styled AlertDialogs from inflated layouts on the Context given at construction:
 * message dialogs with up to three buttons, an app-update prompt, a progress spinner and a
 * no-connection prompt with retry. Each message dialog is created fresh per call and closes itself
 * from its button handlers, so nothing tracks it. The progress and no-connection dialogs are kept
 * in fields instead, so that later calls to hideProgressDialog, noInternetDialogDismiss or
 * isShowingNoInternetDialog reach the instance an earlier show call created. Android views are
 * touched throughout, so calls belong on the main thread.
 */
package com.zalvonia.amarrechargebot.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargebot.BaseActivity;
import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.fragments.BaseFragment;

public class PremiumDialog {

    /**
     * Used to inflate every layout and to build every AlertDialog; a dialog window needs a context
     * that can host it, so an Activity context is expected here rather than the application
     * context.
     */
    private final Context context;

    /**
     * The single tracked progress dialog and no-connection dialog; each is set when shown and
     * reset to null only by its dismiss method, and only while it is still showing.
     */
    private AlertDialog progressDialog, noInternetDialog;

    public PremiumDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows a non-cancelable dialog with the app logo, the given title and message, and up to two
     * buttons; a button appears only when its text is non-null and non-empty. A click runs the
     * matching action first and then dismisses, so the action runs while the dialog is still on
     * screen; a null action just closes it.
     */
    public void dialogLogoutAndExit(
            @Nullable String title,
            @Nullable String message,
            @Nullable String positiveBtnTxt,
            @Nullable View.OnClickListener positiveAction,
            @Nullable String negativeBtnTxt,
            @Nullable View.OnClickListener negativeAction
    ) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_premium, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnPositive = view.findViewById(R.id.btnPositive);
        Button btnNegative = view.findViewById(R.id.btnNegative);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();


        // Null text is shown as an empty string rather than passed through.
        tvTitle.setText(title != null ? title : "");
        tvMessage.setText(message != null ? message : "");
        ivIcon.setImageResource(R.drawable.logo);

        // Positive button
        if (positiveBtnTxt != null && !positiveBtnTxt.isEmpty()) {
            btnPositive.setText(positiveBtnTxt);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(v -> {
                if (positiveAction != null) positiveAction.onClick(v);
                dialog.dismiss();
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        // Negative button
        if (negativeBtnTxt != null && !negativeBtnTxt.isEmpty()) {
            btnNegative.setText(negativeBtnTxt);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(v -> {
                if (negativeAction != null) negativeAction.onClick(v);
                dialog.dismiss();
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Built exactly like dialogLogoutAndExit with the same button rules; the two bodies are
     * separate copies, so a change to one is not picked up by the other.
     */
    public void dialogAppReset(
            @Nullable String title,
            @Nullable String message,
            @Nullable String positiveBtnTxt,
            @Nullable View.OnClickListener positiveAction,
            @Nullable String negativeBtnTxt,
            @Nullable View.OnClickListener negativeAction
    ) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_premium, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnPositive = view.findViewById(R.id.btnPositive);
        Button btnNegative = view.findViewById(R.id.btnNegative);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();


        tvTitle.setText(title != null ? title : "");
        tvMessage.setText(message != null ? message : "");
        ivIcon.setImageResource(R.drawable.logo);

        // Positive button
        if (positiveBtnTxt != null && !positiveBtnTxt.isEmpty()) {
            btnPositive.setText(positiveBtnTxt);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(v -> {
                if (positiveAction != null) positiveAction.onClick(v);
                dialog.dismiss();
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        // Negative button
        if (negativeBtnTxt != null && !negativeBtnTxt.isEmpty()) {
            btnNegative.setText(negativeBtnTxt);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(v -> {
                if (negativeAction != null) negativeAction.onClick(v);
                dialog.dismiss();
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        dialog.show();
    }

    public interface UpdateDialogListener {
        void onUpdateClick();
        void onLaterClick();
    }
    /**
     * Shows an update prompt whose body is assembled from the version fields and changelog.
     * isForceUpdate controls both back-press cancelling and the Later button: 0 gives a cancelable
     * dialog with Later, 1 gives a non-cancelable one without Later, and any other value, such as
     * 2, gives a non-cancelable dialog that still shows Later. Both buttons dismiss before calling
     * the listener, and a null listener just closes the dialog.
     */
    public void showUpdateDialog(
            String title,
            String changelog,
            int isForceUpdate,
            int sdkVersion,
            String downloadSize,
            int versionCode,
            String versionName,
            UpdateDialogListener listener
    ) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_update, null);

        TextView tvTitle = view.findViewById(R.id.update_title);
        TextView tvMessage = view.findViewById(R.id.update_message);
        MaterialButton btnUpdate = view.findViewById(R.id.btnPositive);
        MaterialButton btnLater = view.findViewById(R.id.btnNegative);

        // For example, versionName "2.1", versionCode 21, downloadSize "8 MB" and sdkVersion 24
        // give "New Version : 2.1 (Build 21)", "Download Size : 8 MB" and "SDK Version : 24", then
        // a blank line and the changelog; a null changelog or downloadSize appears as the text
        // null because string concatenation does not skip it.
        String message = "A new version of this app is available!\n\n" +
                "New Version     : " + versionName + " (Build " + versionCode + ")\n" +
                "Download Size : " + downloadSize + "\nSDK Version     : " + sdkVersion + "\n\n" + changelog +
                "\n\nPlease update to enjoy the latest features and improvements.";

        // Unlike the other dialogs, a null title is not replaced with an empty string here.
        tvTitle.setText(title);
        tvMessage.setText(message);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(isForceUpdate == 0)
                .create();


        btnUpdate.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onUpdateClick();
        });

        if (isForceUpdate == 1) {
            btnLater.setVisibility(View.GONE);
        } else {
            btnLater.setVisibility(View.VISIBLE);
            btnLater.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.onLaterClick();
            });
        }

        dialog.show();
    }

    /**
     * Dismisses any progress dialog still showing before creating the new one, so at most one
     * tracked progress dialog is on screen. When cancelable is true the user can close it with
     * back; the field keeps pointing to it afterwards until the next show or hide call.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        hideProgressDialog();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_premium, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        progressDialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(cancelable)
                .create();
        progressDialog.show();

        // Center dialog and transparent background
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * General dialog with an optional icon and up to three buttons (positive, neutral and
     * negative), each shown only for non-null, non-empty text and each running its action before
     * dismissing. A null iconDrawable hides the whole icon card rather than leaving an empty
     * frame. The dialog cannot be cancelled and no reference to it is kept, so a visible button is
     * the only way to close it.
     */
    public void showDialog(
            @Nullable String title,
            @Nullable String message,
            @Nullable Drawable iconDrawable,
            @Nullable String positiveBtnTxt,
            @Nullable View.OnClickListener positiveAction,
            @Nullable String neutralBtnTxt,
            @Nullable View.OnClickListener neutralAction,
            @Nullable String negativeBtnTxt,
            @Nullable View.OnClickListener negativeAction
    ) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_premium, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnPositive = view.findViewById(R.id.btnPositive);
        Button btnNeutral = view.findViewById(R.id.btnNeutral);
        Button btnNegative = view.findViewById(R.id.btnNegative);
        // Icon container, hidden when no icon is given
        CardView iconCardParent = view.findViewById(R.id.iconCard);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();


        tvTitle.setText(title != null ? title : "");
        tvMessage.setText(message != null ? message : "");
        if (iconDrawable != null) {
            ivIcon.setImageDrawable(iconDrawable);
            iconCardParent.setVisibility(View.VISIBLE);
        } else {
            iconCardParent.setVisibility(View.GONE);
        }

        // Positive button
        if (positiveBtnTxt != null && !positiveBtnTxt.isEmpty()) {
            btnPositive.setText(positiveBtnTxt);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(v -> {
                if (positiveAction != null) positiveAction.onClick(v);
                dialog.dismiss();
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        // Neutral button
        if (neutralBtnTxt != null && !neutralBtnTxt.isEmpty()) {
            btnNeutral.setText(neutralBtnTxt);
            btnNeutral.setVisibility(View.VISIBLE);
            btnNeutral.setOnClickListener(v -> {
                if (neutralAction != null) neutralAction.onClick(v);
                dialog.dismiss();
            });
        } else {
            btnNeutral.setVisibility(View.GONE);
        }

        // Negative button
        if (negativeBtnTxt != null && !negativeBtnTxt.isEmpty()) {
            btnNegative.setText(negativeBtnTxt);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(v -> {
                if (negativeAction != null) negativeAction.onClick(v);
                dialog.dismiss();
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Does nothing when no tracked dialog is showing, which lets showProgressDialog call it
     * unconditionally before building a new one.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows at most one no-connection dialog: a call while one is showing returns without changing
     * it, even if the texts differ. The retry card never dismisses the dialog itself; closing it
     * is left to positiveAction or a call to noInternetDialogDismiss.
     */
    public void showNoInternetDialog(
            @Nullable String title,
            @Nullable String message,
            @Nullable String retryMessage,
            @Nullable String positiveBtnTxt,
            @Nullable View.OnClickListener positiveAction,
            @Nullable String negativeBtnTxt,
            @Nullable View.OnClickListener negativeAction) {

        if (noInternetDialog != null && noInternetDialog.isShowing()) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_no_internet, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        MaterialCardView btnActionRetry = view.findViewById(R.id.btnActionRetry);
        TextView tvRetryText = view.findViewById(R.id.tvRetryText);
        MaterialCardView btnActionClose = view.findViewById(R.id.btnActionClose);
        TextView tvCloseText = view.findViewById(R.id.tvCloseText);

        tvTitle.setText(title != null ? title : "");
        tvMessage.setText(message != null ? message : "");
        ivIcon.setImageResource(R.drawable.logo);

        noInternetDialog = new AlertDialog.Builder(context, R.style.PremiumDialog).setView(view).setCancelable(false).create();

        // Positive button
        if (positiveBtnTxt != null && !positiveBtnTxt.isEmpty()) {
            tvRetryText.setText(positiveBtnTxt);
            btnActionRetry.setVisibility(View.VISIBLE);
            btnActionRetry.setOnClickListener(v -> {
                // With no retry action, tapping the card does nothing, not even a connection
                // recheck.
                if (positiveAction == null) return;
                // A connection reported by either static check counts. When neither reports one,
                // the message is replaced with retryMessage and the dialog stays open for another
                // try.
                boolean hasInternet = BaseActivity.isDeviceInternetAvailable() || BaseFragment.isDeviceInternetAvailable();
                if (hasInternet) {
                    positiveAction.onClick(v);
                } else {
                    tvMessage.setText(retryMessage);
                }
            });
        } else {
            btnActionRetry.setVisibility(View.GONE);
        }

        // Negative button
        if (negativeBtnTxt != null && !negativeBtnTxt.isEmpty()) {
            tvCloseText.setText(negativeBtnTxt);
            btnActionClose.setVisibility(View.VISIBLE);
            // The dialog is dismissed only when a negative action is given. With none, the button
            // does nothing. The action may have dismissed it already.
            btnActionClose.setOnClickListener(v -> {
                if (negativeAction != null) {
                    negativeAction.onClick(v);
                    noInternetDialogDismiss();
                }
            });
        } else {
            btnActionClose.setVisibility(View.GONE);
        }

        noInternetDialog.show();
    }

    /**
     * Dismisses and forgets the tracked no-connection dialog and does nothing when none is
     * showing; this frees showNoInternetDialog to build a new one on its next call.
     */
    public void noInternetDialogDismiss() {
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
            noInternetDialog = null;
        }
    }

    /**
     * True only while the tracked dialog is on screen; showNoInternetDialog uses the same test to
     * avoid stacking a second dialog.
     */
    public boolean isShowingNoInternetDialog() {
        return noInternetDialog != null && noInternetDialog.isShowing();
    }
}
