/*
 * Holds three cut-out asset slots; any slot left unset stays null.
 */
package com.meta.android.mpg.tool.dordarex.data.model;

/**
 * 三个抠图资产
 */
public class CutOutAssetTriple {
    public CutOutAssetInfo first;
    public CutOutAssetInfo second;
    public CutOutAssetInfo third;
}
