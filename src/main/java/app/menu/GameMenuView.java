/*
 * Receives the built menu list and the index of the item to select.
 */
package app.menu;

import app.ui.mvp.LoadView;

import com.meta.android.mpg.shared.data.model.MenuItem;

import java.util.List;

public interface GameMenuView extends LoadView {

    void onMenusLoaded(List<MenuItem> menus, int selectIndex);
}
