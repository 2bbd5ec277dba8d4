/*
 * Binds a list of server-side SMS records into RecyclerView cards, one card per record, showing
 * sender, body, phone, transaction ID, amount, formatted date and a used or waiting status. The
 * caller hands in the list and the action listener. The adapter reads that list directly, so the
 * caller must call the adapter's notify methods after changing it. Taps and long presses on a card
 * go back to the listener with the record bound to that card.
 */
package com.zalvonia.amarrechargebot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.helper.DateTimeHelper;
import com.zalvonia.amarrechargebot.model.ServerSMSModel;

import java.util.ArrayList;

public class ServerSMSShowAdapter extends RecyclerView.Adapter<ServerSMSShowAdapter.SMSShowViewHolder> {

    /**
     * Held by reference, not copied; a null list shows as empty through getItemCount.
     */
    private final ArrayList<ServerSMSModel> smsModelList;
    private Context context;
    /**
     * May be null; both card gestures check it before calling.
     */
    private final OnSMSActionListener listener;

    public interface OnSMSActionListener {
        void onClick(ServerSMSModel smsModel);
        void onLongClick(ServerSMSModel smsModel);
    }

    public ServerSMSShowAdapter(Context context, ArrayList<ServerSMSModel> smsModelList, OnSMSActionListener listener) {
        this.context = context;
        this.smsModelList = smsModelList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SMSShowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.server_sms_show, parent, false);
        return new SMSShowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SMSShowViewHolder holder, int position) {
        ServerSMSModel info = smsModelList.get(position);
        // Refreshed from the bound view, so colour lookups use the RecyclerView's own context
        // rather than the one passed to the constructor.
        context = holder.itemView.getContext();

        holder.tvSmsSenderName.setText("Message From - " + info.sms_sender());
        holder.tvMessageBody.setText(info.sms_body());
        holder.tvSenderPhone.setText("Sender - " + info.from_number());

        // Only status 1 counts as used; 0, 2 or any other value shows Waiting in the unverified
        // colour.
        if (info.status() == 1) {
            holder.tvStatus.setText("Used");
            holder.tvStatus.setTextColor(ContextCompat.getColorStateList(context, R.color.status_verified));
        } else {
            holder.tvStatus.setText("Waiting");
            holder.tvStatus.setTextColor(ContextCompat.getColorStateList(context, R.color.status_unverified));
        }
        holder.tvTrxID.setText("TrxID - " + info.trx_id());
        holder.tvAmount.setText("+" + info.amount());
        holder.tvSmsDate.setText(DateTimeHelper.formatDateTime(info.date_time()));

        // Click listener
        holder.cardShowSMS.setOnClickListener(v -> {
            // The lambda captures this bind's record, so a recycled card reports whichever record
            // it was last bound to.
            if (listener != null) {
                listener.onClick(info);
            }
        });

        // Long click listener
        holder.cardShowSMS.setOnLongClickListener(v -> {
            if (listener != null) {
              listener.onLongClick(info);
            }
            // Returning true consumes the long press, so lifting the finger does not also fire the
            // click listener.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return smsModelList == null ? 0 : smsModelList.size();
    }

    public static class SMSShowViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSmsSenderName, tvMessageBody, tvSenderPhone, tvTrxID, tvSmsDate,
                tvAmount;
        private MaterialCardView cardShowSMS;
        private TextView tvStatus;

        public SMSShowViewHolder(@NonNull View v) {
            super(v);
            tvSmsSenderName = v.findViewById(R.id.tvSmsSenderName);
            tvMessageBody = v.findViewById(R.id.tvMessageBody);
            tvSenderPhone = v.findViewById(R.id.tvSenderPhone);
            tvTrxID = v.findViewById(R.id.tvTrxID);
            tvSmsDate = v.findViewById(R.id.tvSmsDate);
            tvAmount = v.findViewById(R.id.tvAmount);
            cardShowSMS = v.findViewById(R.id.cardShowSMS);
            tvStatus = v.findViewById(R.id.tvStatus);
        }
    }
}
