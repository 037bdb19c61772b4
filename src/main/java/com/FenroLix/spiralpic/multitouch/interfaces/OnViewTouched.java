/*
 * Callbacks for the start and end of a touch and for the selection of a view.
 */
package com.FenroLix.spiralpic.multitouch.interfaces;

import android.view.View;

public interface OnViewTouched {
    void viewTouchDown(View view);

    void viewTouchUp(View view);

    void viewSelected(View view);
}
