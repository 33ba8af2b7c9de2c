// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written for this app:
// fills the menu of each row of a SwipeMenuListView.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
