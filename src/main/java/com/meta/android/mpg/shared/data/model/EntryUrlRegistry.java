/*
 * Resolves entry codes to EntryItem pages, preferring items merged into an instance over a shared
 * built-in table. The static block fills defaultEntries once, keying each item by its own code.
 * mergeEntries layers validated items onto the instance map. getEntry looks there first and falls
 * back to the defaults.
 */
package com.meta.android.mpg.shared.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryUrlRegistry {
    public static Map<Integer, EntryItem> defaultEntries;

    static {
        defaultEntries = new HashMap<>();
        defaultEntries.put(61, new EntryItem(61, "我的礼包", "https://app-v6.gamehub.example/giftprops.html"));
        defaultEntries.put(76, new EntryItem(76, "我的优惠券", "https://app-v6.gamehub.example/minecoupon.html"));
        defaultEntries.put(70, new EntryItem(70, "乐币充值", "https://app-v6.gamehub.example/rechargeleicon.html"));
        defaultEntries.put(71, new EntryItem(71, "我的乐币", "https://app-v6.gamehub.example/minelb.html"));
        defaultEntries.put(81, new EntryItem(81, "金钻特权", "https://app-v6.gamehub.example/userprivacy/lianyun/privilege.html"));
        defaultEntries.put(55, new EntryItem(55, "会员充值", "https://app-v7.gamehub.example/home/member/"));
        defaultEntries.put(115, new EntryItem(115, "会员充值", "https://app-v7.gamehub.example/home/member/optimize"));
        defaultEntries.put(117, new EntryItem(117, "云存档使用指南", "https://app-v7.gamehub.example/home/member/cloud_archive_usage_guide/"));
    }

    /**
     * Returns a new list of the built-in codes only, in HashMap order, so codes that exist only
     * among merged items are not included.
     */
    public static List<Integer> getEntryIds() {
        return new ArrayList<>(defaultEntries.keySet());
    }

    public Map<Integer, EntryItem> entries;

    /**
     * Example: after merging a valid item with code 61, getEntry(61) returns it, getEntry(76) with
     * nothing merged returns the built-in item, and a code in neither map gives null.
     */
    public EntryItem getEntry(int id) {
        if (entries != null && entries.get(id) != null) {
            return entries.get(id);
        }
        return defaultEntries.get(id);
    }

    /**
     * Creates the map on the first call. Items failing isValid are dropped, which leaves the
     * default in force, and a later item with the same code replaces an earlier one.
     */
    public void mergeEntries(List<EntryItem> entries) {
        if (this.entries == null) {
            this.entries = new HashMap<>();
        }
        for (EntryItem item : entries) {
            if (item.isValid()) {
                this.entries.put(item.code, item);
            }
        }
    }


}
