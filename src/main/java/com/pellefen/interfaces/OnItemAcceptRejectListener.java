/*
 * Click listener that adds per-position accept and reject callbacks plus a single accept-all
 * callback.
 */
package com.pellefen.interfaces;

import android.view.View;

public interface OnItemAcceptRejectListener extends View.OnClickListener
{
    void onAccept(int position);
    void onAcceptAll();
    void onReject(int position);
}
