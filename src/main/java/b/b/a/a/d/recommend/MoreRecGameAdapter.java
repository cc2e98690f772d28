/*
 * Binds each GameCard to one grid cell of a single fixed layout, starting from an empty list that
 * the fragment later replaces or extends. Banner setup runs once per holder when it is created,
 * while text and images are set on every bind, so a recycled holder keeps its corner radius and
 * ratio but gets new content.
 */
package b.b.a.a.d.recommend;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.meta.android.mpg.assistant.model.GameCard;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.FixedRatioImageView;

import java.util.ArrayList;

import list.adapter.SingleLayoutAdapter;
import list.adapter.ViewHolder;
import app.util3.AppContext;
import app.util3.ImageLoader;
import app.util3.ScreenUtils;

public class MoreRecGameAdapter extends SingleLayoutAdapter<GameCard> {

    public MoreRecGameAdapter(Context context) {
        super(context, ResourceUtil.getLayoutId("mpg_item_more_rec_game"), new ArrayList<GameCard>());
    }

    @Override
    public void onViewHolderCreated(ViewHolder viewHolder, View itemView) {
        FixedRatioImageView imageView = (FixedRatioImageView) viewHolder.findView(ResourceUtil.getId("iv_image"));
        // Set here rather than in convertItem because it is the same for every item; 8 dp is
        // converted to pixels for the current screen.
        imageView.setTopCornerRadius(ScreenUtils.dp2px(AppContext.get(), 8.0F));
        imageView.setRatio(118, 92, false);
    }

    @Override
    protected void convertItem(ViewHolder viewHolder, GameCard item, int position) {
        viewHolder.setText(ResourceUtil.getId("tv_game_name"), item.displayName);
        ImageLoader.loadRoundedImage((ImageView) viewHolder.findView(ResourceUtil.getId("iv_icon")), item.iconUrl,
                ScreenUtils.dp2px(AppContext.get(), 6.0F));
        // One decimal place in the default locale, so a rating of 4.0 shows as "4.0".
        viewHolder.setText(ResourceUtil.getId("tv_score"), String.format("%.1f", item.rating));
        ImageLoader.loadImage((FixedRatioImageView)viewHolder.findView(ResourceUtil.getId("iv_image")),
                item.imageUrl, 0, "mpg_image_place_holder_top_8",
                "mpg_image_place_holder_top_8", null);
    }
}
