/*
 * Orders GLTransparent items by descending distanceToView, so a sort puts the farthest item first;
 * equal distances compare as 0.
 */
package com.calnovex.obstacleflight;

import java.util.Comparator;

final class SortByDistance implements Comparator<GLTransparent> {


    @Override
    public int compare(GLTransparent transparent1, GLTransparent transparent2) {
        float distance1 = transparent1.get().distanceToView;
        float distance2 = transparent2.get().distanceToView;
        if (distance1 < distance2) {
            return 1;
        } else if (distance1 > distance2) {
            return -1;
        } else {
            return 0;
        }
    }


}
