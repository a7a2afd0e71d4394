/*
 * Decodes a raw identity-card record into text fields, a 1024-byte photo block and a 1295-byte
 * copy of the record, and also writes the photo block to image.wlt in the JVM temp directory. Text
 * fields are fixed-width UTF-16LE slices, each trimmed, and the gender and nation codes are turned
 * into names through PersonCodes. parseCard builds the result through the private constructor,
 * which copies both byte blocks. An exception while parsing is printed and gives a null result,
 * while a failed file write is only printed.
 */
package com.pelvobex.SYDReader;

import java.io.FileOutputStream;

/**
 * ClassName: IdCardInfo2
 * Description:身份证参数信息
 */
public final class IdCardInfo2 {
    /**
     * [标签]
     */
    public  static String DEFAULT_TAG = "IdentityCardZ";
    /**
     * [姓名]
     */
    public String name;

    /**
     * [性别]
     */
    public String gender;

    /**
     * [民族]
     */
    public String nation;

    /**
     * [生日]
     */
    public String birthday;

    /**
     * [地址]
     */
    public String address;

    /**
     * [身份证号]
     */
    public String idNumber;

    /**
     * [签发机关]
     */
    public String department;

    /**
     * [有效期]
     */
    public String validPeriod;

    /**
     * [照片]
     */
    public byte[] photo;

    /**
     * [指纹]
     */
    public byte[] fingerprint;

    /**
     * [身份证wltData]
     */
    public byte[] wltData;

    /**
     * Only allocates empty buffers of the sizes parseCard uses; nothing in this class ever fills
     * fingerprint.
     */
    public IdCardInfo2() {
        this.photo = new byte[1024];
        this.fingerprint = new byte[38556];
        this.wltData = new byte[1295];
    }

    /**
     * IdCardInfo2:身份证参数信息构造函数
     */
    private IdCardInfo2(String name, String gender, String nation, String birthday,
                        String address, String idNumber, String department, String validStart,
                        String validEnd, byte[] srcPortrait, byte[] srcUltralight) {
        this.name = name;
        this.gender = gender;
        this.nation = nation;
        this.birthday = birthday;
        this.address = address;
        this.idNumber = idNumber;
        this.department = department;
        // Start and end are joined with a hyphen, so "20200101" and "20300101" become
        // "20200101-20300101".
        this.validPeriod = validStart + "-" + validEnd;


        this.photo = new byte[1024];
        this.fingerprint = new byte[38556];
        this.wltData = new byte[1295];

        // Both sources must hold at least 1024 and 1295 bytes, or arraycopy throws.
        System.arraycopy(srcPortrait, 0, photo, 0, 1024);
        System.arraycopy(srcUltralight, 0, wltData, 0, 1295);
    }

    /**
     * parseCard:解析身份证数据
     *
     * @param srcUltralight 身份证原始数据
     */
    public static IdCardInfo2 parseCard(byte[] srcUltralight) {
        IdCardInfo2 idInfo = null;
        try {
            byte[] tmp = new byte[30];
            // Offsets count bytes and each character takes two, so this 30-byte slice from offset
            // 10 holds up to 15 characters.
            System.arraycopy(srcUltralight, 10, tmp, 0, 30);
            String name = new String(tmp, "utf-16le").trim();
            tmp = new byte[2];
            System.arraycopy(srcUltralight, 40, tmp, 0, 2);
            // The 2-byte slice is one UTF-16 digit; a non-numeric value makes Integer.valueOf
            // throw, which ends parsing and returns null.
            String gender = PersonCodes.genderName(Integer.valueOf(new String(tmp, "utf-16le").trim()));
            tmp = new byte[4];
            System.arraycopy(srcUltralight, 42, tmp, 0, 4);
            // Four bytes give two digits, so "01" parses to 1 before the name lookup.
            String nation = PersonCodes.nationName(Integer.valueOf(new String(tmp, "utf-16le").trim()));
            tmp = new byte[16];
            System.arraycopy(srcUltralight, 46, tmp, 0, 16);
            String birthday = new String(tmp, "utf-16le").trim();
            tmp = new byte[70];
            System.arraycopy(srcUltralight, 62, tmp, 0, 70);
            String address = new String(tmp, "utf-16le").trim();
            tmp = new byte[36];
            System.arraycopy(srcUltralight, 132, tmp, 0, 36);
            String idNumber = new String(tmp, "utf-16le").trim();
            tmp = new byte[30];
            System.arraycopy(srcUltralight, 168, tmp, 0, 30);
            String department = new String(tmp, "utf-16le").trim();
            tmp = new byte[16];
            System.arraycopy(srcUltralight, 198, tmp, 0, 16);
            String validStart = new String(tmp, "utf-16le").trim();
            tmp = new byte[16];
            System.arraycopy(srcUltralight, 214, tmp, 0, 16);
            String validEnd = new String(tmp, "utf-16le").trim();
            tmp = new byte[36];
            System.arraycopy(srcUltralight, 230, tmp, 0, 36);
            String other1 = new String(tmp, "utf-16le").trim();
            byte[] photoData = new byte[1024];
            // The photo covers record bytes 266 to 1289, and the copy below reads up to byte 1290,
            // so the record must be at least 1291 bytes long.
            System.arraycopy(srcUltralight, 266, photoData, 0, 1024);
            byte[] wltData = new byte[1295];
            // Four fixed bytes go first and the first 1291 record bytes follow, filling exactly 4
            // + 1291 = 1295 bytes.
            wltData[0] = (byte) 0xAA;
            wltData[1] = (byte) 0xAA;
            wltData[2] = (byte) 0xAA;
            wltData[3] = (byte) 0x96;
            System.arraycopy(srcUltralight, 0, wltData, 4, 1291);

            idInfo = new IdCardInfo2(name, gender, nation, birthday, address,
                    idNumber, department, validStart, validEnd,
                    photoData, wltData);

            try {
                // java.io.tmpdir is the app's own cache folder, which other apps cannot read.
                String phonepath = System.getProperty("java.io.tmpdir")
                        + "/image.wlt";
                // Every call overwrites the same file; idInfo is already set, so a write failure
                // still returns the parsed object.
                FileOutputStream ftphoto = new FileOutputStream(phonepath);
                ftphoto.write(photoData, 0, 1024);
                ftphoto.flush();
                ftphoto.close();
            } catch (Exception ex) {

                ex.printStackTrace();
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
        // Null only when a step before the constructor call threw.
        return idInfo;
    }
}
