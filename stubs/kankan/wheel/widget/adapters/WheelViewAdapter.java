// Working replacement of the kankan wheel widget: what a WheelView asks of its adapter.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * The view of the item at index, reusing cachedView when it is not null.
     */
    View getItem(int index, View cachedView, ViewGroup parent);
}
