/*
 * Binds each cloud save record to a list row and forwards the row's two button taps to one
 * ItemListener. removeById and updateName edit the backing list by fileId and then call
 * notifyDataSetChanged so the list redraws. The row layout and every view id are looked up by name
 * at runtime.
 */
package cloud.telvonor.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util3.FormatUtil;
import app.util3.ImageLoader;
import app.util3.ScreenUtils;

import com.meta.android.mpg.cloud.save.internal.data.model.CloudSaveFile;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

import java.util.ArrayList;

import list.adapter.SingleLayoutAdapter;
import list.adapter.ViewHolder;

public class SaveListAdapter extends SingleLayoutAdapter<CloudSaveFile> {
    /**
     * Read when a button is tapped, not when the row is bound, so a listener set later still gets
     * taps; while it is null, taps are ignored.
     */
    private ItemListener listener;

    public SaveListAdapter(Context context) {
        super(context, ResourceUtil.getLayout("mpg_game_save_list_item"), new ArrayList<CloudSaveFile>());
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convertItem(ViewHolder holder, final CloudSaveFile data, int position) {
        ImageView cover = (ImageView) holder.findView(ResourceUtil.getId("iv_cover"));
        ImageView settingButton = (ImageView) holder.findView(ResourceUtil.getId("iv_setting"));
        TextView loadSaveButton = (TextView) holder.findView(ResourceUtil.getId("btn_load_save"));
        TextView fileSize = (TextView) holder.findView(ResourceUtil.getId("tv_file_size"));
        TextView title = (TextView) holder.findView(ResourceUtil.getId("tv_title"));
        TextView brand = (TextView) holder.findView(ResourceUtil.getId("tv_brand"));
        TextView uploadTime = (TextView) holder.findView(ResourceUtil.getId("tv_upload_time"));
        // Passes 8 dp converted to pixels for this context's display.
        ImageLoader.load(cover, data.imgUrl, ScreenUtils.dpToPx(context, 8));
        fileSize.setText(FormatUtil.formatSize(data.fileSize));
        title.setText(data.fileName);
        // A null brand shows the fixed unknown-device text in place of a name.
        brand.setText(String.format("设备:%s", data.brand == null ? "未知" : data.brand));
        uploadTime.setText(String.format("%s\n上传", data.createTime));
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onSettingClick(data);
            }
        });
        loadSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onLoadClick(data);
            }
        });
    }

    /**
     * Removes only the first row whose fileId matches; a null id returns at once, which also keeps
     * id.equals from failing. Here data is the inherited list field, not a row.
     */
    public void removeById(String id) {
        if (id == null) return;
        for (int i = 0; i < getCount(); i++) {
            CloudSaveFile item = getItem(i);
            if (id.equals(item.fileId)) {
                data.remove(i);
                // Stopping right after the removal keeps the loop from reading indices that have
                // shifted down.
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Sets the name on the first matching item and redraws; a null fileId is ignored, while a null
     * name is stored as given.
     */
    public void updateName(String fileId, String name) {
        if (fileId == null) return;
        for (int i = 0; i < getCount(); i++) {
            CloudSaveFile item = getItem(i);
            if (fileId.equals(item.fileId)) {
                item.fileName = name;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Each method receives the record bound to the tapped row.
     */
    public interface ItemListener {

        void onSettingClick(CloudSaveFile item);

        void onLoadClick(CloudSaveFile item);
    }
}
