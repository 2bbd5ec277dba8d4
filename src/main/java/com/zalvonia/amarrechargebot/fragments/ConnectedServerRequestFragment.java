/*
 * Drives a three-step progress screen for a server connection request: step 1 is sending, step 2
 * is waiting for approval and step 3 is the outcome. onCreateView binds the views, reads the JSON
 * and text arguments, paints the sent state, and then observes the shared automation device data
 * in AppState. Each non-null value is mapped from its request status to one VerificationState and
 * painted by showState. Every show method repaints the steps, connector lines, labels and status
 * card, so states can follow each other in any order. A successful result stores the connected
 * flag in SharedPrefManager and offers a dialog that opens MainActivity and finishes the current
 * activity.
 */
package com.zalvonia.amarrechargebot.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.activity.MainActivity;
import com.zalvonia.amarrechargebot.enum_files.VerificationState;
import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.PremiumDialog;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.model.AutomationDeviceModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedServerRequestFragment extends BaseFragment {

    private Context context;
    private SharedPrefManager sharedPrefManager;
    private JSONObject superAdminUserData, connectionData;
    private String token, message;
    /**
     * Built once per view creation and reused, so each success emission shows its dialog through
     * the same instance.
     */
    private PremiumDialog dialog;

    // Views
    private MaterialToolbar materialToolbar;
    private TextView tvTitle, tvSubtitle, tvStatusTitle, tvStatusMessage, tvBottomMessage, label1, label2, label3;
    private MaterialCardView step1, step2, step3, statusCard, cardBackToConnectServer;
    private TextView step1Number, step2Number, step3Number;
    private ImageView step1Check, step2Check, statusIcon, step3Success, step3Declined;
    private CircularProgressIndicator statusProgress;
    /**
     * The two connector lines between the steps. The Active views are toggled as steps finish,
     * while the Background views are only set visible by the sent state.
     */
    private View line1Background, line2Background, line1Active, line2Active;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connected_server_request, container, false);
        context = requireContext();
        sharedPrefManager = SharedPrefManager.getInstance(context);
        dialog = new PremiumDialog(context);
        // Views must be bound before the first showState call below, since every show method
        // writes to them.
        initView(view);
        getBundleData();
        // Sent is painted first as the default and stays until the observer below delivers a
        // status.
        showState(VerificationState.ACTION_SENT);
        // Registered last because LiveData hands an already-set value to a new observer once the
        // view is started, which replaces the sent state at once.
        loadAutomationDeviceData();
        return view;
    }


    /**
     * Reads the navigation arguments; with no bundle all four fields stay null. Missing keys fall
     * back to an empty string, so the isEmpty checks skip parsing rather than passing JSONObject
     * an empty input.
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            token = bundle.getString("token", "");
            message = bundle.getString("message", "");

            String adminJson = bundle.getString("adminUserData", "");
            String connectJson = bundle.getString("connectionData", "");

            // Both parses share one try block. A malformed admin string throws before the
            // connection string is read, which leaves both fields null; a malformed connection
            // string leaves only that field null.
            try {
                if (!adminJson.isEmpty()) {
                    superAdminUserData = new JSONObject(adminJson);
                }
                if (!connectJson.isEmpty()) {
                    connectionData = new JSONObject(connectJson);
                }
            } catch (JSONException e) {
                // The failure is only printed, and the screen continues with whatever was parsed.
                e.printStackTrace();
            }


        }
    }


    private void initView(View view) {
        materialToolbar = view.findViewById(R.id.materialToolbar);
        // Navigation goes through the back dispatcher, so any registered back callbacks run just
        // as they would for a system back press.
        materialToolbar.setNavigationOnClickListener(v -> {
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
        });

        tvTitle = view.findViewById(R.id.tvTitle);
        tvSubtitle = view.findViewById(R.id.tvSubtitle);

        step1 = view.findViewById(R.id.step1);
        step2 = view.findViewById(R.id.step2);
        step3 = view.findViewById(R.id.step3);

        step1Number = view.findViewById(R.id.step1Number);
        step2Number = view.findViewById(R.id.step2Number);
        step3Number = view.findViewById(R.id.step3Number);

        step1Check = view.findViewById(R.id.step1Check);
        step2Check = view.findViewById(R.id.step2Check);
        step3Success = view.findViewById(R.id.step3Success);
        step3Declined = view.findViewById(R.id.step3Declined);
        cardBackToConnectServer = view.findViewById(R.id.cardBackToConnectServer);
        // Only the declined state makes this card visible, which gives a second way back out of a
        // declined request.
        cardBackToConnectServer.setOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());

        line1Background = view.findViewById(R.id.line1Background);
        line2Background = view.findViewById(R.id.line2Background);
        line1Active = view.findViewById(R.id.line1Active);
        line2Active = view.findViewById(R.id.line2Active);

        label1 = view.findViewById(R.id.label1);
        label2 = view.findViewById(R.id.label2);
        label3 = view.findViewById(R.id.label3);

        statusCard = view.findViewById(R.id.statusCard);
        statusProgress = view.findViewById(R.id.statusProgress);
        statusIcon = view.findViewById(R.id.statusIcon);
        tvStatusTitle = view.findViewById(R.id.tvStatusTitle);
        tvStatusMessage = view.findViewById(R.id.tvStatusMessage);

        tvBottomMessage = view.findViewById(R.id.tvBottomMessage);
    }

    private void loadAutomationDeviceData() {
        // Tied to the view lifecycle owner, so the observer is removed when the view is destroyed
        // and cannot touch released views. Null values are ignored and leave the current state on
        // screen.
        AppState.getAutomationDeviceData().observe(getViewLifecycleOwner(), automationDeviceModel -> {
            if (automationDeviceModel != null) {
                setupAutomationDeviceData(automationDeviceModel);
            }
        });
    }

    private void setupAutomationDeviceData(AutomationDeviceModel automationDeviceModel) {
        if (automationDeviceModel == null) {
            return;
        }

        // Matching ignores case and needs a non-null status. Pending or Processing map to the
        // waiting state and Declined maps to the declined state. Any other text, including an
        // unknown or empty one, counts as success; for example, both "APPROVED" and "" reach
        // showActionCompleted.
        if (automationDeviceModel.getRequestStatus().equalsIgnoreCase("Pending") || automationDeviceModel.getRequestStatus().equalsIgnoreCase("Processing")) {
            showState(VerificationState.ACTION_PENDING);
        } else if (automationDeviceModel.getRequestStatus().equalsIgnoreCase("Declined")) {
            showState(VerificationState.ACTION_DECLINED);
        } else {
            showState(VerificationState.ACTION_SUCCESS);
        }
    }


    /* ─────────────────────────────────────────────
     * Show State
     * ───────────────────────────────────────────── */

    private void showState(VerificationState state) {
        // The switch has no default, so a VerificationState without a case here leaves the screen
        // unchanged.
        switch (state) {
            case ACTION_SENT:
                showVerificationSent();
                break;
            case ACTION_PENDING:
                showVerificationPending();
                break;
            case ACTION_SUCCESS:
                showActionCompleted();
                break;
            case ACTION_DECLINED:
                showVerificationDeclined();
                break;
        }
    }

    /* ─────────────────────────────────────────────
     * ✅ SENT STATE
     * ───────────────────────────────────────────── */

    private void showVerificationSent() {
        // Resets every element to the starting layout: step 1 is active, steps 2 and 3 are pending
        // with their numbers showing, and neither connector line is active.
        tvTitle.setText("Connect to Server");

        tvSubtitle.setText("Sending verification request sent");

        setStepActive(step1);
        step1Number.setVisibility(View.VISIBLE);
        step1Check.setVisibility(View.GONE);

        setStepPending(step2);
        step2Number.setVisibility(View.VISIBLE);
        step2Check.setVisibility(View.GONE);

        setStepPending(step3);
        // Hidden here because the declined state may have shown it earlier.
        cardBackToConnectServer.setVisibility(View.GONE);
        step3Number.setVisibility(View.VISIBLE);
        step3Success.setVisibility(View.GONE);
        step3Declined.setVisibility(View.GONE);

        line1Background.setVisibility(View.VISIBLE);
        line2Background.setVisibility(View.VISIBLE);
        line1Active.setVisibility(View.GONE);
        line2Active.setVisibility(View.GONE);

        // Switches the status card back to the spinner, which also resets the subtitle colour.
        showStatusProgress();
        tvStatusTitle.setText("Verification Sent");
        label1.setText("Sent");
        tvStatusMessage.setText("Sending verification request to server...");
        tvBottomMessage.setText("Please wait while your verification request is being sent.");
    }

    /* ─────────────────────────────────────────────
     * ✅ PENDING STATE
     * ───────────────────────────────────────────── */

    private void showVerificationPending() {
        tvTitle.setText("Server Verification");

        tvSubtitle.setText("Verification request is being pending");

        // Step 1 turns into a completed check and its connector is shown, while step 2 becomes the
        // active step.
        setStepCompleted(step1);
        step1Number.setVisibility(View.GONE);
        step1Check.setVisibility(View.VISIBLE);
        line1Active.setVisibility(View.VISIBLE);

        setStepActive(step2);
        step2Number.setVisibility(View.VISIBLE);
        step2Check.setVisibility(View.GONE);

        setStepPending(step3);
        step3Number.setVisibility(View.VISIBLE);
        step3Success.setVisibility(View.GONE);
        cardBackToConnectServer.setVisibility(View.GONE);
        step3Declined.setVisibility(View.GONE);

        // Hidden explicitly because a later state may already have shown the second connector.
        line2Active.setVisibility(View.GONE);

        showStatusProgress();
        tvStatusTitle.setText("Verification Pending");
        label2.setText("Pending");
        tvStatusMessage.setText("Waiting for server approval...");
        tvBottomMessage.setText("Please keep this screen open until verification is completed.");
    }

    /* ─────────────────────────────────────────────
     * ✅ ACTION COMPLETED STATE
     * ───────────────────────────────────────────── */

    private void showActionCompleted() {
        // Marks steps 1 and 2 done and step 3 active with the spinner, then goes straight on to
        // the success state, which repaints the same views in the same call, before anything is
        // drawn. Only label2 keeps the "Completed" text set here, since the success state writes
        // label3 instead.
        setStepCompleted(step1);
        step1Number.setVisibility(View.GONE);
        step1Check.setVisibility(View.VISIBLE);
        line1Active.setVisibility(View.VISIBLE);

        setStepCompleted(step2);
        step2Number.setVisibility(View.GONE);

        step2Check.setVisibility(View.VISIBLE);

        setStepActive(step3);
        cardBackToConnectServer.setVisibility(View.GONE);
        step3Number.setVisibility(View.VISIBLE);
        step3Success.setVisibility(View.GONE);
        step3Declined.setVisibility(View.GONE);

        line2Active.setVisibility(View.VISIBLE);

        showStatusProgress();
        tvStatusTitle.setText("Verification Completed");
        label2.setText("Completed");
        tvStatusMessage.setText("Finalizing server connection...");

        showVerificationSuccess();
    }



    /* ─────────────────────────────────────────────
     * ✅ SUCCESS STATE (Green)
     * ───────────────────────────────────────────── */

    private void showVerificationSuccess() {
        tvTitle.setText("Verification Successful");
        tvSubtitle.setText("Your device has been successfully verified");

        // Repeats the completed-step painting, so this method gives the full success layout even
        // when it is reached without showActionCompleted.
        setStepCompleted(step1);
        step1Number.setVisibility(View.GONE);
        step1Check.setVisibility(View.VISIBLE);
        line1Active.setVisibility(View.VISIBLE);

        setStepCompleted(step2);
        step2Number.setVisibility(View.GONE);
        line2Active.setVisibility(View.VISIBLE);
        step2Check.setVisibility(View.VISIBLE);

        // Step 3 swaps its number for the success mark, and the back card stays hidden.
        setStepSuccess(step3);
        cardBackToConnectServer.setVisibility(View.GONE);
        step3Number.setVisibility(View.GONE);
        step3Success.setVisibility(View.VISIBLE);
        step3Declined.setVisibility(View.GONE);

        // The status card drops the spinner for a check icon with a green stroke, the same green
        // that is used for step 3 and the subtitle.
        showStatusIcon(R.drawable.icon_check, Color.rgb(46, 125, 50));
        tvStatusTitle.setText("Verification Successful");
        label3.setText("Successful");
        tvStatusMessage.setText("Your device is now connected to the server.");

        tvBottomMessage.setText("Server connection has been established successfully.");

        // Must come after showStatusProgress, which showActionCompleted calls and which resets the
        // subtitle to its default colour.
        tvSubtitle.setTextColor(Color.rgb(46, 125, 50));

        // ✅ Save connected state
        sharedPrefManager.setServerConnected(true);

        // Runs on every success emission, so a repeated status delivery opens the dialog again.
        // The message here is never blank, so the fallback text in showQRScanSuccessDialog is not
        // used on this path.
        showQRScanSuccessDialog("Your device is now connected to the server.");
    }

    /* ─────────────────────────────────────────────
     * ✅ DECLINED STATE (Red)
     * ───────────────────────────────────────────── */

    private void showVerificationDeclined() {
        // Only this state shows the back card; every other state hides it again.
        cardBackToConnectServer.setVisibility(View.VISIBLE);

        tvTitle.setText("Verification Declined");
        tvSubtitle.setText("The server declined your verification request");

        setStepCompleted(step1);
        step1Number.setVisibility(View.GONE);
        step1Check.setVisibility(View.VISIBLE);
        line1Active.setVisibility(View.VISIBLE);

        setStepCompleted(step2);
        step2Number.setVisibility(View.GONE);
        step2Check.setVisibility(View.VISIBLE);
        line2Active.setVisibility(View.VISIBLE);

        // Step 3 swaps its number for the declined mark. The connected flag in SharedPrefManager
        // is not written here.
        setStepDeclined(step3);
        step3Number.setVisibility(View.GONE);
        step3Success.setVisibility(View.GONE);
        step3Declined.setVisibility(View.VISIBLE);

        showStatusIcon(R.drawable.decline_icon, Color.rgb(198, 40, 40));
        tvStatusTitle.setText("Verification Declined");
        label3.setText("Declined");
        tvStatusMessage.setText("The server declined your verification request.");

        tvBottomMessage.setText("Please check your server configuration and try again.");

        // Stays red until a later state calls showStatusProgress, which restores the default
        // colour.
        tvSubtitle.setTextColor(Color.rgb(198, 40, 40));
    }

    /**
     * Shows the success dialog with the logo and a single button whose click opens MainActivity;
     * the remaining four arguments are passed as null.
     */
    private void showQRScanSuccessDialog(String message) {
        dialog.showDialog(
                "Server Connection Success",
                (message == null || message.trim().isEmpty()) ? "Something went wrong" : message,
                context.getDrawable(R.drawable.logo),
                "Okey",
                (v) -> {
                    openMainActivity();
                },
                null,
                null,
                null,
                null
        );
    }

    /* ─────────────────────────────────────────────
     * Open MainActivity
     * ───────────────────────────────────────────── */

    private void openMainActivity() {
        // Starts MainActivity and then finishes the hosting activity, so pressing back afterwards
        // does not return to this request screen.
        startActivity(new Intent(context, MainActivity.class));
        requireActivity().finish();
    }

    /* ─────────────────────────────────────────────
     * Step Helpers
     * ───────────────────────────────────────────── */

    private void setStepActive(MaterialCardView card) {
        // Fills and outlines the given card in the status_unverified colour with a one-pixel
        // stroke, marking the step that is in progress.
        card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.status_unverified));
        step2Number.setTextColor(ContextCompat.getColor(context, R.color.white));

        label2.setTextColor(ContextCompat.getColor(context, R.color.status_unverified));

        card.setStrokeWidth(1);
        card.setStrokeColor(ContextCompat.getColor(context, R.color.status_unverified));
    }

    /**
     * Greys out a step that has not been reached, using the same colour for fill and stroke.
     */
    private void setStepPending(MaterialCardView card) {
        card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grayDark));
        step3Number.setTextColor(ContextCompat.getColor(context, R.color.white));
        label2.setTextColor(ContextCompat.getColor(context, R.color.grayDark));
        card.setStrokeWidth(1);
        card.setStrokeColor(ContextCompat.getColor(context, R.color.grayDark));
    }

    /**
     * Completed steps use the app's primary colour for both fill and stroke.
     */
    private void setStepCompleted(MaterialCardView card) {
        card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        card.setStrokeWidth(1);
        card.setStrokeColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * The success and declined helpers use literal green and red values rather than colour
     * resources, matching the ones used for the status card and the subtitle.
     */
    private void setStepSuccess(MaterialCardView card) {
        card.setCardBackgroundColor(Color.rgb(46, 125, 50));
        card.setStrokeWidth(1);
        card.setStrokeColor(Color.rgb(46, 125, 50));
    }

    private void setStepDeclined(MaterialCardView card) {
        card.setCardBackgroundColor(Color.rgb(198, 40, 40));
        card.setStrokeWidth(1);
        card.setStrokeColor(Color.rgb(198, 40, 40));
    }

    /* ─────────────────────────────────────────────
     * Status Helpers
     * ───────────────────────────────────────────── */

    private void showStatusProgress() {
        // Brings back the spinner, hides the result icon and gives the card a light grey stroke;
        // every in-progress state calls this.
        statusProgress.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
        statusCard.setStrokeColor(ContextCompat.getColor(context, R.color.grayLight));
        statusCard.setStrokeWidth(1);

        // Resets the subtitle colour so that the green or red of an earlier result does not carry
        // over.
        tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.backgroundDark));
    }

    /**
     * Replaces the spinner with a result icon and tints the status card outline in the given
     * colour; the icon itself is not tinted.
     */
    private void showStatusIcon(int iconRes, int color) {
        statusProgress.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(iconRes);
        statusCard.setStrokeColor(color);
        statusCard.setStrokeWidth(1);
    }


}
