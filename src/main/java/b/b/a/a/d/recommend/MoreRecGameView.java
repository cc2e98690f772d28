/*
 * Adds list delivery to LoadView: showItems either replaces the grid or appends one page.
 */
package b.b.a.a.d.recommend;

import com.meta.android.mpg.assistant.model.GameCard;

import java.util.List;

import app.ui.mvp.LoadView;

public interface MoreRecGameView extends LoadView {
    void showItems(List<GameCard> items, boolean hasMore, boolean append);
}
