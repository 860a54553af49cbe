/*
 * Stand-in for the support library's android.support.v7.widget.LinearLayoutManager (an AAR):
 * stacks the list's rows from the top, one under another.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    void layoutRows(RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int top = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            row.layout(left, top, left + row.getMeasuredWidth(), top + row.getMeasuredHeight());
            top += row.getMeasuredHeight();
        }
    }
}
