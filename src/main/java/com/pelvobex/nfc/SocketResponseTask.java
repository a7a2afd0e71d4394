/*
 * Handles one server packet on a worker thread. It decodes the packet with CommandCipher and
 * checks the 0201 status unit. It then records a granted session, relays a card command to
 * sendNfc, or turns the final reply into an IdentityCardZ. Outcomes reach the read loop through
 * workState and resultCode on the shared helper, and errors go through err_tip. Any exception sets
 * workState to 5 and reports a retryable error.
 */
package com.pelvobex.nfc;

import com.pelvobex.SYDReader.Commen;
import com.pelvobex.SYDReader.ConsantHelper;
import com.pelvobex.SYDReader.Connection2;
import com.pelvobex.SYDReader.IdCardInfo2;
import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.SYDReader.Log2;
import com.pelvobex.SYDReader.NfcCardReader;
import com.pelvobex.SYDReader.ResponseFrame;
import com.pelvobex.SYDReader.SYDReaderHelper;
import com.pelvobex.packet.CommandCipher;

final class SocketResponseTask
        implements Runnable {
    final SYDnfcReaderHelper helper;

    SocketResponseTask(SYDnfcReaderHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        try {
            byte[] buffer = new byte[4096];
            // receivePacket fills buffer and returns the length; the copy trims the packet to
            // exactly that length for decoding.
            int length = this.helper.serverConnection.receivePacket(buffer);

            byte[] packet = new byte[length];
            System.arraycopy(buffer, 0, packet, 0, length);

            ResponseFrame responseFrame = CommandCipher.decode(packet);

            Connection2 units = responseFrame.getUnits();

            // Every reply must carry unit 0201; without it the read fails.
            if (!(units.contains("0201"))) {
                helper.err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
                Log2.error("0201(0)", "缺少必要的回应单元");
                // Set after err_tip, whose close() sets 5; the value left is 4, which the read
                // loop treats as a refusal and answers with a new preoccupy request.
                helper.workState = 4;
            } else {
                byte[] srcBytes = units.getValue("0201");

                // The first four bytes of unit 0201 are the status; a unit shorter than four bytes
                // throws here into the outer catch.
                helper.responseCode = Commen.bytes2int(new byte[]{srcBytes[0], srcBytes[1], srcBytes[2], srcBytes[3]});

                if (helper.responseCode != 0) {
                    // Longer units carry a message: byte 4 is its length (0 to 255) and the text
                    // follows from byte 5, decoded as GBK and logged.
                    if (srcBytes.length > 4) {
                        try {
                            int msgLength = srcBytes[4] & 0xFF;
                            byte[] message = new byte[msgLength];
                            System.arraycopy(srcBytes, 5, message, 0, msgLength);
                            Log2.error("0201(1)", new String(message, "GBK"));
                            helper.err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, false);
                        } catch (Exception e) {
                            helper.err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, false);
                            Log2.error("0201(2)", "交易失败,未知失败信息" + e.getMessage());
                            e.printStackTrace();
                        }
                        // As above, 4 replaces the 5 left by err_tip.
                        helper.workState = 4;
                    } else {
                        // A bare nonzero status with no message is reported as server busy.
                        helper.err_tip(ConsantHelper.SERVER_BUSY_ERROR, false);
                        helper.workState = 4;
                    }
                } else {
                    // A 00/11 reply is accepted with no action, and the session sequence is left
                    // unchanged.
                    if ((responseFrame.getMainCommand().equals("00")) && (responseFrame.getSubCommand().equals("11"))) {

                    } else {
                        // Every other successful reply carries the session sequence to use in
                        // later packets.
                        helper.sessionSeq = responseFrame.getSessionSeq();
                        if ((responseFrame.getMainCommand().equals("01")) && (responseFrame.getSubCommand().equals("01"))) {
                            // 2 tells the read loop that preoccupy was granted, so it starts the
                            // card search.
                            helper.workState = 2;
                            SYDReaderHelper.preoccupyFlag = 2;
                            Log2.debug("", "预占成功");
                        } else {
                            byte[] unitData;
                            int unitLength;
                            // Unit 0102 takes precedence over 0101 when both are present.
                            if ((units.contains("0102")) || (units.contains("0101"))) {
                                if (units.contains("0102")) {
                                    unitData = units.getValue("0102");
                                } else {
                                    unitData = units.getValue("0101");
                                }

                                unitLength = unitData.length;

                                // A unit longer than 4096 bytes makes arraycopy throw, which ends
                                // in the outer catch.
                                byte[] unitBuffer = new byte[4096];
                                System.arraycopy(unitData, 0, unitBuffer, 0, unitLength);

                                // Eight bytes is the smallest complete frame (five header bytes,
                                // two checksum bytes and the tail); shorter units are ignored.
                                if (unitLength >= 8) {
                                    // Byte 1 is the module: 2 carries a card command and 4 the
                                    // final result, while other modules are ignored.
                                    switch (unitBuffer[1]) {
                                        default:

                                            break;

                                        case 0x02:
                                            byte[] sendData = new byte[4096];
                                            System.arraycopy(unitBuffer, 0, sendData, 0, unitLength);
                                            // sendNfc returns false when it could not frame and
                                            // dispatch the card's answer, which ends the read with
                                            // workState 5.
                                            if (this.helper.sendNfc(sendData, 0, unitLength)) {
                                                break;
                                            }
                                            this.helper.workState = 5;
                                            this.helper.err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);

                                            break;

                                        case 0x04:
                                            // Byte 5 is the result status: 1 means failure and 0
                                            // success, and any other value is ignored.
                                            if (unitBuffer[5] == 1) {
                                                Log2.error("", "----------模块号04,返回错误----------");
                                                helper.err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, false);
                                                break;
                                            } else if (unitBuffer[5] == 0) {
                                                IdCardInfo2 cardInfo = IdCardInfo2.parseCard(unitBuffer);
                                                helper.identityCard = new IdentityCardZ();

                                                helper.identityCard.address = cardInfo.address;
                                                helper.identityCard.authority = cardInfo.department;
                                                // Exactly 1024 photo bytes are copied, so both
                                                // cardInfo.photo and avatar must hold at least that
                                                // many.
                                                System.arraycopy(cardInfo.photo, 0, helper.identityCard.avatar, 0, 1024);
                                                helper.identityCard.birth = cardInfo.birthday;
                                                helper.identityCard.cardNo = cardInfo.idNumber;
                                                helper.identityCard.ethnicity = cardInfo.nation;
                                                helper.identityCard.name = cardInfo.name;
                                                helper.identityCard.period = cardInfo.validPeriod;
                                                helper.identityCard.sex = cardInfo.gender;


                                                helper.identityInfoBytes = cardInfo.wltData;

                                                // dn is read from a static field of NfcCardReader.
                                                if (NfcCardReader.dn != null) {
                                                    helper.identityCard.dn = NfcCardReader.dn;
                                                    Log2.error("nfcpro", "mIdentityCard.dn" + helper.identityCard.dn);
                                                }

                                                // resultCode 1 ends the wait loop in
                                                // readCardWithIntent, and the card itself goes to
                                                // the handler as message 0.
                                                helper.resultCode = 1;
                                                helper. handler.obtainMessage(0, helper.identityCard).sendToTarget();
                                                break;
                                            }
                                            break;
                                    }
                                }
                            } else {
                                helper.err_tip(ConsantHelper.SERVER_ERROR, false);
                                Log2.debug("", "平台返回命令非法");
                            }
                        }
                    }
                }
            }
        } catch (Exception e1) {
            Log2.debug("", " nfc 异常超时2222...");
            this.helper.workState = 5;
            this.helper.err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
            e1.printStackTrace();
        }
    }
}
