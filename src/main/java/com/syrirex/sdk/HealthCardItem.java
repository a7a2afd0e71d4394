/*
 * Represents a health card result, either as an error holder carrying only a return code or parsed
 * from a fixed-layout byte record. The byte constructor slices each field at a fixed offset,
 * passes the time and city bytes through Base16Utils, and reports any parse exception through
 * retCode 51 instead of throwing.
 */
package com.syrirex.sdk;

import com.syrirex.sdk.utils.Base16Utils;
import com.syrirex.sdk.utils.ByteUtils;

import java.util.Arrays;

/**
 * 健康卡实体
 */

public class HealthCardItem {
    public int retCode;             //返回码
    public int cardType;            //卡类型
    public String version;          //版本
    public String certOrg;          //发卡机构(GBK编码)
    public byte[] certOrgCode;      //发卡机构编码
    public String issuingTime;      //发卡时间
    public String cardNo;           //卡号
    public String safeCode;         //安全码
    public byte[] certificate;      //签名信息
    public String cityCode;         //城市编码
    public String issuingSerial;    //发卡序列号

    public HealthCardItem(int retCode) {
        this.retCode = retCode;
        this.cardType = 0;
        this.version = "";
        this.certOrg = null;
        this.certOrgCode = null;
        this.issuingTime = "";
        this.cardNo = "";
        this.safeCode = null;
        this.certificate = null;
        this.cityCode = "";
        this.issuingSerial = "";
    }

    /**
     * Layout: type at 0, version 1-4, issuer name 5-34 in GBK, issuer code 35-45, signature
     * 46-225, time 226-229, card number 230-247, safe code 248-250, serial 251-260, city 261-263.
     * A null record or one shorter than 261 bytes throws and lands in the catch, while one of 261
     * to 263 bytes is zero-padded by copyOfRange.
     */
    public HealthCardItem(byte[] bytes) {
        try {
            retCode = 0;
            // The signed byte is widened, so 0x80 gives cardType -128.
            this.cardType = bytes[0];
            this.version = new String(Arrays.copyOfRange(bytes, 1, 5));
            this.certOrgCode = Arrays.copyOfRange(bytes, 35, 46);
            this.certificate = Arrays.copyOfRange(bytes, 46, 226);
            this.issuingTime = Base16Utils.encode(Arrays.copyOfRange(bytes, 226, 230));
            this.cardNo = new String(Arrays.copyOfRange(bytes, 230, 248));
            this.safeCode = new String(Arrays.copyOfRange(bytes, 248, 251));
            this.issuingSerial = new String(Arrays.copyOfRange(bytes, 251, 261));
            this.cityCode = Base16Utils.encode(Arrays.copyOfRange(bytes, 261, 264));
            this.certOrg = new String(Arrays.copyOfRange(bytes, 5, 35), "GBK");
        } catch (Exception e) {
            // 健康卡数据解析失败
            retCode = 51;
            // Fields assigned before the failure keep their values and later ones stay null or 0.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("健康卡{\n");
        sb.append("卡类型=").append(cardType);
        sb.append("版本=").append(version);
        sb.append("\n发卡机构=").append(certOrg);
        sb.append("\n发卡机构编码=").append(ByteUtils.formatData(certOrgCode, 100));
        sb.append("\n发卡时间=").append(issuingTime);
        sb.append("\n卡号=").append(cardNo);
        sb.append("\n安全码=").append(safeCode);
        sb.append("\n城市编码=").append(cityCode);
        sb.append("\n发卡序列号='").append(issuingSerial);
        sb.append("\n}");
        return sb.toString();
    }
}
