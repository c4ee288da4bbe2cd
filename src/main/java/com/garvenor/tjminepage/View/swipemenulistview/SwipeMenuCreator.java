/*
 * Callback interface with one method that is handed a SwipeMenu.
 */
package com.garvenor.tjminepage.View.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
