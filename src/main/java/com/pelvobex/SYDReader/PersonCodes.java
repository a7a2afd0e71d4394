/*
 * Maps numeric codes from the card record to Chinese display names: genderName turns gender codes
 * into text and nationName turns ethnic-group codes into text. Both use one switch over a preset
 * fallback value, so an unknown code never throws and never yields null. IdCardInfo2.parseCard
 * feeds both with integers parsed from fixed-width digit fields.
 */
package com.pelvobex.SYDReader;

/*
 * 类说明 获取人员信息
 */
public final class PersonCodes {

    /**
     * genderName:获取性别
     */
    public static String genderName(int gender) {
        // Starts as a single space, so any code without a case returns a one-space string and not
        // an empty one.
        String genderName = " ";
        // Only 0, 1, 2 and 9 are matched; for example 3 or a negative number falls to the default
        // and keeps the space.
        switch (gender) {
            case 0:
                genderName = "未知";
                break;
            case 1:
                genderName = "男";
                break;
            case 2:
                genderName = "女";
                break;
            // Code 9 has its own label, separate from the unknown label for 0.
            case 9:
                genderName = "未说明";
                break;
            default:
                break;
        }
        return genderName;
    }

    /**
     * nationName:获取民族
     */
    public static String nationName(int nation) {
        // Preset to the generic minority label, which case 57 and the default branch also assign,
        // so all three give the same text.
        String nationName = "少数民族";
        switch (nation) {
            // Codes 1 to 56 each map to their own name; a card field "03" parses to 3 and returns
            // 回族.
            case 1:
                nationName = "汉族";
                break;
            case 2:
                nationName = "蒙族";
                break;
            case 3:
                nationName = "回族";
                break;
            case 4:
                nationName = "藏族";
                break;
            case 5:
                nationName = "维吾尔族";
                break;
            case 6:
                nationName = "苗族";
                break;
            case 7:
                nationName = "彝族";
                break;
            case 8:
                nationName = "壮族";
                break;
            case 9:
                nationName = "布依族";
                break;
            case 10:
                nationName = "朝鲜族";
                break;
            case 11:
                nationName = "满族";
                break;
            case 12:
                nationName = "侗族";
                break;
            case 13:
                nationName = "瑶族";
                break;
            case 14:
                nationName = "白族";
                break;
            case 15:
                nationName = "土家族";
                break;
            case 16:
                nationName = "哈尼族";
                break;
            case 17:
                nationName = "哈萨克族";
                break;
            case 18:
                nationName = "傣族";
                break;
            case 19:
                nationName = "黎族";
                break;
            case 20:
                nationName = "僳僳族";
                break;
            case 21:
                nationName = "佤族";
                break;
            case 22:
                nationName = "畲族";
                break;
            case 23:
                nationName = "高山族";
                break;
            case 24:
                nationName = "拉祜族";
                break;
            case 25:
                nationName = "水族";
                break;
            case 26:
                nationName = "东乡族";
                break;
            case 27:
                nationName = "纳西族";
                break;
            case 28:
                nationName = "景颇族";
                break;
            case 29:
                nationName = "柯尔克孜族";
                break;
            case 30:
                nationName = "土族";
                break;
            case 31:
                nationName = "达斡尔族";
                break;
            case 32:
                nationName = "仫佬族";
                break;
            case 33:
                nationName = "羌族";
                break;
            case 34:
                nationName = "布朗族";
                break;
            case 35:
                nationName = "撒拉族";
                break;
            case 36:
                nationName = "毛难族";
                break;
            case 37:
                nationName = "仡佬族";
                break;
            case 38:
                nationName = "锡伯族";
                break;
            case 39:
                nationName = "阿昌族";
                break;
            case 40:
                nationName = "普米族";
                break;
            case 41:
                nationName = "塔吉克族";
                break;
            case 42:
                nationName = "怒族";
                break;
            case 43:
                nationName = "乌孜别克族";
                break;
            case 44:
                nationName = "俄罗斯族";
                break;
            case 45:
                nationName = "鄂温克族";
                break;
            case 46:
                nationName = "崩龙族";
                break;
            case 47:
                nationName = "保安族";
                break;
            case 48:
                nationName = "裕固族";
                break;
            case 49:
                nationName = "京族";
                break;
            case 50:
                nationName = "塔塔尔族";
                break;
            case 51:
                nationName = "独龙族";
                break;
            case 52:
                nationName = "鄂伦春族";
                break;
            case 53:
                nationName = "赫哲族";
                break;
            case 54:
                nationName = "门巴族";
                break;
            case 55:
                nationName = "珞巴族";
                break;
            case 56:
                nationName = "基诺族";
                break;
            // Gives the same text as the default, so taking this case out would not change any
            // output.
            case 57:
                nationName = "少数民族";
                break;
            // Zero, negative codes and any code above 57 land here.
            default:
                nationName = "少数民族";
                break;
        }
        return nationName;
    }
}
