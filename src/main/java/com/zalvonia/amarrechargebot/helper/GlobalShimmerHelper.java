/*
 * Replaces views with animated grey placeholders while content loads, then puts the originals
 * back. show detaches each target and inserts a ShimmerFrameLayout at the same child index, sized
 * to the target. It records the parent, index, copied layout params and visibility in
 * ACTIVE_SHIMMERS. hide removes the placeholder and reinserts the target with those saved values.
 * Targets without a size yet wait in PENDING_SHOWS and retry through post, and hide cancels them.
 * Both maps hold views weakly. Views with no parent, or with a RecyclerView parent, are left
 * untouched.
 */
package com.zalvonia.amarrechargebot.helper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class GlobalShimmerHelper {

    private static final float CORNER_RADIUS_DP = 8f;

    private static final long SHIMMER_DURATION = 1200L;

    private static final float BASE_ALPHA = 0.65f;
    private static final float HIGHLIGHT_ALPHA = 1f;
    private static final int PLACEHOLDER_COLOR = Color.rgb(224, 224, 224);

    /**
     * A key here means that target is currently detached and replaced by the stored placeholder.
     */
    private static final Map<View, ShimmerState> ACTIVE_SHIMMERS = new WeakHashMap<>();

    /**
     * Views whose show still waits for a size, held weakly; hide takes a view out, which cancels
     * its waiting show.
     */
    private static final Set<View> PENDING_SHOWS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Everything hide needs to put the target back exactly where and how it was.
     */
    private static class ShimmerState {
        final ViewGroup parent;
        final int index;
        final ViewGroup.LayoutParams layoutParams;
        final int visibility;
        final ShimmerFrameLayout shimmerLayout;

        ShimmerState(
                ViewGroup parent,
                int index,
                ViewGroup.LayoutParams layoutParams,
                int visibility,
                ShimmerFrameLayout shimmerLayout
        ) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
            this.visibility = visibility;
            this.shimmerLayout = shimmerLayout;
        }
    }

    /**
     * Wraps the accepted parent so getParent can signal rejection with null.
     */
    private static class ViewParentCheck {
        final ViewGroup parent;

        ViewParentCheck(ViewGroup parent) {
            this.parent = parent;
        }
    }

    private static void show(View target) {
        // A target that is already swapped out has no parent, so a repeated show also stops here.
        if (target.getParent() == null) return;

        if (ACTIVE_SHIMMERS.containsKey(target)) return;

        ViewParentCheck parentCheck = getParent(target);
        if (parentCheck == null) return;

        ViewGroup parent = parentCheck.parent;
        int index = parent.indexOfChild(target);

        if (index < 0) return;

        // hide restores this copy, so later edits to the target's own params object while it is
        // hidden do not change the restored layout.
        ViewGroup.LayoutParams layoutParams = copyLayoutParams(target.getLayoutParams());
        int visibility = target.getVisibility();

        int width = target.getWidth();
        int height = target.getHeight();

        if (width <= 0) {
            width = target.getMeasuredWidth();
        }

        if (height <= 0) {
            height = target.getMeasuredHeight();
        }

        // For text, the width becomes the text's drawn width plus horizontal padding. For example,
        // 57.3 px of text with 16 px padding on each side gives ceil(57.3) + 32 = 90. Height falls
        // back to one line.
        if (target instanceof TextView) {
            TextView textView = (TextView) target;

            int textWidth = getTextViewShimmerWidth(textView);
            if (textWidth > 0) {
                width = textWidth;
            }

            if (height <= 0) {
                height = textView.getLineHeight();
            }
        } else if (target instanceof MaterialCardView) {
            MaterialCardView card = (MaterialCardView) target;

            width = getMaterialCardViewShimmerWidth(card);
            height = getMaterialCardViewShimmerHeight(card);
        }

        // Not laid out yet: retry once the view has been measured
        if (width <= 0 || height <= 0) {
            // This repeats on each message-loop pass until both sides are positive, or until hide.
            PENDING_SHOWS.add(target);
            target.post(() -> {
                if (PENDING_SHOWS.remove(target)) show(target);
            });
            return;
        }

        ShimmerFrameLayout shimmerLayout = createShimmerLayout(target);

        // Removing the target and adding the placeholder at the same index keeps the sibling order
        // unchanged.
        parent.removeView(target);

        ViewGroup.LayoutParams shimmerLayoutParams;

        // Only size and margins carry over to the placeholder; weight, gravity or constraints in
        // the original params are not applied to it.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams oldMarginParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;

            ViewGroup.MarginLayoutParams newMarginParams =
                    new ViewGroup.MarginLayoutParams(width, height);

            newMarginParams.leftMargin = oldMarginParams.leftMargin;
            newMarginParams.topMargin = oldMarginParams.topMargin;
            newMarginParams.rightMargin = oldMarginParams.rightMargin;
            newMarginParams.bottomMargin = oldMarginParams.bottomMargin;

            shimmerLayoutParams = newMarginParams;
        } else {
            shimmerLayoutParams = new ViewGroup.LayoutParams(width, height);
        }

        parent.addView(shimmerLayout, index, shimmerLayoutParams);

        ACTIVE_SHIMMERS.put(
                target,
                new ShimmerState(
                        parent,
                        index,
                        layoutParams,
                        visibility,
                        shimmerLayout
                )
        );

        shimmerLayout.startShimmer();
    }

    public static void show(View... views) {
        for (View view : views) {
            if (view != null) {
                show(view);
            }
        }
    }

    private static void hide(View target) {
        // Cancelling the pending entry first means an already-posted retry finds nothing and does
        // not show after hide.
        PENDING_SHOWS.remove(target);
        ShimmerState state = ACTIVE_SHIMMERS.get(target);

        // No state means the target was never swapped or was only pending.
        if (state == null) return;

        ViewGroup parent = state.parent;
        ShimmerFrameLayout shimmerLayout = state.shimmerLayout;

        // The placeholder is removed from whatever parent it has now, which need not be the
        // recorded one.
        if (shimmerLayout != null) {
            shimmerLayout.stopShimmer();

            ViewGroup shimmerParent = null;

            if (shimmerLayout.getParent() instanceof ViewGroup) {
                shimmerParent = (ViewGroup) shimmerLayout.getParent();
            }

            if (shimmerParent != null) {
                shimmerParent.removeView(shimmerLayout);
            }
        }

        if (parent != null) {
            // ViewGroup.addView throws IllegalStateException if the child still has a parent, so
            // any parent the target gained meanwhile is detached first.
            ViewParent oldParent = target.getParent();

            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(target);
            }

            target.setVisibility(state.visibility);
            // Setting params before addView(target, index) makes the parent use the saved params
            // rather than generate defaults.
            target.setLayoutParams(state.layoutParams);

            int childCount = parent.getChildCount();
            // Clamping covers siblings removed while hidden. For example, a saved index of 4 with
            // only 3 children now adds the target at position 3, the end.
            int safeIndex = Math.min(state.index, childCount);

            parent.addView(target, safeIndex);

            target.requestLayout();
            target.invalidate();

            parent.requestLayout();
            parent.invalidate();
        }

        ACTIVE_SHIMMERS.remove(target);
    }

    public static void hide(View... views) {
        for (View view : views) {
            if (view != null) {
                hide(view);
            }
        }
    }

    private static ViewGroup.LayoutParams copyLayoutParams(
            ViewGroup.LayoutParams params
    ) {
        // The parent's own params class is copied through its copy constructor, so weight,
        // gravity or constraints come back with the view.
        try {
            // This works only for params classes with a public constructor taking their own type;
            // any other class falls through to the generic copies below.
            return params.getClass().getConstructor(params.getClass()).newInstance(params);
        } catch (ReflectiveOperationException e) {
            // Falls back to the margins and size below.
        }

        // The fallback keeps size and margins, but parent-specific fields are lost.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            return new ViewGroup.MarginLayoutParams(
                    (ViewGroup.MarginLayoutParams) params
            );
        }

        return new ViewGroup.LayoutParams(params);
    }

    private static int getTextViewShimmerWidth(TextView textView) {
        CharSequence text = textView.getText();

        // Empty text uses the measured width, which may be 0 and then sends the view to the
        // pending retry.
        if (text == null || text.length() == 0) {
            return textView.getMeasuredWidth();
        }

        float textWidth = textView.getPaint()
                .measureText(text.toString());

        int horizontalPadding = textView.getPaddingLeft()
                + textView.getPaddingRight();

        return Math.max(
                (int) Math.ceil(textWidth)
                        + horizontalPadding,
                1
        );
    }

    private static int getMaterialCardViewShimmerWidth(
            MaterialCardView card
    ) {
        int width = card.getWidth();

        if (width <= 0) {
            width = card.getMeasuredWidth();
        }

        // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed pixel width is taken from
        // the params.
        if (width <= 0) {
            ViewGroup.LayoutParams params = card.getLayoutParams();

            if (params != null && params.width > 0) {
                width = params.width;
            }
        }

        return Math.max(width, 1);
    }

    private static int getMaterialCardViewShimmerHeight(
            MaterialCardView card
    ) {
        int height = card.getHeight();

        if (height <= 0) {
            height = card.getMeasuredHeight();
        }

        if (height <= 0) {
            ViewGroup.LayoutParams params = card.getLayoutParams();

            if (params != null && params.height > 0) {
                height = params.height;
            }
        }

        return Math.max(height, 1);
    }

    private static ShimmerFrameLayout createShimmerLayout(View target) {
        ShimmerFrameLayout shimmerLayout =
                new ShimmerFrameLayout(target.getContext());

        // The alpha highlight sweeps left to right over 1200 ms, with the content resting at 0.65
        // alpha and peaking at full.
        shimmerLayout.setClipToPadding(true);
        shimmerLayout.setClipChildren(true);

        Shimmer shimmer =
                new Shimmer.AlphaHighlightBuilder()
                        .setDuration(SHIMMER_DURATION)
                        .setBaseAlpha(BASE_ALPHA)
                        .setHighlightAlpha(HIGHLIGHT_ALPHA)
                        .setDirection(Shimmer.Direction.LEFT_TO_RIGHT)
                        .build();

        shimmerLayout.setShimmer(shimmer);

        View placeholder = createPlaceholder(target);

        // The placeholder fills the shimmer layout, whose size show sets from the target.
        ViewGroup.LayoutParams placeholderParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

        shimmerLayout.addView(placeholder, placeholderParams);

        return shimmerLayout;
    }

    private static View createPlaceholder(View target) {
        View placeholder = new View(target.getContext());

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(PLACEHOLDER_COLOR);

        float density = target.getResources()
                .getDisplayMetrics()
                .density;

        // The 8 dp radius is converted to pixels; for example, a density of 2.75 gives 22 px.
        float radius = CORNER_RADIUS_DP * density;

        if (target instanceof MaterialCardView) {
            // A card's own corner radius is already in pixels and replaces the default.
            radius = ((MaterialCardView) target).getRadius();
        }

        drawable.setCornerRadius(radius);

        placeholder.setBackground(drawable);

        return placeholder;
    }

    // RecyclerView children are skipped, since swapping them out would break view recycling
    private static ViewParentCheck getParent(View target) {
        // A parent that is not a ViewGroup, such as the window root, cannot be swapped into.
        if (!(target.getParent() instanceof ViewGroup)) {
            return null;
        }

        ViewGroup parent = (ViewGroup) target.getParent();

        String parentClassName = parent.getClass().getName();

        // This is a substring match on the fully qualified class name, so a RecyclerView subclass
        // whose name lacks that word is not skipped.
        if (parentClassName.contains("RecyclerView")) {
            return null;
        }

        return new ViewParentCheck(parent);
    }
}
