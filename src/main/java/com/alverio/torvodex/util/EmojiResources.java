/*
 * Maps bracketed emoticon codes to drawable resource ids and splits the set into fixed-size pages
 * for a picker. Three parallel arrays share one index: EXP_CODES[i] names the image at
 * EXP_DRAWABLES[i] and at EXP_PNG_DRAWABLES[i], so any entry added, removed or reordered must
 * change in all three together. Code lookups scan the codes linearly, and the page methods slice
 * the arrays by page index using 20 entries per page.
 */
package com.alverio.torvodex.util;

import android.text.TextUtils;

import com.alverio.torvodex.R;

import java.util.Arrays;

public class EmojiResources {
	/**
	 * Fifty ids, index-aligned with EXP_PNG_DRAWABLES and EXP_CODES; its length also fixes
	 * EXP_PAGE_COUNT.
	 */
	public static final int[] EXP_DRAWABLES = { R.drawable.exp01, R.drawable.exp02, R.drawable.exp03, R.drawable.exp04,
			R.drawable.exp05, R.drawable.exp06, R.drawable.exp07, R.drawable.exp08, R.drawable.exp09, R.drawable.exp10,
			R.drawable.exp11, R.drawable.exp12, R.drawable.exp13, R.drawable.exp14, R.drawable.exp15, R.drawable.exp16,
			R.drawable.exp17, R.drawable.exp18, R.drawable.exp19, R.drawable.exp20, R.drawable.exp21, R.drawable.exp22,
			R.drawable.exp23, R.drawable.exp24, R.drawable.exp25, R.drawable.exp26, R.drawable.exp27, R.drawable.exp28,
			R.drawable.exp29, R.drawable.exp30, R.drawable.exp31, R.drawable.exp32, R.drawable.exp33, R.drawable.exp34,
			R.drawable.exp35, R.drawable.exp36, R.drawable.exp37, R.drawable.exp38, R.drawable.exp39, R.drawable.exp40,
			R.drawable.exp41, R.drawable.exp42, R.drawable.exp43, R.drawable.exp44, R.drawable.exp45, R.drawable.exp46,
			R.drawable.exp47, R.drawable.exp48, R.drawable.exp49, R.drawable.exp50 };

	public static final int[] EXP_PNG_DRAWABLES = { R.drawable.exp01_png, R.drawable.exp02_png, R.drawable.exp03_png,
			R.drawable.exp04_png, R.drawable.exp05_png, R.drawable.exp06_png, R.drawable.exp07_png,
			R.drawable.exp08_png, R.drawable.exp09_png, R.drawable.exp10_png, R.drawable.exp11_png,
			R.drawable.exp12_png, R.drawable.exp13_png, R.drawable.exp14_png, R.drawable.exp15_png,
			R.drawable.exp16_png, R.drawable.exp17_png, R.drawable.exp18_png, R.drawable.exp19_png,
			R.drawable.exp20_png, R.drawable.exp21_png, R.drawable.exp22_png, R.drawable.exp23_png,
			R.drawable.exp24_png, R.drawable.exp25_png, R.drawable.exp26_png, R.drawable.exp27_png,
			R.drawable.exp28_png, R.drawable.exp29_png, R.drawable.exp30_png, R.drawable.exp31_png,
			R.drawable.exp32_png, R.drawable.exp33_png, R.drawable.exp34_png, R.drawable.exp35_png,
			R.drawable.exp36_png, R.drawable.exp37_png, R.drawable.exp38_png, R.drawable.exp39_png,
			R.drawable.exp40_png, R.drawable.exp41_png, R.drawable.exp42_png, R.drawable.exp43_png,
			R.drawable.exp44_png, R.drawable.exp45_png, R.drawable.exp46_png, R.drawable.exp47_png,
			R.drawable.exp48_png, R.drawable.exp49_png, R.drawable.exp50_png };

	/**
	 * Lookup keys, matched exactly with the brackets included; position i selects the image at the
	 * same index in both drawable arrays.
	 */
	public static final String[] EXP_CODES = { "[鼓掌]", "[点赞]", "[OK]", "[呲牙]", "[微笑]", "[色]", "[傲慢]", "[偷笑]",
			"[憨笑]", "[惊讶]", "[流泪]", "[飞吻]", "[可怜]", "[抠鼻]", "[金钱]", "[委屈]", "[害羞]", "[晕]", "[抓狂]", "[发怒]",
			"[大骂]", "[汗]", "[汗颜]", "[握手]", "[胜利]", "[心动]", "[心碎]", "[抽烟]", "[哈欠]", "[困]", "[睡觉]", "[贱笑]",
			"[大笑]", "[被打]", "[快哭]", "[哭闹]", "[阴险]", "[疑问]", "[左哼]", "[右哼]", "[拽]", "[发呆]", "[衰]", "[吐]",
			"[眨眼]", "[踩]", "[生病]", "[恐惧]", "[太阳]", "[月亮]" };
	private static final int EXPRESSION_PER_PAGE_COUNT = 20;// 表情一页只设置20个
	/**
	 * Derived from EXP_DRAWABLES.length: 50 / 20 = 2.5, rounded up to 3 pages, the last one only
	 * partly filled.
	 */
	public static final int EXP_PAGE_COUNT = (int) Math
			.ceil((double) EXP_DRAWABLES.length / EXPRESSION_PER_PAGE_COUNT); // 表情总共页面数

	/**
	 * Returns the EXP_DRAWABLES id for the first exact match of code, or 0 for null, empty or
	 * unknown codes, so callers must treat 0 as no image.
	 */
	public static int getExpressionDrawable(String code) {
		if (TextUtils.isEmpty(code))
			return 0;
		for (int i = 0; i < EXP_CODES.length; i++) {
			if (TextUtils.equals(code, EXP_CODES[i])) {
				return EXP_DRAWABLES[i];
			}
		}

		return 0;
	}

	/**
	 * Returns a copy of one page of EXP_PNG_DRAWABLES, or null for an index outside 0 to
	 * EXP_PAGE_COUNT - 1. The end is clamped to the array length, so page 2 covers indices 40 to
	 * 49 and holds 10 ids, while pages 0 and 1 hold 20 each.
	 */
	public static int[] getExpressionPageDrawables(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= EXP_PAGE_COUNT)
			return null;

		return Arrays.copyOfRange(EmojiResources.EXP_PNG_DRAWABLES, pageIndex * EXPRESSION_PER_PAGE_COUNT,
				Math.min((pageIndex + 1) * EXPRESSION_PER_PAGE_COUNT, EmojiResources.EXP_PNG_DRAWABLES.length));
	}

	/**
	 * Same scan as getExpressionDrawable, but returns the id from EXP_PNG_DRAWABLES; 0 still means
	 * no match.
	 */
	public static int getExpressionPngDrawable(String code) {
		if (TextUtils.isEmpty(code))
			return 0;
		for (int i = 0; i < EXP_CODES.length; i++) {
			if (TextUtils.equals(code, EXP_CODES[i])) {
				return EXP_PNG_DRAWABLES[i];
			}
		}

		return 0;
	}

	/**
	 * Returns the code strings of one page from EXP_CODES, not drawable ids, starting at pageIndex
	 * × 20, or null for an out-of-range index.
	 */
	public static String[] getExpressionPagePngDrawables(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= EXP_PAGE_COUNT)
			return null;

		return Arrays.copyOfRange(EmojiResources.EXP_CODES, pageIndex * EXPRESSION_PER_PAGE_COUNT,
				(pageIndex * EXPRESSION_PER_PAGE_COUNT + EXPRESSION_PER_PAGE_COUNT));
	}
}
