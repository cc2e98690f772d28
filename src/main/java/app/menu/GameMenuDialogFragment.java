/*
 * Shows the floating game menu as a left-anchored dialog, with a list of entries on one side and
 * the selected entry's page in the fl_container child area. On first show it asks
 * GameMenuPresenter to build the list, and onMenusLoaded fills the adapter and loads the chosen
 * item's page. A click swaps the child page and moves the selected flag. The community entry
 * instead opens a separate screen after a short delay and then clears its highlight. The dialog
 * closes itself on two event-bus codes, which it registers in onCreate and unregisters in
 * onDestroy, and it brings the float ball back when dismissed.
 */
package app.menu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.account.AccountManager;
import app.analytics.EventReporter;
import app.event.Event;
import app.event.EventBus;
import app.event.EventListener;
import app.floatball.FloatBallController;
import app.params.ScreenUtils;
import app.ui.dordarex.DordaRexMainFragment;
import app.ui.dialog.BaseDialogFragment;
import app.ui.mvp.BaseFragmentPresenter;
import app.ui.usercenter.UserCenterFragmentFactory;
import app.util3.ActivityNavigator;
import app.util3.CacheStore;
import app.util3.DisplayUtils;
import app.util3.MainThreadHandler;
import app.vip.VipMainFragment;
import app.welfare.game.GameWelfarePage;

import cloud.telvonor.ui.SaveListFragment;

import sdk.core.SdkCore;
import sdk.menu.MenuAdapter;

import com.meta.android.mpg.account.internal.data.model.SvipInfo;
import com.meta.android.mpg.assistant.model.MenuType;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.MenuItem;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import com.meta.android.mpg.web.WebFragment;

import java.util.List;
import java.util.Objects;

public class GameMenuDialogFragment extends BaseFragmentPresenter<GameMenuPresenter> implements GameMenuView, EventListener {

    public static final String TAG = GameMenuDialogFragment.class.getSimpleName();

    private MenuAdapter adapter;
    private int screenHeight;
    private int screenWidth;
    /**
     * The menu type the caller asked to select, read from the arguments in onCreate. It stays null
     * when none was given, and the presenter then selects the first item.
     */
    private String menuType;

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            menuType = bundle.getString("key_select_menu_type");
        }
    }

    /**
     * Items come from the presenter, which has already dropped types with no MenuType mapping.
     * Five types get native pages, and every other type, including LECOIN, gets a web page.
     */
    private Fragment createMenuFragment(MenuItem item) {
        MenuType menuType = MenuType.getMenuType(item.type);
        switch (menuType) {
            case USER_CENTER:
                return UserCenterFragmentFactory.create();
            case S_VIP:
                return VipMainFragment.newInstance();
            case WELFARE:
                return GameWelfarePage.newInstance();
            case AI_CUT_TOOL:
                return DordaRexMainFragment.newInstance();
            case CLOUD_SAVE:
                return new SaveListFragment();
            default:
                return createWebFragment(item.url, item.title, item.type);
        }
    }

    private WebFragment createWebFragment(String url, String title, String menuType) {
        // For the coin menu the URL comes from registry entry 71 instead of the item. In every
        // case gameid, then source=sdk (unless a source is already present), then size=small are
        // appended.
        String targetUrl = MenuLinks.appendSize(MenuLinks.appendGameId(Objects.equals(menuType, MenuType.LECOIN.getType()) ?
                SdkCore.getInstance().getEntryRegistry().getEntry(71).url : url));
        return WebFragment.newInstanceWithTitle(targetUrl, title, menuType);
    }

    /**
     * Passes no type, so the first menu entry is selected.
     */
    public static void showDialog(FragmentManager manager, BaseDialogFragment.OnDismissListener listener) {
        showDialogWithMenuType(manager, null, listener);
    }

    /**
     * 展示Dialog，指定选中的按钮
     */
    public static void showDialogWithMenuType(FragmentManager manager, String menuType, BaseDialogFragment.OnDismissListener listener) {
        GameMenuDialogFragment dialogFragment = new GameMenuDialogFragment();
        // Arguments are set only for a non-empty type, so readArguments otherwise leaves menuType
        // null.
        if (!TextUtils.isEmpty(menuType)) {
            Bundle bundle = new Bundle();
            bundle.putString("key_select_menu_type", menuType);
            dialogFragment.setArguments(bundle);
        }
        dialogFragment.setDismissListener(listener);
        dialogFragment.show(manager, TAG);
    }


    /**
     * Reports the click, then either hands off to the community screen or, for an unselected item,
     * replaces the content page. Clicking the already selected item only reapplies the selection.
     */
    private void onMenuClicked(MenuItem item, int position) {
        if (item == null) return;
        EventReporter.reportFloatingMenuClick(item.title);

        // 社区
        if (item.isGameCircle()) {
            EventReporter.reportClickCommunityTab();

            // The community item is highlighted but never becomes the content page. The method
            // returns before the loop below, so the previously selected item keeps its flag as
            // well.
            if (!item.selected) {
                item.selected = true;
                adapter.notifyDataSetChanged();
            }
            selectMenuDelayed(item);
            return;
        }

        if (!item.selected) {
            if (item.isDordaRexTool()) {
                EventReporter.trackEnterClick();
            }
            showMenuContent(item);
        }

        // 设置选中效果
        List<MenuItem> menus = adapter.getData();
        // Leaves only the clicked position selected, so the list highlight matches the page shown.
        for (int i = 0; i < menus.size(); i++) {
            menus.get(i).selected = position == i;
        }
        adapter.notifyDataSetChanged();
    }

    private boolean shouldRefreshSvip() {
        // Refreshes only when SVIP is enabled and the cached flag asks for it. The flag defaults
        // to false.
        return SdkCore.getInstance().getInitConfig().isSvipEnabled()
                && CacheStore.getBoolean(getActivity(), "key_need_refresh_svip", false);
    }

    private boolean hasDordaRexTool(List<MenuItem> list) {
        for (MenuItem item : list) {
            if (MenuType.AI_CUT_TOOL.getType().equals(item.type)) {
                return true;
            }
        }
        return false;
    }

    private void showMenuContent(MenuItem item) {
        // Does nothing once the activity is gone or finishing, so no transaction runs against it.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (Objects.equals(item.type, MenuType.LECOIN.getType())) {
            EventReporter.reportLecoinPageShow();
        }
        // commitAllowingStateLoss lets the swap go through even after state was saved, but the
        // change is lost if that state is restored.
        getChildFragmentManager().beginTransaction()
                .replace(ResourceUtil.getViewId("fl_container"), createMenuFragment(item))
                .commitAllowingStateLoss();
    }

    private void selectMenuDelayed(MenuItem item) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // The community highlight stays for 200 ms. Then the screen opens and the flag is cleared.
        MainThreadHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityNavigator.openGameCircle(getActivity());
                item.selected = false;
                adapter.notifyDataSetChanged();
            }
        }, 200);
    }

    private boolean hasGameCircle(List<MenuItem> list) {
        for (MenuItem item : list) {
            if (MenuType.GAME_CIRCLE.getType().equals(item.type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFirstShow() {
        // Builds the list at once from the current state. If an SVIP refresh is pending, the list
        // is rebuilt after a successful, non-null user-info fetch, and a failure keeps the first
        // list.
        presenter.loadMenus(menuType);
        // reload the menus once user info has been refreshed
        if (shouldRefreshSvip()) {
            AccountManager.getInstance().fetchUserInfo(new ResultCallback<SvipInfo>() {
                @Override
                public void onSuccess(SvipInfo svipInfo) {
                    if (svipInfo != null) {
                        presenter.loadMenus(menuType);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // ignored
                }
            });
        }

    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected int getGravity() {
        return Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }

    @Override
    protected int getAnimationStyle() {
        return ResourceUtil.getStyleId(getActivity(), "MpgTranslateLeftAnimationStyle");
    }

    @Override
    protected int getDialogHeight() {
        // In landscape this is the screen height minus 20 dp above and below, for example 1080 −
        // 60×2 = 960 px at density 3. In portrait it is a scaled 318.
        return screenWidth > screenHeight ? screenHeight - DisplayUtils.dpToPx(getActivity(), 20) * 2 : ScreenUtils.scaleWidth(318);
    }

    @Override
    protected int getDefaultWidth() {
        // In landscape this is a scaled 340. In portrait it is the screen width minus 20 dp, for
        // example 1080 − 60 = 1020 px at density 3.
        return screenWidth > screenHeight ? ScreenUtils.scaleHeight(340) : screenWidth - DisplayUtils.dpToPx(getActivity(), 20);
    }

    @Override
    protected void initViews() {
        ListView listView = (ListView) getView().findViewById(ResourceUtil.getViewId("list_view"));
        // A transparent selector removes the default press highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new MenuAdapter(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item and its position go together, so the selection loop can match
                // by index.
                onMenuClicked(adapter.getItem(position), position);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_account_game_menu_dialog");
    }

    public void refreshMenus() {
        // Redraws the current items without rebuilding them. The adapter is null before initViews.
        if (null != adapter) adapter.notifyDataSetChanged();
    }

    @Override
    protected int getThemeStyle() {
        return ResourceUtil.getStyleId(getActivity(), "MpgSDKDialogFragmentStyleNotDim");
    }

    @Override
    protected GameMenuPresenter createPresenter() {
        return new GameMenuPresenter(this);
    }

    @Override
    public void onEvent(Event event) {
        // Both codes close the dialog, and any other code is ignored.
        switch (event.getCode()) {
            case 1005:
            case 1002:
                dismiss();
                break;
        }
    }

    @Override
    public void onMenusLoaded(List<MenuItem> menus, int selectIndex) {
        // The adapter is filled and exposure events are sent even when the fragment is detached.
        // Only loading the content page needs an attached fragment.
        adapter.setData(menus);
        if (hasGameCircle(menus)) {
            EventReporter.reportShowCommunityTab();
        }
        if (hasDordaRexTool(menus)) {
            EventReporter.trackEnterShow();
        }
        if (getActivity() == null || !isAdded()) return;
        // selectIndex comes from the presenter's applySelection, and it is 0 when the requested
        // type is absent or matches nothing.
        MenuItem curItem = menus.get(selectIndex);
        showMenuContent(curItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // Read once here. The size getters compare these values to choose the landscape or
        // portrait layout.
        this.screenWidth = DisplayUtils.getScreenWidth(getActivity());
        this.screenHeight = DisplayUtils.getScreenHeight(getActivity());

        // Each registration is paired with an unregister in onDestroy, so the bus drops this
        // fragment once it is destroyed.
        EventBus.getInstance().register(1005, this);
        EventBus.getInstance().register(1002, this);
        // 小浮球展开埋点
        EventReporter.reportBoxShow();
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(1005, this);
        EventBus.getInstance().unregister(1002, this);

        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Restores the float ball whenever the menu closes, whether the user dismissed it or a bus
        // event did.
        FloatBallController.getInstance().showCurrentBall();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
