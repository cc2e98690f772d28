/*
 * Binds rows of up to three cut-out assets to a list row layout, where each row holds three image
 * slots and a board image. The fragment supplies the grouped rows through the base adapter's data
 * methods and installs one select listener. Each filled slot gets its own click handler, which
 * reports that slot's asset to the listener.
 */
package app.dordarex.home;

import android.content.Context;
import android.view.View;

import app.util3.ImageLoader;
import list.adapter.SingleLayoutAdapter;
import list.adapter.ViewHolder;

import app.click.ClickListener;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.FixedRatioImageView;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetTriple;

import java.util.ArrayList;

public class AssetGridAdapter extends SingleLayoutAdapter<CutOutAssetTriple> {

    /**
     * Single receiver for asset taps. It stays null until setSelectListener is called, and taps
     * before then are dropped.
     */
    private AssetSelectListener listener;

    public AssetGridAdapter(Context context) {
        super(context, ResourceUtil.getLayoutId("mpg_ai_cut_item_asset"), new ArrayList<>());
    }

    public void setSelectListener(AssetSelectListener selectListener) {
        this.listener = selectListener;
    }

    @Override
    protected void convertItem(ViewHolder holder, CutOutAssetTriple item, int position) {
        FixedRatioImageView iv1 = (FixedRatioImageView) holder.findView(ResourceUtil.getViewId("iv_asset_first"));
        FixedRatioImageView iv2 = (FixedRatioImageView) holder.findView(ResourceUtil.getViewId("iv_asset_second"));
        FixedRatioImageView iv3 = (FixedRatioImageView) holder.findView(ResourceUtil.getViewId("iv_asset_third"));
        FixedRatioImageView ivBoard = (FixedRatioImageView) holder.findView(ResourceUtil.getViewId("iv_board"));
        // Ratios are applied on every bind: 672:66 for the board and 1:1 for each asset slot.
        ivBoard.setRatio(672, 66, false);
        iv1.setRatio(1, 1, false);
        iv2.setRatio(1, 1, false);
        iv3.setRatio(1, 1, false);

        // An empty slot clears both its image and its click handler, because a row view can be
        // bound again for a different row and would otherwise keep the earlier asset. The four
        // placeholder rows used for the empty state have all three slots null.
        if (item.first != null) {
            iv1.setOnClickListener(new AssetClickHandler(item.first));
            ImageLoader.load(iv1, item.first.cutoutUrl, 0, null, null, null);
        } else {
            iv1.setOnClickListener(null);
            iv1.setImageResource(0);
        }

        if (item.second != null) {
            iv2.setOnClickListener(new AssetClickHandler(item.second));
            ImageLoader.load(iv2, item.second.cutoutUrl, 0, null, null, null);
        } else {
            iv2.setImageResource(0);
            iv2.setOnClickListener(null);
        }

        if (item.third != null) {
            iv3.setOnClickListener(new AssetClickHandler(item.third));
            ImageLoader.load(iv3, item.third.cutoutUrl, 0, null, null, null);
        } else {
            iv3.setImageResource(0);
            iv3.setOnClickListener(null);
        }
    }

    public interface AssetSelectListener {
        void onAssetSelected(CutOutAssetInfo assetInfo);
    }

    public class AssetClickHandler extends ClickListener {
        private CutOutAssetInfo assetInfo;

        public AssetClickHandler(CutOutAssetInfo assetInfo) {
            this.assetInfo = assetInfo;
        }

        @Override
        public void onViewClick(View v) {
            // The listener is read from the adapter at click time, so a listener set after binding
            // still receives taps.
            if (assetInfo != null && listener != null) {
                listener.onAssetSelected(this.assetInfo);
            }
        }
    }
}
