/*
 * Feeds every touch that lands on a row to a GestureDetector. A tap-up reports onItemClick, and a
 * long press, whose row is found again from its coordinates, reports onItemLongClick. Positions
 * come from getChildAdapterPosition and can be RecyclerView.NO_POSITION while the row's position
 * is not known.
 */
package app.vaccin.core.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap, or a long press, on a row of the list with the row's position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickListener {
        void onItemClick(View view, int position, MotionEvent event);

        void onItemLongClick(View view, int position);
    }

    public final ItemClickListener listener;
    public final GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the up event
                // of a tap, and that triggers the click in onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // No row under the press means no callback.
                if (child != null) {
                    RecyclerTouchListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child != null && gestureDetector.onTouchEvent(event)) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child), event);
        }
        // Always false, so the list keeps scrolling and rows keep their own touch handling.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
