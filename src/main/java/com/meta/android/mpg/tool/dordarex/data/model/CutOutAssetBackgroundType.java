/*
 * Lists five named background options; their order of declaration sets each constant's ordinal.
 */
package com.meta.android.mpg.tool.dordarex.data.model;

public enum CutOutAssetBackgroundType {
    GREEN,
    BLUE,
    YELLOW,
    PURPLE,
    PINK
}
