package com.alverio.torvodex.wheel.widget;

import android.content.Context;

/**
 * Two-level table for the two-level picker (DialogUtil.showTwoLevelPicker): provinces holds the
 * first level (the industry groups an organisation picks from), cities[i] the second level of
 * provinces[i]. initData() fills the static tables once.
 */
public class CityData {

	public static String[] provinces;
	public static String[][] cities;

	/** First-level name, then its second-level names. */
	private static final String[][] TABLE = {
			{"IT/互联网/通信", "计算机软件", "互联网/电子商务", "IT服务", "通信/电信", "电子技术/半导体"},
			{"金融", "银行", "保险", "证券/投资", "基金"},
			{"教育", "学校", "培训机构", "教育管理"},
			{"政府/非营利组织", "政府机关", "事业单位", "社会团体"},
			{"医疗卫生", "医院", "医药", "医疗器械"},
			{"制造业", "机械", "汽车", "服装/纺织", "食品"},
			{"房地产/建筑", "房地产开发", "建筑工程", "物业管理"},
			{"贸易/零售", "批发", "零售", "进出口"},
			{"交通/物流", "交通运输", "物流/仓储"},
			{"文化/传媒", "广告", "媒体/出版", "文化艺术"},
			{"服务业", "酒店/餐饮", "旅游", "咨询"},
			{"能源/环保", "电力", "石油/化工", "环保"},
			{"农林牧渔", "农业", "林业", "畜牧业", "渔业"},
			{"其他", "其他"},
	};

	private static CityData instance;

	private CityData(Context context) {
	}

	public static synchronized CityData getInstance(Context context) {
		if (instance == null) {
			instance = new CityData(context);
		}
		return instance;
	}

	public void initData() {
		if (provinces != null && provinces.length > 0) {
			return;
		}
		String[] first = new String[TABLE.length];
		String[][] second = new String[TABLE.length][];
		for (int i = 0; i < TABLE.length; i++) {
			first[i] = TABLE[i][0];
			second[i] = new String[TABLE[i].length - 1];
			System.arraycopy(TABLE[i], 1, second[i], 0, second[i].length);
		}
		cities = second;
		provinces = first;
	}
}
