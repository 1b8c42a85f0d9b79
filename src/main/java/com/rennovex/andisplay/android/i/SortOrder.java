/*
 * Supplies a comparator that sorts map entries by their FileInfo position in ascending order.
 */
package com.rennovex.andisplay.android.i;

import com.rennovex.andisplay.android.model.FileInfo;

import java.util.Comparator;
import java.util.Map;

public interface SortOrder {

    Comparator<Map.Entry<String, FileInfo>> byPosition
            = new Comparator<Map.Entry<String, FileInfo>>() {
        @Override
        public int compare(Map.Entry<String, FileInfo> e1, Map.Entry<String, FileInfo> e2) {
            // Positions 3 and 5 give -1, so the entry at 3 sorts first; equal positions give 0.
            return e1.getValue().getPosition() > e2.getValue().getPosition() ? 1 :
                    (e1.getValue().getPosition() < e2.getValue().getPosition() ? -1 : 0);
        }
    };

}
