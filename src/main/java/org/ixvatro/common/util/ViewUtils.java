/*
 * View-tree helpers used around ad views: detaching a view, setting a layer type through
 * reflection, finding or swapping a child in its parent, and measuring positions. getMaxSizePixes
 * reads the window's content frame. avoidClipping uses that frame to shrink a requested size so an
 * offset view stays inside it.
 */
package org.ixvatro.common.util;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class ViewUtils {
    public static final String CLASS_TAG = "ViewUtils";
    /**
     * Does nothing for a null view, a detached view, or a parent that is not a ViewGroup, such as
     * the window root.
     */
    public static void removeFromParent(View adView) {
        if (adView == null || adView.getParent() == null) {
            return;
        }

        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setLayerType(View adView, int layerType, Paint paint) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        try {
            // setLayerType(int, Paint) is looked up and called reflectively; any lookup or
            // invocation failure is ignored and the layer type is left unchanged.
            Method method = View.class.getMethod("setLayerType", new Class[] {
                    Integer.TYPE,
                    Paint.class
            });
            method.invoke(adView, new Object[] { layerType, paint });
        } catch (Exception exception) {
        }
    }

    public static int getChildIndex(final View child) {
        // Returns -1 when the child has no parent; otherwise the loop stops at the child's
        // position.
        int index = -1;
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            int childCount = parent.getChildCount();
            for (index = 0; index < childCount; ++index) {
                if (parent.getChildAt(index) == child) {
                    break;
                }
            }
        }
        return index;
    }

    public static void swapViews(ViewGroup viewInLayout, ViewGroup replacement) {
        final ViewGroup parent = (ViewGroup) viewInLayout.getParent();
        if (parent == null) {
            Log.w(CLASS_TAG, "Failed to swapViews because viewInLayout has no parent");
            return;
        }
        final int numChildren = parent.getChildCount();
        int index = 0;
        // Records the old view's slot so the replacement goes in at the same index; the third
        // child gives index 2.
        while (index < numChildren) {
            if (parent.getChildAt(index).equals(viewInLayout)) {
                break;
            }
            ++index;
        }
        parent.removeView(viewInLayout);
        // Layout params are taken from the removed view and handed to the replacement, so it
        // inherits the old sizing rules.
        final ViewGroup.LayoutParams params = viewInLayout.getLayoutParams();
        final ViewGroup oldParent = (ViewGroup) replacement.getParent();
        // addView throws IllegalStateException for a view that still has a parent, so the
        // replacement is detached first.
        if (oldParent != null) {
            oldParent.removeView(replacement);
        }
        parent.addView(replacement, index, params);
    }

    public static Pair<Integer, Integer> getOffsetRelativeToView(final View view, final View targetView) {
        final int[] realViewLocation = new int[2];
        view.getLocationOnScreen(realViewLocation);
        int viewXOffset = realViewLocation[0];
        int viewYOffset = realViewLocation[1];
        final int[] realTargetViewLocation = new int[2];
        targetView.getLocationOnScreen(realTargetViewLocation);
        // Both positions are screen coordinates, so the difference is view's offset from
        // targetView: (300,500) against (100,200) gives (200,300).
        viewXOffset -= realTargetViewLocation[0];
        viewYOffset -= realTargetViewLocation[1];
        return new Pair<Integer, Integer>(viewXOffset, viewYOffset);
    }

    public static Pair<Integer, Integer> getMaxSizePixes(View view) {
        // Find the maximum sizes for the ad's view.
        Pair<Integer, Integer> maxSizePixes = null;
        // Returns null when the root has no android.R.id.content view; before layout, width and
        // height are 0.
        final View contentView = view.getRootView().findViewById(android.R.id.content);
        if (contentView != null) {
            final int maxWidth = contentView.getWidth();
            final int maxHeight = contentView.getHeight();
            maxSizePixes = new Pair<Integer, Integer>(Integer.valueOf(maxWidth), maxHeight);
        }
        return maxSizePixes;
    }

    public static Pair<Integer, Integer> avoidClipping(final View view, final int xOffsetPixels, final int yOffsetPixels, int viewWidth,
                                                       int viewHeight) {
        // Find the maximum sizes for the ad's view.
        final Pair<Integer, Integer> maxSizePixes = getMaxSizePixes(view);

        boolean clipping = false;
        // Each axis is handled on its own, and only when its offset lies within the frame. A
        // negative size becomes 0, and a size running past the edge is cut to end there: frame
        // width 1080, x 900 and width 300 give width 180.
        if (xOffsetPixels <= maxSizePixes.first) {
            if (viewWidth < 0) {
                clipping = true;
                viewWidth = 0;
            } else {
                if (xOffsetPixels + viewWidth > maxSizePixes.first) {
                    clipping = true;
                    viewWidth = maxSizePixes.first - xOffsetPixels;
                }
            }
        }
        if (yOffsetPixels <= maxSizePixes.second) {
            if (viewHeight < 0) {
                clipping = true;
                viewHeight = 0;
            } else {
                if (yOffsetPixels + viewHeight > maxSizePixes.second) {
                    clipping = true;
                    viewHeight = maxSizePixes.second - yOffsetPixels;
                }
            }
        }
        // Null means neither dimension needed changing; otherwise both values are returned, with
        // an untouched one unchanged.
        if (clipping) {
            return new Pair<Integer, Integer>(viewWidth, viewHeight);
        } else {
            return null;
        }
    }
}
