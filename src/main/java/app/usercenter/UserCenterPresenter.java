/*
 * Builds the user-center data for the view: the current account from AccountManager, the ordered
 * menu list, and whether the message entry gets a red dot. loadMenuItems pushes the list through
 * showItems and then calls checkMessageRedDot, whose result reaches setMessageRedDot.
 * updateUserInfo stores the account in the public userInfo field that the fragment reads on
 * clicks. Each call to the view is skipped when view is null.
 */
package app.usercenter;

import android.support.annotation.DrawableRes;

import app.account.AccountManager;
import app.message.MessageManager;
import app.gardero.SdkLocator;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import app.util3.StringUtil;
import sdk.core.SdkCore;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class UserCenterPresenter extends BasePresenter<UserCenterView> implements MvpView {

  private MessageManager userInfoRepo = new MessageManager();
  /**
   * Set only by updateUserInfo; the fragment reads bindPhone from it, so it stays null until that
   * call.
   */
  public AccountInfo userInfo;
    public UserCenterPresenter(UserCenterView view) {
    super(view);
  }

  private MenuItem createItem(String title, @DrawableRes int iconRes, int type) {
    MenuItem item = new MenuItem();
    item.title = title;
    item.iconRes = iconRes;
    item.type = type;
    return item;
  }

  /**
   * The init config flag showGameRecList and the helper's isRecommendSupported must both be true.
   */
  private boolean isRecommendEnabled() {
    boolean xmlConfig = SdkCore.getInstance().getInitConfig().showGameRecList
            && SdkLocator.getHelper().isRecommendSupported() ;

    return xmlConfig ;

  }

  public void checkMessageRedDot() {
    userInfoRepo.loadLatestMessage(new ResultCallback<PlayerMessage>() {
      @Override
      public void onSuccess(PlayerMessage playerMessage) {
        if (view != null) {
          // Any non-null latest message turns the dot on and a null one turns it off; a failed
          // load leaves the dot as it was.
          view.setMessageRedDot(playerMessage != null);
        }
      }

      @Override
      public void onFailure(int i, String s) {

      }
    });
  }

  /**
   * The list is rebuilt from scratch on each call, so earlier red-dot state is lost until
   * checkMessageRedDot answers again. The order is: recommend (if enabled), message center,
   * password and phone (account mode with a non-empty account), one real-name entry, screen
   * record, customer service, feedback. For example, a user with an empty account, real name bound
   * and recommend off gets five items.
   */
  public void loadMenuItems() {
    List<MenuItem> list = new ArrayList<>();
    AccountInfo userInfo = AccountManager.getInstance().getAccount();

    if(isRecommendEnabled()){
      list.add(createItem(
              ResourceUtil.getString("mpg_more_recommend"),
              ResourceUtil.getDrawableId("mpg_ic_more_rec"),
              MenuItem.TYPE_RECOMMEND));
    }
    list.add(createItem(
            ResourceUtil.getString("mpg_message_center"),
            ResourceUtil.getDrawableId("mpg_ic_message"),
            MenuItem.TYPE_MESSAGE_CENTER));

    // 是纯账号登录的，才支持修改密码
    if (!StringUtil.isEmpty(userInfo.account) && SdkLocator.getHelper().isAccountMode()) {
      list.add(createItem(
              ResourceUtil.getString("mpg_modify_password"),
              ResourceUtil.getDrawableId("mpg_ic_modify_password"),
              MenuItem.TYPE_MODIFY_PASSWORD));
      // The title is picked here from bindPhone, so it reflects the account read at the top of
      // this method.
      list.add(createItem(
              userInfo.bindPhone ? "修改绑定手机" : "绑定手机",
              ResourceUtil.getDrawableId("mpg_bind_account"),
              MenuItem.TYPE_BIND_PHONE));
    }

    if (userInfo.realNameBound) {
      list.add(createItem(
              ResourceUtil.getString("mpg_see_real_name"),
              ResourceUtil.getDrawableId("mpg_ic_real_name_info"),
              MenuItem.TYPE_VIEW_REAL_NAME));
    } else {
      list.add(createItem(
              ResourceUtil.getString("mpg_go_real_name"),
              ResourceUtil.getDrawableId("mpg_ic_real_name_info"),
              MenuItem.TYPE_START_REAL_NAME));
    }

    list.add(createItem(
            ResourceUtil.getString("mpg_screen_record"),
            ResourceUtil.getDrawableId("mpg_ic_screen_record"),
            MenuItem.TYPE_SCREEN_RECORD));
    list.add(createItem(
            ResourceUtil.getString("mpg_customer_service_center"),
            ResourceUtil.getDrawableId("mpg_ic_online__customer_service"),
            MenuItem.TYPE_CUSTOMER));
    list.add(createItem(
            ResourceUtil.getString("mpg_feedback"),
            ResourceUtil.getDrawableId("mpg_ic_feedback"),
            MenuItem.TYPE_FEEDBACK));


    if (view != null) {
      view.showItems(list);
    }

    // Called after showItems so that setMessageRedDot finds the items, since it returns early on
    // an empty list.
    checkMessageRedDot();
  }

  public void updateUserInfo() {
    userInfo = AccountManager.getInstance().getAccount();
    if (view != null) {
      view.showUserInfo(userInfo);
    }
  }

  /**
   * Plain holder that the adapter binds and the fragment switches on by type; redDot is mutable so
   * the fragment can change it in place and refresh the adapter.
   */
  static class MenuItem {

    String title;
    int type;
    @DrawableRes
    int iconRes;

    boolean redDot = false;

    /**
     * The type values are distinct but not in display order; handleItemClick matches on them.
     */
    public static final int TYPE_MODIFY_PASSWORD = 1;// 修改密码
    public static final int TYPE_BIND_PHONE = 2;// 绑定手机
    public static final int TYPE_VIEW_REAL_NAME = 3;// 查看实名认证
    public static final int TYPE_START_REAL_NAME = 8;// 跳转实名认证
    public static final int TYPE_CUSTOMER = 4;// 在线客服
    public static final int TYPE_FEEDBACK = 5;// 问题反馈
    public static final int TYPE_SCREEN_RECORD = 6;// 录屏
    public static final int TYPE_MESSAGE_CENTER = 7;   // 消息中心
    public static final int TYPE_RECOMMEND = 9;   // 推荐
  }
}
