package com.alverio.torvodex.wheel.widget;

import com.alverio.torvodex.view.activity.BaseActivity;

/**
 * Base of the screens with an address picker. It holds the three-level region table: provinces,
 * cities[province] and districts[province][city], filled once by initProvinceDatas().
 */
public class BaseCityActivity extends BaseActivity {

	public static String[] provinces;
	public static String[][] cities;
	public static String[][][] districts;

	/** Indices of the province, city and district that getPCDNo found. */
	protected int p_no, c_no, d_no;

	/** Province, then its cities, each city as "name:district,district,...". */
	private static final String[][] REGIONS = {
			{"北京市", "北京市:东城区,西城区,朝阳区,海淀区,丰台区,石景山区"},
			{"天津市", "天津市:和平区,河东区,河西区,南开区,河北区,红桥区"},
			{"河北省", "石家庄市:长安区,桥西区,新华区,裕华区", "唐山市:路南区,路北区,古冶区,开平区", "保定市:竞秀区,莲池区,满城区"},
			{"山西省", "太原市:小店区,迎泽区,杏花岭区,万柏林区", "大同市:平城区,云冈区"},
			{"内蒙古自治区", "呼和浩特市:新城区,回民区,玉泉区,赛罕区", "包头市:东河区,昆都仑区,青山区"},
			{"辽宁省", "沈阳市:和平区,沈河区,大东区,皇姑区,铁西区", "大连市:中山区,西岗区,沙河口区,甘井子区"},
			{"吉林省", "长春市:南关区,宽城区,朝阳区,二道区,绿园区", "吉林市:昌邑区,龙潭区,船营区,丰满区"},
			{"黑龙江省", "哈尔滨市:道里区,南岗区,道外区,香坊区", "齐齐哈尔市:龙沙区,建华区,铁锋区"},
			{"上海市", "上海市:黄浦区,徐汇区,长宁区,静安区,普陀区,虹口区,杨浦区,浦东新区"},
			{"江苏省", "南京市:玄武区,秦淮区,建邺区,鼓楼区,栖霞区", "苏州市:姑苏区,虎丘区,吴中区,相城区,吴江区", "无锡市:梁溪区,锡山区,惠山区,滨湖区"},
			{"浙江省", "杭州市:上城区,拱墅区,西湖区,滨江区,萧山区,余杭区", "宁波市:海曙区,江北区,北仑区,镇海区,鄞州区", "温州市:鹿城区,龙湾区,瓯海区"},
			{"安徽省", "合肥市:瑶海区,庐阳区,蜀山区,包河区", "芜湖市:镜湖区,弋江区,鸠江区"},
			{"福建省", "福州市:鼓楼区,台江区,仓山区,马尾区,晋安区", "厦门市:思明区,海沧区,湖里区,集美区,同安区,翔安区"},
			{"江西省", "南昌市:东湖区,西湖区,青云谱区,青山湖区", "九江市:濂溪区,浔阳区"},
			{"山东省", "济南市:历下区,市中区,槐荫区,天桥区,历城区", "青岛市:市南区,市北区,黄岛区,崂山区,李沧区,城阳区"},
			{"河南省", "郑州市:中原区,二七区,管城回族区,金水区,惠济区", "洛阳市:老城区,西工区,瀍河回族区,涧西区"},
			{"湖北省", "武汉市:江岸区,江汉区,硚口区,汉阳区,武昌区,青山区,洪山区", "宜昌市:西陵区,伍家岗区,点军区"},
			{"湖南省", "长沙市:芙蓉区,天心区,岳麓区,开福区,雨花区", "株洲市:荷塘区,芦淞区,石峰区,天元区"},
			{"广东省", "广州市:荔湾区,越秀区,海珠区,天河区,白云区,黄埔区,番禺区", "深圳市:罗湖区,福田区,南山区,宝安区,龙岗区,盐田区", "珠海市:香洲区,斗门区,金湾区"},
			{"广西壮族自治区", "南宁市:兴宁区,青秀区,江南区,西乡塘区", "桂林市:秀峰区,叠彩区,象山区,七星区"},
			{"海南省", "海口市:秀英区,龙华区,琼山区,美兰区", "三亚市:海棠区,吉阳区,天涯区,崖州区"},
			{"重庆市", "重庆市:渝中区,江北区,沙坪坝区,九龙坡区,南岸区,渝北区"},
			{"四川省", "成都市:锦江区,青羊区,金牛区,武侯区,成华区", "绵阳市:涪城区,游仙区,安州区"},
			{"贵州省", "贵阳市:南明区,云岩区,花溪区,乌当区,白云区", "遵义市:红花岗区,汇川区,播州区"},
			{"云南省", "昆明市:五华区,盘龙区,官渡区,西山区", "大理白族自治州:大理市"},
			{"西藏自治区", "拉萨市:城关区,堆龙德庆区,达孜区"},
			{"陕西省", "西安市:新城区,碑林区,莲湖区,雁塔区,未央区", "宝鸡市:渭滨区,金台区,陈仓区"},
			{"甘肃省", "兰州市:城关区,七里河区,西固区,安宁区", "天水市:秦州区,麦积区"},
			{"青海省", "西宁市:城东区,城中区,城西区,城北区"},
			{"宁夏回族自治区", "银川市:兴庆区,西夏区,金凤区"},
			{"新疆维吾尔自治区", "乌鲁木齐市:天山区,沙依巴克区,新市区,水磨沟区", "克拉玛依市:独山子区,克拉玛依区,白碱滩区,乌尔禾区"},
			{"台湾省", "台北市:中正区,大同区,中山区,松山区,大安区", "高雄市:新兴区,前金区,苓雅区"},
			{"香港特别行政区", "香港岛:中西区,湾仔区,东区,南区", "九龙:油尖旺区,深水埗区,九龙城区,黄大仙区,观塘区",
					"新界:荃湾区,屯门区,元朗区,北区,大埔区,西贡区,沙田区,葵青区,离岛区"},
			{"澳门特别行政区", "澳门半岛:花地玛堂区,圣安多尼堂区,大堂区,望德堂区,风顺堂区", "离岛:嘉模堂区,圣方济各堂区"},
			{"钓鱼岛", "钓鱼岛:钓鱼岛"},
	};

	/** Fills provinces, cities and districts from the region table. */
	protected void initProvinceDatas() {
		String[] p = new String[REGIONS.length];
		String[][] c = new String[REGIONS.length][];
		String[][][] d = new String[REGIONS.length][][];
		for (int i = 0; i < REGIONS.length; i++) {
			p[i] = REGIONS[i][0];
			c[i] = new String[REGIONS[i].length - 1];
			d[i] = new String[REGIONS[i].length - 1][];
			for (int j = 1; j < REGIONS[i].length; j++) {
				String[] cityAndDistricts = REGIONS[i][j].split(":");
				c[i][j - 1] = cityAndDistricts[0];
				d[i][j - 1] = cityAndDistricts[1].split(",");
			}
		}
		districts = d;
		cities = c;
		provinces = p;
	}

	/**
	 * Sets p_no, c_no and d_no to the indices of the given names in the tables; a name that is
	 * not found leaves index 0 at its level and below.
	 */
	protected void getPCDNo(String province, String city, String district) {
		p_no = 0;
		c_no = 0;
		d_no = 0;
		for (int i = 0; i < provinces.length; i++) {
			if (provinces[i].equals(province)) {
				p_no = i;
				for (int j = 0; j < cities[i].length; j++) {
					if (cities[i][j].equals(city)) {
						c_no = j;
						for (int k = 0; k < districts[i][j].length; k++) {
							if (districts[i][j][k].equals(district)) {
								d_no = k;
								break;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}
}
