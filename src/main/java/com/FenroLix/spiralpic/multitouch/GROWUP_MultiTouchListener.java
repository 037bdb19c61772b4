/*
 * Reuses MultiTouchListener with no touch callbacks and no follower view, and turns rotation off.
 */
package com.FenroLix.spiralpic.multitouch;

import com.FenroLix.spiralpic.multitouch.collageviews.MultiTouchListener;

// Drag and pinch-scale only
public class GROWUP_MultiTouchListener extends MultiTouchListener {
    public GROWUP_MultiTouchListener() {
        super(null, null);
        rotate = false;
    }
}
