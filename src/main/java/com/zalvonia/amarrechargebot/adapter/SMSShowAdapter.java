/*
 * Binds a list of SMSModel records to cards showing sender, body, SIM, status text and date, and
 * reports card taps to OnSMSActionListener. Unlike the Room adapter, status and date arrive as
 * ready-made strings from the model, and only the date goes through DateTimeHelper.formatDateTime.
 */
package com.zalvonia.amarrechargebot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.helper.DateTimeHelper;
import com.zalvonia.amarrechargebot.model.SMSModel;

import java.util.ArrayList;

public class SMSShowAdapter extends RecyclerView.Adapter<SMSShowAdapter.SMSShowViewHolder> {

    private final ArrayList<SMSModel> smsModelList;
    private final OnSMSActionListener listener;
    private Context context;

    public SMSShowAdapter(Context context, ArrayList<SMSModel> smsListModelArrayList, OnSMSActionListener listener) {
        this.context = context;
        smsModelList = smsListModelArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SMSShowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_sms_show, parent, false);
        return new SMSShowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SMSShowViewHolder holder, int position) {
        SMSModel smsModelData = smsModelList.get(position);
        // Values are shown as the model gives them; only the sender gets a label prefix.
        holder.tvSmsSenderName.setText("Message From - " + smsModelData.smsSenderName());
        holder.tvMessageBody.setText(smsModelData.smsBody());
        holder.tvSmsPhoneNumber.setText(smsModelData.smsSim());
        holder.tvStatus.setText(smsModelData.smsStatus());
        // The model's date string goes straight to DateTimeHelper.formatDateTime without being
        // parsed here.
        holder.tvSmsDate.setText(DateTimeHelper.formatDateTime(smsModelData.smsDate()));

        holder.cardShowSMS.setOnClickListener(view -> {
            // With no listener, taps do nothing.
            if (listener != null) {
                listener.onSMSClickEvents(smsModelData);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if (smsModelList == null) {
            return 0;
        }
        return smsModelList.size();
    }

    /**
     * Views are looked up once when a holder is created and reused on each bind.
     */
    public static class SMSShowViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSmsSenderName;
        private TextView tvMessageBody;
        private TextView tvSmsPhoneNumber;
        private TextView tvSmsDate;
        private MaterialCardView cardShowSMS;
        private TextView tvStatus;

        public SMSShowViewHolder(@NonNull View itemView) {
            super(itemView);

            tvSmsSenderName = itemView.findViewById(R.id.tvSmsSenderName);
            tvMessageBody = itemView.findViewById(R.id.tvMessageBody);
            tvSmsPhoneNumber = itemView.findViewById(R.id.tvSmsPhoneNumber);
            tvSmsDate = itemView.findViewById(R.id.tvSmsDate);
            cardShowSMS = itemView.findViewById(R.id.cardShowSMS);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }

    public interface OnSMSActionListener {
        /**
         * Receives the model of the tapped card.
         */
        void onSMSClickEvents(SMSModel smsModelData);
    }
}
