package com.ai.ipu.mobile.ui.chart.util;

/**
 * @类功能说明： 色彩管理
 *
 */
public enum ColorCategory {
	
	/**
	 * AliceBlue:6 一块染成蓝色的纯白亚麻制品。 a piece of white linen that is dyed blue
	 */
	AliceBlue(0xfff0f8ff),


	/**
	 * AntiqueWhite:12 古董的白色
	 */
	AntiqueWhite(0xfffaebd7),

	/**
	 * Aqua:6 绿篮子鱼
	 */
	Aqua(0xff00ffff),

	/**
	 * Aquamarine:9 绿色宝石，海蓝宝石
	 */
	Aquamarine(0xff7fffd4),

	/**
	 * Azure:5 蓝色, 浅天蓝色
	 */
	Azure(0xfff0ffff),

	/**
	 * Beige:5 灰棕色，米色的
	 */
	Beige(0xfff5f5dc),

	/**
	 * Bisque:6 饼状小块；精酱
	 */
	Bisque(0xffffe4c4),

	/**
	 * Black:5 黑色的，漆黑的
	 */
	Black(0xff000000),

	/**
	 * BlanchedAlmond:15 用开水烫，使杏仁脱皮
	 */
	BlanchedAlmond(0xffffebcd),

	/**
	 * Blue:4 蓝色
	 */
	Blue(0xff0000ff),

	/**
	 * BlueViolet:10 蓝紫色
	 */
	BlueViolet(0xff8a2be2),

	/**
	 * Brown:5 棕色，棕色的
	 */
	Brown(0xffa52a2a),

	/**
	 * BurlyWood:9 未加工的 木头的
	 */
	BurlyWood(0xffdeb887),

	/**
	 * CadetBlue:8 陆军兵团；见习军官，实习生；（美）士校学生
	 */
	CadetBlue(0xff5f9ea0),

	/**
	 * Chartreuse:9 浅黄绿色
	 */
	Chartreuse(0xff7fff00),

	/**
	 * Chocolate:9 巧克力色 巧克力
	 */
	Chocolate(0xffd2691e),

	/**
	 * Coral:5 珊瑚
	 */
	Coral(0xffff7f50),

	/**
	 * CornflowerBlue:14 （植物）矢车菊
	 */
	CornflowerBlue(0xff6495ed),

	/**
	 * Cornsilk:8 玉米粉 粟粉
	 */
	Cornsilk(0xfffff8dc),

	/**
	 * Crimson:6 深红色 绯红
	 */
	Crimson(0xffdc143c),

	/**
	 * Cyan:4 青色，蓝绿色
	 */
	Cyan(0xff00ffff),

	/**
	 * DarkBlue:8
	 */
	DarkBlue(0xff00008b),

	/**
	 * DarkCyan:8
	 */
	DarkCyan(0xff008b8b),

	/**
	 * DarkGoldenrod:13
	 */
	DarkGoldenrod(0xffb8860b),

	/**
	 * DarkGray:8 深灰色
	 */
	DarkGray(0xffa9a9a9),

	/**
	 * DarkGreen:9
	 */
	DarkGreen(0xff006400),

	/**
	 * DarkKhaki:8 深土黄色
	 */
	DarkKhaki(0xffbdb76b),

	/**
	 * DarkMagenta:11 深紫色，深洋红色
	 */
	DarkMagenta(0xff8b008b),

	/**
	 * DarkOliveGreen:16 深橄榄绿
	 */
	DarkOliveGreen(0xff556b2f),

	/**
	 * DarkOrange:10
	 */
	DarkOrange(0xffff8c00),

	/**
	 * DarkOrchid:10 深紫色，暗紫色 人名 （瑞）多克 花
	 */
	DarkOrchid(0xff9932cc),

	/**
	 * DarkRed:7
	 */
	DarkRed(0xff8b0000),

	/**
	 * DarkSalmon:10 深鲑鱼色
	 */
	DarkSalmon(0xffe9967a),

	/**
	 * DarkSeaGreen:12 深海绿色
	 */
	DarkSeaGreen(0xff8fbc8b),

	/**
	 * DarkSlateBlue:13 （十字生马刺）深岩青色，深石板蓝
	 */
	DarkSlateBlue(0xff483d8b),

	/**
	 * DarkSlateGray:13 深石板灰色，深瓦灰色（暗绿色）
	 */
	DarkSlateGray(0xff2f4f4f),

	/**
	 * DarkTurquoise:13 深绿宝石色，深绿松石色
	 */
	DarkTurquoise(0xff00ced1),

	/**
	 * DarkViolet:10 深紫罗兰色，深紫色
	 */
	DarkViolet(0xff9400d3),

	/**
	 * DeepPink:8 深粉红色
	 */
	DeepPink(0xffff1493),

	/**
	 * DeepSkyBlue:11 深天蓝色
	 */
	DeepSkyBlue(0xff00bfff),

	/**
	 * DimGray:7 昏暗的，暗淡的；（智力等）迟钝的，愚钝的
	 */
	DimGray(0xff696969),

	/**
	 * DodgerBlue:9 道奇蓝
	 */
	DodgerBlue(0xff1e90ff),

	/**
	 * Firebrick:9 防火砖 耐火砖 耐火砖
	 */
	Firebrick(0xffb22222),

	/**
	 * FloralWhite:10 花（或向日葵）的
	 */
	FloralWhite(0xfffffaf0),

	/**
	 * ForestGreen:11 森林绿 绿
	 */
	ForestGreen(0xff228b22),

	/**
	 * Fuchsia:7 紫红色，灯笼海棠属植物
	 */
	Fuchsia(0xffff00ff),

	/**
	 * Gainsboro:9 浅灰色
	 */
	Gainsboro(0xffdcdcdc),

	/**
	 * GhostWhite:10 象幽灵般苍白的 淡白色
	 */
	GhostWhite(0xfff8f8ff),

	/**
	 * Gold:4 金色
	 */
	Gold(0xffffd700),

	/**
	 * Goldenrod:9 一枝黄花
	 */
	Goldenrod(0xffdaa520),

	/**
	 * Gray:4
	 */
	Gray(0xff808080),

	/**
	 * Green:5 绿色，草原；[植]鲜蔬 绿色的
	 */
	Green(0xff008000),

	/**
	 * GreenYellow:11 绿黄色
	 */
	GreenYellow(0xffadff2f),

	/**
	 * Honeydew:8 哈密瓜
	 */
	Honeydew(0xfff0fff0),

	/**
	 * HotPink:7 火热的，热门的 火红色
	 */
	HotPink(0xffff69b4),

	/**
	 * IndianRed:9 印度红
	 */
	IndianRed(0xffcd5c5c),

	/**
	 * Indigo:6 靛蓝染料 靛蓝
	 */
	Indigo(0xff4b0082),

	/**
	 * Ivory:5 象牙色，象牙制品 象牙的
	 */
	Ivory(0xfffffff0),

	/**
	 * Khaki:5 卡其布，土黄色 卡其（色）的
	 */
	Khaki(0xfff0e68c),

	/**
	 * Lavender:8 薰衣草
	 */
	Lavender(0xffe6e6fa),

	/**
	 * LavenderBlush:13 淡紫红色，淡紫浅红色
	 */
	LavenderBlush(0xfffff0f5),

	/**
	 * LawnGreen:9 草坪绿，草绿色 草坪绿
	 */
	LawnGreen(0xff7cfc00),

	/**
	 * LemonChiffon:11 柠檬绸
	 */
	LemonChiffon(0xfffffacd),

	/**
	 * LightBlue:9 淡蓝色
	 */
	LightBlue(0xffadd8e6),

	/**
	 * LightCoral:10 淡珊瑚
	 */
	LightCoral(0xfff08080),

	/**
	 * LightCyan:9 淡青色 淡青色的
	 */
	LightCyan(0xffe0ffff),

	/**
	 * LightGoldenrodYellow:21
	 */
	LightGoldenrodYellow(0xfffafad2),

	/**
	 * LightGray:9 淡灰色 浅灰色
	 */
	LightGray(0xffd3d3d3),

	/**
	 * LightGreen:10 淡绿色 浅绿色
	 */
	LightGreen(0xff90ee90),

	/**
	 * LightPink:9 浅桃红 浅粉红
	 */
	LightPink(0xffffb6c1),

	/**
	 * LightSalmon:11 浅而多汁的美味西红柿，亮红色西红柿
	 */
	LightSalmon(0xffffa07a),

	/**
	 * LightSeaGreen:12 浅海绿色
	 */
	LightSeaGreen(0xff20b2aa),

	/**
	 * LightSkyBlue:11 浅天蓝色
	 */
	LightSkyBlue(0xff87cefa),

	/**
	 * LightSlateGray:12 浅石板灰
	 */
	LightSlateGray(0xff778899),

	/**
	 * LightSteelBlue:12 淡钢青，浅钢青
	 */
	LightSteelBlue(0xffb0c4de),

	/**
	 * LightYellow:8 淡黄色 淡黄色的
	 */
	LightYellow(0xffffffe0),

	/**
	 * Lime:5 石灰
	 */
	Lime(0xff00ff00),

	/**
	 * LimeGreen:7 酸橙绿
	 */
	LimeGreen(0xff32cd32),

	/**
	 * Linen:5 亚麻布，麻织品,亚麻制品
	 */
	Linen(0xfffaf0e6),

	/**
	 * Magenta:6 洋红色，洋红色炸弹
	 */
	Magenta(0xffff00ff),

	/**
	 * Maroon:6 暗红色，褐红色
	 */
	Maroon(0xff800000),

	/**
	 * MediumAquamarine:15 中间色调的海蓝色
	 */
	MediumAquamarine(0xff66cdaa),

	/**
	 * MediumBlue:10 中蓝色
	 */
	MediumBlue(0xff0000cd),

	/**
	 * MediumOrchid:12 中等紫蓝色
	 */
	MediumOrchid(0xffba55d3),

	/**
	 * MediumPurple:12 适中的紫色；中间人物使用的未经粉碎的古代紫色
	 */
	MediumPurple(0xff9370db),

	/**
	 * MediumSeaGreen:14 中海绿色
	 */
	MediumSeaGreen(0xff3cb371),

	/**
	 * MediumSlateBlue:15 中暗灰蓝色
	 */
	MediumSlateBlue(0xff7b68ee),

	/**
	 * MediumSpringGreen:17 中等的春天的绿色
	 */
	MediumSpringGreen(0xff00fa9a),

	/**
	 * MediumTurquoise:15 中绿宝石色
	 */
	MediumTurquoise(0xff48d1cc),

	/**
	 * MediumVioletRed:15 中紫罗兰红色
	 */
	MediumVioletRed(0xffc71585),

	/**
	 * MidnightBlue:12 藏青色 午夜的
	 */
	MidnightBlue(0xff191970),

	/**
	 * MintCream:9 （薄荷）奶油
	 */
	MintCream(0xfff5fffa),

	/**
	 * MistyRose:9 薄雾玫瑰
	 */
	MistyRose(0xffffe4e1),

	/**
	 * Moccasin:8 鹿皮鞋
	 */
	Moccasin(0xffffe4b5),

	/**
	 * NavajoWhite:12 纳瓦霍白
	 */
	NavajoWhite(0xffffdead),

	/**
	 * Navy:4 海军 海军的
	 */
	Navy(0xff000080),

	/**
	 * OldLace:7 （结婚妇女等在特殊场合戴的）旧蕾丝花边
	 */
	OldLace(0xfffdf5e6),

	/**
	 * Olive:5
	 */
	Olive(0xff808000),

	/**
	 * OliveDra:8
	 */
	OliveDra(0xff6b8e23),

	/**
	 * Orange:6 橙色的
	 */
	Orange(0xffffa500),

	/**
	 * OrangeRed:9 橘红色
	 */
	OrangeRed(0xffff4500),

	/**
	 * Orchid:6 兰花
	 */
	Orchid(0xffda70d6),

	/**
	 * PaleGoldenrod:13 苍白的黄花
	 */
	PaleGoldenrod(0xffeee8aa),

	/**
	 * PaleGreen:9 苍白的绿色 浅绿色
	 */
	PaleGreen(0xff98fb98),

	/**
	 * PaleTurquoise:13 （十字生马刺）苍白绿宝石色，淡蓝绿色（仿绿松石色）
	 */
	PaleTurquoise(0xffafeeee),

	/**
	 * PaleVioletRed:13 苍白紫罗兰红色
	 */
	PaleVioletRed(0xffdb7093),

	/**
	 * PapayaWhip:10 番木瓜果浆色
	 */
	PapayaWhip(0xffffefd5),

	/**
	 * PeachPuff:9 桃色膨胀的
	 */
	PeachPuff(0xffffdab9),

	/**
	 * Peru:4 秘鲁
	 */
	Peru(0xffcd853f),

	/**
	 * Pink:4 粉色，粉红
	 */
	Pink(0xffffc0cb),

	/**
	 * Plum:4 洋李 梅红色
	 */
	Plum(0xffdda0dd),

	/**
	 * PowderBlue:9 烟粉蓝色
	 */
	PowderBlue(0xffb0e0e6),

	/**
	 * Purple:6 紫色，紫红色 紫色的
	 */
	Purple(0xff800080),

	/**
	 * Red:3 红色
	 */
	Red(0xffff0000),

	/**
	 * RosyBrown:9 玫瑰褐
	 */
	RosyBrown(0xffbc8f8f),

	/**
	 * RoyalBlue:9 宝石蓝
	 */
	RoyalBlue(0xff4169e1),

	/**
	 * SaddleBrown:11 马鞍上荫蔽部分，马鞍棕色
	 */
	SaddleBrown(0xff8b4513),

	/**
	 * Salmon:6 鲑鱼
	 */
	Salmon(0xfffa8072),

	/**
	 * SandyBrown:9 风沙多的,沙土色的
	 */
	SandyBrown(0xfff4a460),

	/**
	 * SeaGreen:7 海草，墨角藻 海绿色
	 */
	SeaGreen(0xff2e8b57),

	/**
	 * SeaShell:7 海贝壳
	 */
	SeaShell(0xfffff5ee),

	/**
	 * Sienna:6 防锈（或铁锈色） 赭土
	 */
	Sienna(0xffa0522d),

	/**
	 * Silver:6 银色
	 */
	Silver(0xffc0c0c0),

	/**
	 * SkyBlue:7 天蓝色，天蓝色 天蓝色的
	 */
	SkyBlue(0xff87ceeb),

	/**
	 * SlateBlue:9 板岩蓝
	 */
	SlateBlue(0xff6a5acd),

	/**
	 * SlateGray:9 石板灰
	 */
	SlateGray(0xff708090),

	/**
	 * Snow:4 雪
	 */
	Snow(0xfffffafa),

	/**
	 * SpringGreen:11 春季绿
	 */
	SpringGreen(0xff00ff7f),

	/**
	 * SteelBlue:9 钢蓝色 钢蓝色的
	 */
	SteelBlue(0xff4682b4),

	/**
	 * Tan:3
	 */
	Tan(0xffd2b48c),

	/**
	 * Teal:4
	 */
	Teal(0xff008080),

	/**
	 * Thistle:7 蓟草 刺鼻之物 苦恼之事
	 */
	Thistle(0xffd8bfd8),

	/**
	 * Tomato:6 番茄,西红柿（植物和果实）
	 */
	Tomato(0xffff6347),

	/**
	 * Transparent:11 透明的，透光的
	 */
	Transparent(0x00ffffff),

	/**
	 * Turquoise:9 绿宝石 绿宝石色的，青绿色的
	 */
	Turquoise(0xff40e0d0),

	/**
	 * Violet:6 紫罗兰,紫罗兰色 紫罗兰色的
	 */
	Violet(0xffee82ee),

	/**
	 * Wheat:5 小麦
	 */
	Wheat(0xfff5deb3),

	/**
	 * White:5
	 */
	White(0xffffffff),

	/**
	 * WhiteSmoke:10 白烟
	 */
	WhiteSmoke(0xfff5f5f5),

	/**
	 * Yellow:6 黄色的，发黄的
	 */
	Yellow(0xffffff00),

	/**
	 * YellowGreen:11
	 */
	YellowGreen(0xff9acd32);


	/**
	 * 色彩类型
	 */
	private int color;

	/**
	 * Returns the packed ARGB int with alpha in the top byte, so 0xffff0000 for Red is opaque red
	 * and 0x00ffffff for Transparent has zero alpha. Because the top bit is set, every opaque
	 * color is a negative int, for example Black is -16777216, and comparisons or sorting by value
	 * must allow for that.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Each literal is 0xAARRGGBB. Several constants share a value, Aqua and Cyan or Fuchsia and
	 * Magenta, so a reverse lookup from an int back to a constant cannot be unique, and name() of
	 * the match depends on declaration order.
	 */
	private ColorCategory(int color) {
		this.color = color;
	}

	/**
	 * 样板色彩
	 */
	public static int[] DEFAULT_COLORS = { ColorCategory.Red.getColor(), ColorCategory.Orange.getColor(),
			ColorCategory.Yellow.getColor(), ColorCategory.Green.getColor(), ColorCategory.Blue.getColor(),
			ColorCategory.Indigo.getColor(), ColorCategory.Purple.getColor(), ColorCategory.MediumVioletRed.getColor(),
			ColorCategory.Honeydew.getColor() };
}
