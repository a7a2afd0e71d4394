package com.pelvobex.SYDReader;

public class IdentityCardZ {
	/**
	 * Fixed-size buffers are allocated up front: 1024 bytes for avatar and 2048 for Fingerprint.
	 */
	public byte[] avatar = new byte[1024];
	public byte[] Fingerprint = new byte[2048];

	public String name; //姓名
	public String sex; //性别
	public String ethnicity; //民族
	public String address; //地址
	public String cardNo; //身份证号
	public String dn;
	public String period; //有效期
	public String authority; //签发机关
	public String birth;//生日

};
