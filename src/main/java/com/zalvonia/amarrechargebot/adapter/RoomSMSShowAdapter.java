/*
 * Lists SMS messages stored in the Room database as cards. Each card shows the sender twice, the
 * body, the sync status, the SMS id, the entity's id and the receive time. A sync status of 0
 * shows "Pending" in the unverified color, and any other value shows "Success" in the verified
 * color. Tapping a card passes its entity to OnRoomSMSActionListener.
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
import com.zalvonia.amarrechargebot.room_database.SmsMessageEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RoomSMSShowAdapter extends RecyclerView.Adapter<RoomSMSShowAdapter.RoomSMSShowViewHolder> {

    private final ArrayList<SmsMessageEntity> smsMessageArrayList;
    private final OnRoomSMSActionListener listener;
    private Context context;

    public RoomSMSShowAdapter(Context context, ArrayList<SmsMessageEntity> smsListModelArrayList, OnRoomSMSActionListener listener) {
        this.context = context;
        smsMessageArrayList = smsListModelArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RoomSMSShowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.server_sms_show, parent, false);
        return new RoomSMSShowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoomSMSShowViewHolder holder, int position) {
        SmsMessageEntity smsEntity = smsMessageArrayList.get(position);
        // Replaced with the item view's own context on each bind, and that context resolves the
        // status colors.
        context = holder.itemView.getContext();
        holder.tvSmsSenderName.setText("Message From - " + smsEntity.getSender());
        holder.tvMessageBody.setText(smsEntity.getMessage());
        holder.tvSenderPhone.setText("Sender - " + smsEntity.getSender());
        // Example: status 0 gives "Pending"; 1, or any other non-zero value, gives "Success".
        if (smsEntity.getSyncStatus() == 0) {
            holder.tvStatus.setText("Pending");
            holder.tvStatus.setTextColor(ContextCompat.getColorStateList(context, R.color.status_unverified));
        } else {
            holder.tvStatus.setText("Success");
            holder.tvStatus.setTextColor(ContextCompat.getColorStateList(context, R.color.status_verified));
        }
        holder.tvTrxID.setText("SMS ID - " + smsEntity.getSmsId());
        // The amount view shows the entity's id with a leading plus; for example, id 37 shows
        // "+37".
        holder.tvAmount.setText("+" + smsEntity.getId());

        // receivedAt is read as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm:ss" in the
        // device's locale and time zone, and that string is what DateTimeHelper.formatDateTime
        // receives.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(smsEntity.getReceivedAt());
        String formattedDate = sdf.format(date);

        holder.tvSmsDate.setText(DateTimeHelper.formatDateTime(formattedDate));

        holder.cardShowSMS.setOnClickListener(view -> {
            // With no listener, taps do nothing.
            if (listener != null) {
                listener.onRoomSMSClick(smsEntity);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list simply shows no rows.
        if (smsMessageArrayList == null) {
            return 0;
        }
        return smsMessageArrayList.size();
    }

    /**
     * Looks up the card's views once per holder for reuse across binds.
     */
    public static class RoomSMSShowViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSmsSenderName;
        private TextView tvMessageBody;
        private TextView tvSenderPhone;
        private TextView tvTrxID;
        private TextView tvSmsDate;
        private TextView tvAmount;
        private TextView tvStatus;
        private MaterialCardView cardShowSMS;

        public RoomSMSShowViewHolder(@NonNull View itemView) {
            super(itemView);

            tvSmsSenderName = itemView.findViewById(R.id.tvSmsSenderName);
            tvMessageBody = itemView.findViewById(R.id.tvMessageBody);
            tvSenderPhone = itemView.findViewById(R.id.tvSenderPhone);
            tvTrxID = itemView.findViewById(R.id.tvTrxID);
            tvSmsDate = itemView.findViewById(R.id.tvSmsDate);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            cardShowSMS = itemView.findViewById(R.id.cardShowSMS);
            tvStatus = itemView.findViewById(R.id.tvStatus);

        }
    }

    public interface OnRoomSMSActionListener {
        /**
         * Receives the entity of the tapped card.
         */
        void onRoomSMSClick(SmsMessageEntity smsEntity);
    }
}
