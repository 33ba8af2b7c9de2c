/*
 * Declares a single callback that is handed a SwipeMenu instance.
 */
package com.dortafen.util.view.hankkin;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
