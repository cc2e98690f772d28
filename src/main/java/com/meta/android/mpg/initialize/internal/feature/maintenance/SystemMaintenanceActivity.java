/*
 * Shows the maintenance notice from the init config in a dialog that cannot be dismissed, and
 * whose only button exits the game. launch starts the activity from any context. The back press is
 * overridden to do nothing, so back cannot leave this screen either.
 */
package com.meta.android.mpg.initialize.internal.feature.maintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.util3.ExitHelper;
import sdk.core.SdkCore;

import com.meta.android.mpg.shared.data.model.MaintainInfo;

/**
 * 停机公告: shows the maintenance notice of the init config. The game cannot go on, so back is
 * blocked and the only button leaves the game.
 */
public class SystemMaintenanceActivity extends Activity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, SystemMaintenanceActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing notice still shows the dialog, just with no title or message.
        MaintainInfo notice = SdkCore.getInstance().getInitConfig().maintainNotice;
        // setCancelable(false) stops back presses and outside touches from closing the dialog.
        new AlertDialog.Builder(this)
                .setTitle(notice == null ? null : notice.title)
                .setMessage(notice == null ? null : notice.content)
                .setCancelable(false)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExitHelper.exit();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回
    }
}
