/*
 * Drives the drawer's menu list: each MenuModel becomes one row, with a group header above it when
 * its groupName differs from the row before. At most one row is expanded, tracked by
 * expandedPosition. Tapping a row with sub-items toggles it and rebinds the old and new rows,
 * while tapping one without sub-items goes to DrawerClickListener. Binding an expanded row fills
 * its sub-item container with fading-in item views and grows it with a height animation. That
 * animator is kept in the view's tag so the next bind can cancel it, and a sub-item tap reports to
 * the listener and collapses every row.
 */
package com.zalvonia.amarrechargebot.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.model.MenuModel;
import com.zalvonia.amarrechargebot.model.SubMenuModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    private final Context context;
    private final List<MenuModel> list;
    private final DrawerClickListener listener;

    /**
     * Position of the single expanded row; NO_POSITION means none.
     */
    private int expandedPosition = RecyclerView.NO_POSITION;

    private final Set<String> displayedGroups = new HashSet<>();

    public DrawerAdapter(Context context, List<MenuModel> list, DrawerClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_main_menu, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        MenuModel model = list.get(position);

        // Read once per bind and captured by the click handler, so a toggle has to rebind the row
        // before the next click sees the new state.
        boolean isExpanded = position == expandedPosition;

        // =========================
        // GROUP HEADER ONLY WHERE A NEW GROUP STARTS
        // =========================

        boolean showGroup = false;

        // Headers depend only on the row before, so each group must be contiguous in the list to
        // get a single header. Example: groups A, A, B, A give headers at rows 0, 2 and 3.
        if (position == 0) {
            showGroup = true;

        } else {

            if (!model.groupName.equals(list.get(position - 1).groupName)) {
                showGroup = true;
            }
        }

        if (showGroup) {

            holder.groupHeader.setVisibility(View.VISIBLE);
            holder.groupHeaderText.setText(model.groupName);

        } else {

            // Holders are recycled, so one that showed a header before must hide it here.
            holder.groupHeader.setVisibility(View.GONE);
        }

        // =========================
        // MAIN MENU
        // =========================

        holder.title.setText(model.title);
        holder.icon.setImageResource(model.icon);

        // =========================
        // SUBMENU VISIBILITY
        // =========================

        // A height animation still running from an earlier bind of this holder is stopped first,
        // so it cannot open the row again.
        if (holder.subMenuLayout.getTag() instanceof ValueAnimator) {
            ((ValueAnimator) holder.subMenuLayout.getTag()).cancel();
        }
        // Visibility is set straight away; the height animation further down runs only when the
        // row expands.
        holder.subMenuLayout.setVisibility(
                isExpanded ? View.VISIBLE : View.GONE
        );

        // =========================
        // ARROW VISIBILITY
        // =========================

        boolean hasSubMenu =
                model.subMenu != null && !model.subMenu.isEmpty();

        // INVISIBLE keeps the arrow's space, so titles line up whether or not a row has sub-items.
        // The arrow then turns to 0° when expanded or 180° when collapsed over 300 ms, starting
        // from whatever angle the recycled view held.
        holder.arrowCard.setVisibility(
                hasSubMenu ? View.VISIBLE : View.INVISIBLE
        );

        // =========================
        // ARROW ROTATION
        // =========================

        holder.arrow.animate()
                .rotation(isExpanded ? 0f : 180f)
                .setDuration(300)
                .start();

        // =========================
        // MAIN MENU CLICK
        // =========================

        holder.mainLayout.setOnClickListener(v -> {

            // Rows without sub-items never expand; they only report the click.
            if (!hasSubMenu) {

                if (listener != null) {
                    listener.onMainMenuClick(model);
                }

                return;
            }

            // Example: with row 2 open, tapping row 5 sets expandedPosition to 5 and rebinds rows
            // 2 and 5, so 2 closes and 5 opens. Tapping 5 again sets NO_POSITION and rebinds row 5
            // closed.
            int oldExpanded = expandedPosition;

            expandedPosition = isExpanded ? RecyclerView.NO_POSITION : position;

            // NO_POSITION is negative, so nothing extra is rebound when no row was open.
            if (oldExpanded >= 0) {
                notifyItemChanged(oldExpanded);
            }

            notifyItemChanged(position);
        });

        // =========================
        // SUBMENU ADD
        // =========================

        holder.subMenuLayout.removeAllViews();

        // The container was emptied just above so a recycled holder does not keep another row's
        // sub-items; they are rebuilt only for the expanded row.
        if (isExpanded && hasSubMenu) {

            for (SubMenuModel subModel : model.subMenu) {

                // Inflated against the container to get its layout params but not attached;
                // addView below attaches it.
                View subView = LayoutInflater.from(context)
                        .inflate(
                                R.layout.item_submenu,
                                holder.subMenuLayout,
                                false
                        );

                TextView subTitle =
                        subView.findViewById(R.id.subMenuTitle);

                subTitle.setText(subModel.title());

                subView.setClickable(true);
                subView.setFocusable(true);

                // initial alpha
                subView.setAlpha(0f);

                subView.setOnClickListener(view -> {

                    if (listener != null) {
                        listener.onSubMenuClick(subModel);
                    }

                    // Any sub-item tap closes the open row, and notifyDataSetChanged rebinds every
                    // row, not just this one.
                    expandedPosition = RecyclerView.NO_POSITION;

                    notifyDataSetChanged();
                });

                holder.subMenuLayout.addView(subView);

                // item animation
                subView.animate()
                        .alpha(1f)
                        .setDuration(250)
                        .setInterpolator(
                                new AccelerateDecelerateInterpolator()
                        )
                        .start();
            }

            // =========================
            // ANIMATE SUBMENU EXPAND
            // =========================

            animateHeight(holder.subMenuLayout, true);
        }
    }

    @Override
    public int getItemCount() {

        displayedGroups.clear();

        return list.size();
    }

    // =========================
    // VIEW HOLDER
    // =========================

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final ImageView arrow;
        private final TextView title;
        private final LinearLayout mainLayout;
        private final LinearLayout subMenuLayout;
        private final TextView groupHeaderText;
        private final LinearLayout groupHeader;
        private final MaterialCardView arrowCard;

        /**
         * Looks up the views once per holder so each bind reuses them; the main row is made
         * clickable and focusable for taps and focus navigation.
         */
        public ViewHolder(@NonNull View v) {

            super(v);

            icon = v.findViewById(R.id.menuIcon);
            arrow = v.findViewById(R.id.arrowIcon);
            title = v.findViewById(R.id.menuTitle);
            mainLayout = v.findViewById(R.id.mainLayout);
            subMenuLayout = v.findViewById(R.id.subMenuLayout);
            groupHeaderText = v.findViewById(R.id.groupHeaderText);
            groupHeader = v.findViewById(R.id.groupHeader);
            arrowCard = v.findViewById(R.id.arrowCard);

            mainLayout.setClickable(true);
            mainLayout.setFocusable(true);
        }
    }

    // =========================
    // ARROW ROTATE ANIMATION
    // =========================

    private void rotateArrow(
            ImageView arrow,
            float start,
            float end
    ) {

        // Turns the arrow from start to end degrees over 300 ms on an accelerating curve, writing
        // each frame's angle to the view.
        ValueAnimator animator =
                ValueAnimator.ofFloat(start, end);

        animator.setDuration(300);

        animator.setInterpolator(
                new AccelerateInterpolator()
        );

        animator.addUpdateListener(animation -> {

            float value =
                    (float) animation.getAnimatedValue();

            arrow.setRotation(value);
        });

        animator.start();
    }

    // =========================
    // HEIGHT ANIMATION
    // =========================

    private void animateHeight(
            View view,
            boolean expand
    ) {

        // Expand measures the view with no size limit to get its content height, then animates
        // from 0 to that height over 350 ms and ends on wrap_content, so sub-items whose titles
        // wrap are not clipped. Collapse runs from the last measured height down to 0.
        int start;
        int end;

        if (expand) {

            view.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            0,
                            View.MeasureSpec.UNSPECIFIED
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                            0,
                            View.MeasureSpec.UNSPECIFIED
                    )
            );

            start = 0;
            end = view.getMeasuredHeight();

        } else {

            start = view.getMeasuredHeight();
            end = 0;
        }

        ValueAnimator animator =
                ValueAnimator.ofInt(start, end);

        animator.setDuration(350);

        animator.setInterpolator(
                new AccelerateDecelerateInterpolator()
        );

        animator.addUpdateListener(animation -> {

            int value =
                    (int) animation.getAnimatedValue();

            ViewGroup.LayoutParams params =
                    view.getLayoutParams();

            // Example: with a measured height of 240 px, frames set fixed heights rising from 0,
            // and the final value 240 sets WRAP_CONTENT instead. When collapsing, every frame is a
            // fixed height.
            params.height = expand && value == end ? ViewGroup.LayoutParams.WRAP_CONTENT : value;

            view.setLayoutParams(params);

            // A frame at height 0 hides the view, so it stays GONE on the first expand frame until
            // its height rises, and a finished collapse leaves it GONE.
            view.setVisibility(
                    value == 0 ? View.GONE : View.VISIBLE
            );
        });

        // The tag holds the running animator so onBindViewHolder can cancel it when the holder is
        // rebound.
        view.setTag(animator);
        animator.start();
    }

    // =========================
    // CALLBACK
    // =========================

    public interface DrawerClickListener {

        /**
         * Called only for rows that have no sub-items.
         */
        void onMainMenuClick(MenuModel menuModel);

        /**
         * Called before the adapter collapses the open row.
         */
        void onSubMenuClick(SubMenuModel subMenuModel);
    }
}
