/*
 * Lists the pending SMS messages stored in the Room database. onCreateView binds the views,
 * attaches an adapter over roomSMSList, and asks SmsRoomRepository for pending messages. The
 * callback filters out entries without text and then either refreshes the list or shows an
 * empty-state card. Tapping a row only shows the sender in a toast.
 */
package com.zalvonia.amarrechargebot.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ListenableWorker;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.adapter.RoomSMSShowAdapter;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.room_database.SmsMessageEntity;
import com.zalvonia.amarrechargebot.room_database.SmsRoomRepository;

import java.util.ArrayList;
import java.util.List;

public class RoomMessageFragment extends BaseFragment {

    private Context context;
    private SharedPrefManager sharedPrefManager;
    /**
     * Created together with the field and only ever cleared and filled, never replaced, so the
     * object handed to the adapter is the same one that later receives the loaded messages.
     */
    private ArrayList<SmsMessageEntity> roomSMSList = new ArrayList<>();
    private RoomSMSShowAdapter adapter;
    private SmsRoomRepository smsRoomRepository;

    private MaterialToolbar materialToolbar;
    private RecyclerView recyclerViewRoomDBSmsShow;
    private MaterialCardView cardNoSMSShow;
    private TextView noMessageTitle, noMessageDesc;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_message, container, false);
        context = requireContext();
        sharedPrefManager = SharedPrefManager.getInstance(context);
        // A new repository is made for each view creation and is used once below for the pending
        // query.
        smsRoomRepository = new SmsRoomRepository(context);

        initView(view);
        // The adapter must exist before loading starts, because the callback calls
        // notifyDataSetChanged on it.
        setupAdapter();
        setupAndLoadRoomDBMessages();

        return view;
    }

    private void initView(View view) {
        materialToolbar = view.findViewById(R.id.materialToolbar);
        materialToolbar.setNavigationOnClickListener(v -> {
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
        });

        recyclerViewRoomDBSmsShow = view.findViewById(R.id.recyclerViewRoomDBSmsShow);
        cardNoSMSShow = view.findViewById(R.id.cardNoSMSShow);
        noMessageTitle = view.findViewById(R.id.noMessageTitle);
        noMessageDesc = view.findViewById(R.id.noMessageDesc);
    }

    private void setupAdapter() {
        recyclerViewRoomDBSmsShow.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RoomSMSShowAdapter(context, roomSMSList, new RoomSMSShowAdapter.OnRoomSMSActionListener() {
            @Override
            public void onRoomSMSClick(SmsMessageEntity smsMessageEntity) {
                // The click handler only reports the sender; no other action is taken on a
                // message.
                Toast.makeText(context, smsMessageEntity.getSender(), Toast.LENGTH_SHORT).show();
            }
        });
        recyclerViewRoomDBSmsShow.setAdapter(adapter);
    }

    private void setupAndLoadRoomDBMessages() {
        // Cleared first so that recreating the view does not append a second copy of the messages
        // to the same list.
        roomSMSList.clear();

        smsRoomRepository.getPendingMessages(new SmsRoomRepository.PendingMessagesCallback() {
            @Override
            public ListenableWorker.Result onResult(List<SmsMessageEntity> pendingSMSList) {
                // The result may arrive off the main thread, so list and view changes are posted
                // to the UI thread through the list view, which needs no attached fragment when the
                // result comes back after the screen was left.
                recyclerViewRoomDBSmsShow.post(() -> {
                    if (pendingSMSList != null && !pendingSMSList.isEmpty()) {
                        for (SmsMessageEntity messageEntity : pendingSMSList) {
                            // Skips null entries and entries whose text is null or blank; for
                            // example, three pending rows where one holds only spaces show up as
                            // two.
                            if (messageEntity != null && messageEntity.getMessage() != null && !messageEntity.getMessage().trim().isEmpty()) {
                                // ✅ Only adding messages in UI if valid
                                roomSMSList.add(messageEntity);
                            }
                        }

                        // Filtering can empty the list, so this second check sends an all-blank
                        // result to the empty state as well.
                        if (!roomSMSList.isEmpty()) {
                            adapter.notifyDataSetChanged();
                            cardNoSMSShow.setVisibility(View.GONE);
                            recyclerViewRoomDBSmsShow.setVisibility(View.VISIBLE);
                        } else {
                            showNoPendingMessages();
                        }
                    } else {
                        showNoPendingMessages();
                    }
                });

                return null;
            }
        });

    }

    /**
     * Used both for a null or empty result and for a result with no usable text. It hides the list
     * and fills in the empty card's title and description.
     */
    private void showNoPendingMessages() {
        cardNoSMSShow.setVisibility(View.VISIBLE);
        recyclerViewRoomDBSmsShow.setVisibility(View.GONE);

        noMessageTitle.setText("No Pending Payment Messages");
        noMessageTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.colorPrimary));
        noMessageDesc.setText("There are no pending payment messages in the Room Database.");
        noMessageDesc.setTextColor(ContextCompat.getColorStateList(context, R.color.status_verified));
    }
}
