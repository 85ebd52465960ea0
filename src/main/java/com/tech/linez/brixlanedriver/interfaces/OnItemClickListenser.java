/*
 * Click callback that carries the clicked View and its position in a list.
 */
package com.tech.linez.brixlanedriver.interfaces;

import android.view.View;

public interface OnItemClickListenser {
    void clicklistener(View v, int position);
}
