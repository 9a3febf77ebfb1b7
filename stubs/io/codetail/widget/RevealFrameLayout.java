// Stand-in for io.codetail.widget.RevealFrameLayout (the CircularReveal backport library, not
// served by Maven Central): the platform draws circular reveals itself, so a plain FrameLayout
// holds the revealed child.
package io.codetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout {

    /**
     * A plain FrameLayout; the library's version clips the child to the reveal circle before API
     * 21.
     */
    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
