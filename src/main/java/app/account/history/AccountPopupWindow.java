/*
 * Builds a popup in code that shows the history accounts above a bottom bar with an add action and
 * a manage action, and passes user actions to one Listener. Tapping a row or the add action closes
 * the popup first and then calls the listener, while a row's delete action calls the listener and
 * leaves the popup open. The manage action toggles the adapter's delete mode together with its own
 * label, and every dismissal switches delete mode off so the next show starts in normal mode.
 * Callers set the listener, then call show with an anchor and the list; updateAccounts refreshes
 * the rows while it is showing.
 */
package app.account.history;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.AccountHistoryEntity;

import java.util.List;

/**
 * 历史账号列表弹窗：盖在历史登录界面上，可选择账号、添加账号，进入管理后可删除账号
 */
public class AccountPopupWindow {

    /**
     * Callbacks for the three user actions; each call is skipped when no listener has been set.
     */
    public interface Listener {
        void onAddAccount();

        void onAccountSelected(AccountHistoryEntity account);

        void onAccountDelete(AccountHistoryEntity account);
    }

    private final PopupWindow popupWindow;
    private final AccountHistoryAdapter adapter;
    private final TextView manageView;
    private Listener listener;

    public AccountPopupWindow(Activity activity, int width, int height) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Turns 12dp into pixels for the action padding, e.g. density 3.0 gives 36 px.
        int padding = (int) (12 * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        ListView listView = new ListView(activity);
        listView.setDivider(null);
        adapter = new AccountHistoryAdapter(activity);
        listView.setAdapter(adapter);
        // Height 0 with weight 1 gives the list whatever height the bottom bar leaves, so a long
        // list scrolls instead of pushing the actions out of the popup.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottomBar = new LinearLayout(activity);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView addView = createAction(activity, "添加账号", padding);
        manageView = createAction(activity, "管理", padding);
        // Zero width with equal weights splits the bar into two halves of the same size.
        bottomBar.addView(addView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bottomBar.addView(manageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read before dismiss, whose dismiss listener switches the adapter out
                // of delete mode; the listener then runs with the popup already hidden.
                AccountHistoryEntity account = adapter.getItem(position);
                dismiss();
                if (listener != null) {
                    listener.onAccountSelected(account);
                }
            }
        });
        adapter.setItemActionListener(new AccountHistoryAdapter.OnItemActionListener() {
            @Override
            public void onItemDelete(View view, AccountHistoryEntity account, int position) {
                // The popup stays open and its rows do not change here; they change only when the
                // caller passes a new list to updateAccounts.
                if (listener != null) {
                    listener.onAccountDelete(account);
                }
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAddAccount();
                }
            }
        });
        manageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode, and setDeleteMode switches the label between the manage
                // and done texts.
                setDeleteMode(!adapter.isDeleteMode());
            }
        });

        // Focusable is true, and the background drawable together with setOutsideTouchable lets a
        // touch outside the popup dismiss it.
        popupWindow = new PopupWindow(content, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including outside touches, so delete mode never carries
                // over to the next show.
                setDeleteMode(false);
            }
        });
    }

    private static TextView createAction(Activity activity, String text, int padding) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#FF7222"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Keeps the adapter's mode and the manage label in step; both change only through here.
     */
    private void setDeleteMode(boolean deleteMode) {
        adapter.setDeleteMode(deleteMode);
        manageView.setText(deleteMode ? "完成" : "管理");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 盖在 anchor 上展示
     */
    public void show(View anchor, List<AccountHistoryEntity> accounts) {
        // Rows are filled before the popup appears, so its first frame already shows the given
        // accounts.
        updateAccounts(accounts);
        int[] location = new int[2];
        // The anchor's top-left corner within its window is used with NO_GRAVITY, so the popup's
        // top-left lands there and covers the anchor; an anchor at (0, 240) puts the popup at x 0,
        // y 240.
        anchor.getLocationInWindow(location);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    public void updateAccounts(List<AccountHistoryEntity> accounts) {
        adapter.setData(accounts);
    }

    public void dismiss() {
        // Does nothing when the popup is hidden, so the row and add handlers can call it
        // unconditionally.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
