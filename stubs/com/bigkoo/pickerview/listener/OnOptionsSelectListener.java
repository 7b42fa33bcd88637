/*
 * Small replacement for com.contrarywind:Android-PickerView (com.bigkoo.pickerview), an outside
 * library that no registry here serves: told the chosen index of each of the three levels.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
