/*
 * Builds the floating menu list and passes it to the view. Fixed entries come first: user center,
 * then the AI cut tool and VIP when their checks pass. The init config's list follows. Hidden or
 * unmapped types are then removed, selection flags are set, and the list goes to onMenusLoaded
 * with the selected index.
 */
package app.menu;

import android.text.TextUtils;

import app.branorex.CloudSaveProvider;
import app.gardero.SdkLocator;
import b.b.a.a.d.server.NetworkConfig;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import app.vip.VipChecker;

import com.meta.android.mpg.assistant.model.MenuType;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.MenuItem;

import sdk.core.SdkCore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameMenuPresenter extends BasePresenter<GameMenuView> implements MvpView {
    public GameMenuPresenter(GameMenuView view) {
        super(view);
    }

    private MenuItem createUserCenterItem() {
        MenuItem item = new MenuItem();
        item.type = MenuType.USER_CENTER.getType();
        return item;
    }

    private MenuItem createSvipItem() {
        MenuItem item = new MenuItem();
        item.type = MenuType.S_VIP.getType();
        item.title = ResourceUtil.getString("mpg_svip_special_area");
        item.sortIndex = ResourceUtil.getDrawableId("mpg_icon_menu_vip");
        item.badgeCount = ResourceUtil.getDrawableId("mpg_icon_menu_vip_selected");
        return item;
    }

    /**
     * With no requested type, item 0 is selected. Otherwise every item whose type equals it is
     * selected and the last such index is returned. If nothing matches, no item is marked and 0 is
     * returned.
     */
    private int applySelection(List<MenuItem> menus, String selectMenuType) {
        int defaultSelIndex = 0;
        for (int index = 0; index < menus.size(); index++) {
            MenuItem menuItem = menus.get(index);
            if (TextUtils.isEmpty(selectMenuType)) {
                menuItem.selected = index == defaultSelIndex;
            } else if (menuItem.type.equals(selectMenuType)) {
                menuItem.selected = true;
                defaultSelIndex = index;
            } else {
                menuItem.selected = false;
            }
        }
        return defaultSelIndex;
    }

    private void removeHiddenMenus(List<MenuItem> menus) {
        Iterator<MenuItem> it = menus.iterator();
        while (it.hasNext()) {
            MenuItem menuItem = it.next();
            MenuType menuType = MenuType.getMenuType(menuItem.type);
            // Keeps an item only if its type maps to a MenuType that is not hidden, so unknown
            // types are removed too. Removing through the iterator keeps the loop valid.
            if (menuType != null && !isMenuHidden(menuType)) {
                continue;
            }
            it.remove();
        }
    }

    // true when the menu's feature is unavailable, or it needs token support that is missing
    private boolean isMenuHidden(MenuType menuType) {
        boolean isValid = false;
        if (MenuType.GAME_CIRCLE == menuType) {
            isValid = SdkLocator.getHelper().isEnabled();
        } else if (MenuType.CLOUD_SAVE == menuType) {
            isValid = CloudSaveProvider.getService().isSupported();
        } else {
            isValid = true;
        }
        // An available feature is still hidden when it needs token support and token mode is off.
        if (isValid) {
            return !NetworkConfig.getInstance().isTokenMode() && menuType.isNeedSupportToken();
        }
        return true;
    }

    private MenuItem createDordaRexItem() {
        MenuItem item = new MenuItem();
        item.type = MenuType.AI_CUT_TOOL.getType();
        item.title = ResourceUtil.getString("mpg_ai_cut_party");
        item.icon = "https://cdn.example/online/wa1sijQjkcs81703570501509.png";
        item.iconSelected = "https://cdn.example/online/wa1sijQjkcs81703570501509.png";
        return item;
    }

    private void buildMenus(String selectMenuType) {
        // addAll copies the config's item references, so the selection flags set later are written
        // onto those shared items.
        List<MenuItem> menuList = SdkCore.getInstance().getInitConfig().menuList;
        List<MenuItem> menus = new ArrayList<>();
        // add user center menu
        menus.add(createUserCenterItem());
        // add AI cut-tool entry
        if (MenuAvailability.shouldShowDordaRexTool()) {
            menus.add(createDordaRexItem());
        }
        // add VIP
        if (VipChecker.isVipPurchasable()) {
            menus.add(createSvipItem());
        }
        if (menuList != null) {
            menus.addAll(menuList);
        }
        // remove hidden menus
        removeHiddenMenus(menus);
        // mark default selected menu
        int selectIndex = applySelection(menus, selectMenuType);
        // The view may already be gone, in which case the result is dropped.
        if (view != null) {
            view.onMenusLoaded(menus, selectIndex);
        }
    }


    public void loadMenus(String menuType) {
        buildMenus(menuType);
    }
}
