package com.zenrenor.mall.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that reports touches landing on no item to a listener.
 */
public class SearchHotGridView extends GridView {
    OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public interface OnTouchInvalidPositionListener {
        /**
         * The argument is the masked action, such as MotionEvent.ACTION_UP, not the event itself.
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }
    
	public SearchHotGridView(Context context) {
		super(context);
	}
	
    /**
     * Register a callback to be invoked when a touch event lands outside of any item
     * of the gridview.
     *
     * @param listener The callback to be invoked.
     */
    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        // Without a listener, this behaves exactly like a plain GridView.
        if (mTouchInvalidPosListener == null) {
            return super.onTouchEvent(event);
        }

        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        // pointToPosition returns INVALID_POSITION (-1) when no child is under the point.
        if (pointToPosition((int)event.getX(),(int) event.getY()) == -1) {
            // Invalid gridview position
            super.onTouchEvent(event);
            handled = mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
        } else {
            // Valid gridview position
            handled = super.onTouchEvent(event);
        }

        return handled;

    }
    
}
