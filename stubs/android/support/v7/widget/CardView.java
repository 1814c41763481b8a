// Stand-in for the support library's CardView (android.support.v7.widget), not served: a plain
// FrameLayout, which is all its callers use of it.
package android.support.v7.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    /**
     * No XML constructor, unlike CardView.
     */
    public CardView(Context context) {
        super(context);
    }
}
