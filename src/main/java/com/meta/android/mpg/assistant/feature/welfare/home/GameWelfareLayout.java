/*
 * Shows welfare items under a row of tabs: one tab for all items, then one tab per group, with the
 * list below filtered by the selected tab. setWelfareData flattens the groups into one item list
 * through fillWelfareList, resets the selection to the all tab, rebuilds the tab views and then
 * reloads the adapter. A tab click changes selectedTag, then restyles the existing tab views and
 * refilters the list without rebuilding them. A row click goes to openWelfareLink and an
 * action-button click goes to onActionClick; both report to the OnActionCallback. The constructor
 * runs init, which sets allTag, the views and the adapter that every other method relies on.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.menu.MenuLinks;
import app.util3.AppContext;
import app.util3.Logger;
import app.util3.ScreenUtils;
import app.click.ClickListener;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import welfare.list.WelfareAdapter;

public class GameWelfareLayout extends LinearLayout {

    private LinearLayout tabLayout;
    private ListView listView;

    /**
     * Every item from every group, in input order. fillWelfareList rebuilds it and
     * getShowWelfareList filters it.
     */
    private List<WelfareInfo> welfareList = new ArrayList<>();
    /**
     * When data is present, the first entry is allTag and the rest follow the group order. When
     * the input is null or empty, the list is empty and even the all tab is absent.
     */
    private List<Tab> tabs = new ArrayList<>();
    private String allTag;  // 全部的 TAB 标签
    private String selectedTag; // 被选中的 TAB 标签

    private WelfareAdapter adapter;
    private OnActionCallback actionCallback;

    /**
     * The title is the tab's label, its view tag and the key matched against each item's
     * groupText.
     */
    private static class Tab {

        public Tab(String title) {
            this.title = title;
        }

        public String title;
    }

    /**
     * Calls init here so allTag, tabLayout and adapter are set before any public setter runs.
     */
    public GameWelfareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * All tab views share this listener and read their title from the view tag. A click on the tab
     * that is already selected returns early, so nothing is restyled or reloaded.
     */
    private ClickListener tabClickListener = new ClickListener() {
        @Override
        public void onViewClick(View view) {
            String tag = (String) view.getTag();
            if (tag == null || tag.equals(selectedTag)) {
                return;
            }

            // selectedTag must change first, because both refresh calls below read it.
            selectedTag = tag;
            refreshTabStyles();
            refreshAdapter();
        }
    };

    /**
     * Has effect only once init has created the adapter.
     */
    public void setFromVipWelfare(boolean isFromVip){
        if(adapter!=null){
            adapter.setAltStyle(isFromVip);
        }
    }

    /**
     * Inflates with a null parent, so the layout params passed to addView in refreshTabs apply.
     * The tag set below is what the click listener and refreshTabStyles read.
     */
    private View createTabView(String title) {
        View view = LayoutInflater.from(getContext())
                .inflate(ResourceUtil.getLayoutId("mpg_item_tab_welfare"), null);

        TextView tabContent = view.findViewById(ResourceUtil.getId("tv_tab_content"));
        View indicatorView = view.findViewById(ResourceUtil.getId("view_indicator"));
        tabContent.setText(title);

        view.setOnClickListener(tabClickListener);
        view.setTag(title);

        updateTabStyle(tabContent, indicatorView, title);
        return view;
    }

    /**
     * Throws away every tab view and inflates new ones from tabs. Each gets a fixed 36dp height
     * and a width that wraps its content.
     */
    private void refreshTabs() {
        tabLayout.removeAllViews();
        for (Tab tab : tabs) {
            View tabView = createTabView(tab.title);
            LayoutParams param = getTabItemLayoutParam();
            tabLayout.addView(tabView, param);
        }
    }

    /**
     * A tab is selected only when its title equals selectedTag, so a null selectedTag leaves every
     * tab unselected. A selected tab gets the highlight colour, fake bold text and a visible
     * indicator. An unselected tab turns grey, and its indicator becomes GONE and takes no space.
     */
    private void updateTabStyle(TextView tabTitle, View indicatorView, String title) {
        boolean selected = (selectedTag != null && selectedTag.equals(title));
        tabTitle.setTextColor(Color.parseColor(selected ? "#FF7210" : "#999999"));
        tabTitle.getPaint().setFakeBoldText(selected);
        indicatorView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new list on every call. With allTag selected it returns every item. Otherwise it
     * keeps only the items whose groupText equals selectedTag. For example, with group A holding 2
     * items and group B holding 1, selecting B yields 1 item.
     */
    private List<WelfareInfo> getShowWelfareList() {
        List<WelfareInfo> showList = new ArrayList<>();
        if (allTag.equals(selectedTag)) {
            showList.addAll(welfareList);
        } else {
            for (WelfareInfo item : welfareList) {
                if (item.groupText != null && item.groupText.equals(selectedTag)) {
                    showList.add(item);
                }
            }
        }
        return showList;
    }

    private LayoutParams getTabItemLayoutParam() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 36dp height is converted to pixels through the application context.
        lp.height = ScreenUtils.dpToPx(AppContext.get(), 36.0F);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return lp;
    }

    /**
     * Both lists are cleared before the null check, so old data never survives an empty update.
     * Every group adds a tab, even a group with no activities, and that tab then filters to an
     * empty list. Items are changed in place. For a group of 3 items, showTitle becomes true,
     * false, false and totalCountGroup is 3 on each.
     */
    private void fillWelfareList(List<WelfareGroup> list) {
        welfareList.clear();
        tabs.clear();

        if(list==null || list.isEmpty()){
            return;
        }

        tabs.add(new Tab(allTag));  // 添加第一个 tab（全部）
        for (WelfareGroup group : list) {
            tabs.add(new Tab(group.groupText));     // 添加分类的 tab
            List<WelfareInfo> list2 = group.activityList;

            if (list2 == null || list2.isEmpty()) {
                continue;
            }
            int size = list2.size();
            for (int i = 0; i < size; i++) {
                WelfareInfo welfareInfo = list2.get(i);
                welfareInfo.groupText = group.groupText;
                welfareInfo.showTitle = i == 0;
                welfareInfo.totalCountGroup = size;
                welfareList.add(welfareInfo);
            }
        }
    }

    /**
     * 福利可领取，或已领取但尚未使用时，操作按钮可用
     */
    private boolean isClaimable(WelfareInfo item) {
        return item.canGetWelfare() || (item.hasGotWelfare() && !item.hasUsed());
    }

    /**
     * Restyles the current tab views in place from their tags, so no views are inflated again.
     */
    private void refreshTabStyles() {
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tabLayout.getChildAt(i);
            String tag = (String) child.getTag();
            TextView tabContent = child.findViewById(ResourceUtil.getId("tv_tab_content"));
            View indicatorView = child.findViewById(ResourceUtil.getId("view_indicator"));
            updateTabStyle(tabContent, indicatorView, tag);
        }
    }

    /**
     * The callback is notified first for every item type. Coupon items stop there and open
     * nothing.
     */
    private void openWelfareLink(WelfareInfo item) {
        if (actionCallback != null) {
            actionCallback.onItemClick(item);
        }
        if (item.isCouponType()) {
            return;
        }
        String urlStr;
        // A link item uses its jumpUrl. Any other item uses the detail URL of its first award, or
        // null when it has no awards. The chosen value goes to MenuLinks.openLink unchanged.
        if (item.isLinkType()) {
            urlStr = item.jumpUrl;
        } else {
            if (item.awardList != null && !item.awardList.isEmpty()) {
                urlStr = item.awardList.get(0).awardDetailUrl;
            } else {
                urlStr = null;
            }
        }

        Logger.logTagged("GameWelfareLayout", "onItemClick jumpUrl = " + urlStr);
        MenuLinks.openLink(getContext(), urlStr);
    }

    /**
     * Group titles are enabled only while the all tab is selected. The list passed to the adapter
     * is rebuilt from welfareList on each call.
     */
    private void refreshAdapter() {
        adapter.setGroupTitleEnabled(selectedTag != null && selectedTag.equals(allTag));
        adapter.setData(getShowWelfareList());
    }

    /**
     * Does nothing unless isClaimable passes. canGetWelfare is checked first, so an item for which
     * both checks are true goes to onJoinWelfare. The else branch is reached only for claimed,
     * unused items, which go to onUseWelfare.
     */
    private void onActionClick(WelfareInfo item) {
        if (!isClaimable(item)) {
            return;
        }

        if(item.canGetWelfare()){   // 可以领取福利
            if(actionCallback!=null){
                actionCallback.onJoinWelfare(item);
            }
        }else if(item.hasGotWelfare()){     // 已经领取了福利
            if(actionCallback!=null){
                actionCallback.onUseWelfare(item);
            }
        }
    }

    /**
     * The all tab starts out selected. The layout is inflated into this view before findViewById
     * runs. The adapter's listener routes each click by the clicked view's id.
     */
    public void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        allTag = ResourceUtil.getString("mpg_all");
        selectedTag = allTag;       // 默认选中全部
        inflate(context, ResourceUtil.getLayoutId("mpg_game_assistant_layout_game_welfare"), this);

        tabLayout = findViewById(ResourceUtil.getId("ll_tab"));
        listView = findViewById(ResourceUtil.getId("list_view"));

        adapter = new WelfareAdapter(getContext(), new WelfareAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, WelfareInfo item) {
                int viewId = v.getId();
                if (viewId == ResourceUtil.getId("rl_parent_content")) { // 点击了整个福利 item
                    openWelfareLink(item);
                } else if (viewId == ResourceUtil.getId("tv_action")) {  // 点击了操作按钮
                    onActionClick(item);
                }
            }
        });

        listView.setAdapter(adapter);
    }

    /**
     * 成功领取福利后更新界面
     *
     * @param activityId 福利 id
     * @param data       领取成功返回的数据
     */
    public void updateJoinState(String activityId, WelfareJoinInfo data) {
        // Takes the first item in the adapter's data whose activityId matches. Items with a null
        // activityId are skipped. If nothing matches, the list is left unchanged.
        WelfareInfo joinWelfareInfo = null;
        for (WelfareInfo item : adapter.getData()) {
            if (item.activityId != null && item.activityId.equals(activityId)) {
                joinWelfareInfo = item;
                break;
            }
        }

        if (joinWelfareInfo != null) {
            joinWelfareInfo.updateJoinData(data);
            adapter.notifyDataSetChanged();
        }

    }

    public void setOnActionCallback(OnActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * The order matters: fill the lists, reset the selection to the all tab, build the tab views
     * (styled from selectedTag), then load the list. A null input leaves no tabs and an empty
     * list.
     */
    public void setWelfareData(List<WelfareGroup> welfareGroups) {
        fillWelfareList(welfareGroups);
        selectedTag = allTag;
        refreshTabs();
        refreshAdapter();
    }

    /**
     * onItemClick fires for every row click, before any link is opened. The join and use callbacks
     * fire only for items that pass isClaimable.
     */
    public interface OnActionCallback {
        /**
         * 已领取福利的操作回调
         * @param welfareInfo 福利信息
         */
        void onUseWelfare(WelfareInfo welfareInfo);

        /**
         * item 的点击回调
         * @param welfareInfo 福利信息
         */
        void onItemClick(WelfareInfo welfareInfo);

        /**
         * 点击领取回调
         * @param welfareInfo 福利信息
         */
        void onJoinWelfare(WelfareInfo welfareInfo);
    }
}
