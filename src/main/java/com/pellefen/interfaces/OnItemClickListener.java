/*
 * Callback that receives both the clicked view and its int position.
 */
package com.pellefen.interfaces;

import android.view.View;

public interface OnItemClickListener
{
    void onItemClick(View view, int position);
}
