/*
 * Keeps PSAM information in public static fields shared across the whole process, and copies one
 * Psam_information_cls into another field by field. Scalar fields are assigned directly. Array
 * fields are copied into the target's existing arrays with fixed lengths, so both objects must
 * already hold arrays at least that long.
 */
package com.pelvobex.SYDReader;

import com.pelvobex.Protocol.Psam_information_cls;

import java.util.ArrayList;

public final class PsamInfoStore
{
  /**
   * Raw ArrayList, so the types of its elements are not checked at compile time.
   */
  public static final ArrayList entries = new ArrayList();
  public static byte[] buffer = null;
  /**
   * loaded starts false and buffer starts null; this class does not change either one.
   */
  public static boolean loaded = false;
  public static Psam_information_cls psamInfo = new Psam_information_cls();

  /**
   * Copies into the target's arrays instead of replacing them, so anyone holding references to
   * those arrays sees the new contents. A null source or target, or an array shorter than the
   * copied length, throws.
   */
  public static void copyPsamInfo(Psam_information_cls source, Psam_information_cls target)
  {
    target.type = source.type;
    System.arraycopy(source.FSK_tel, 0, target.FSK_tel, 0, 21);
    System.arraycopy(source.FSK_tel_bak, 0, target.FSK_tel_bak, 0, 21);
    System.arraycopy(source.apn, 0, target.apn, 0, 31);
    System.arraycopy(source.user, 0, target.user, 0, 31);
    System.arraycopy(source.password, 0, target.password, 0, 31);
    System.arraycopy(source.SMSC, 0, target.SMSC, 0, 21);
    System.arraycopy(source.SMSC_bak, 0, target.SMSC_bak, 0, 21);
    System.arraycopy(source.master_ip, 0, target.master_ip, 0, 4);
    target.master_sendport = source.master_sendport;
    target.master_recvport = source.master_recvport;
    System.arraycopy(source.master_ip_bak, 0, target.master_ip_bak, 0, 4);
    target.master_sendport_bak = source.master_sendport_bak;
    target.master_recvport_bak = source.master_recvport_bak;
    System.arraycopy(source.upgrade_ip, 0, target.upgrade_ip, 0, 4);
    target.upgrade_sendport = source.upgrade_sendport;
    target.upgrade_recvport = source.upgrade_recvport;
    System.arraycopy(source.upgrade_ipbak, 0, target.upgrade_ipbak, 0, 4);
    target.upgrade_sendport_bak = source.upgrade_sendport_bak;
    target.upgrade_recvport_bak = source.upgrade_recvport_bak;
    System.arraycopy(source.binding_no, 0, target.binding_no, 0, 21);
    System.arraycopy(source.service_id, 0, target.service_id, 0, 16);
    System.arraycopy(source.service_addr, 0, target.service_addr, 0, 256);
    System.arraycopy(source.agent_name, 0, target.agent_name, 0, 31);
    System.arraycopy(source.service_name, 0, target.service_name, 0, 51);
    System.arraycopy(source.service_tel, 0, target.service_tel, 0, 21);
    System.arraycopy(source.user_tel, 0, target.user_tel, 0, 21);
    System.arraycopy(source.user_addr, 0, target.user_addr, 0, 256);
    System.arraycopy(source.psam_id, 0, target.psam_id, 0, 17);
    System.arraycopy(source.date, 0, target.date, 0, 8);
    System.arraycopy(source.modify_date, 0, target.modify_date, 0, 7);
    System.arraycopy(source.modify_name, 0, target.modify_name, 0, 10);
    System.arraycopy(source.modify_txt, 0, target.modify_txt, 0, 20);
    System.arraycopy(source.version, 0, target.version, 0, 2);
  }
}
