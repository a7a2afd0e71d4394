package com.ai.ipu.mobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.util.IpuMobileException;

import java.security.Key;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sharepreference工具类
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SharedPrefUtil {

    /**
     * <p>
     * 获取SharedPreferences参数值
     * <p>
     *
     * @param sharedName share名
     * @param key        key，无效key返回""
     * @return value，无效key或value值为""返回""
     */
    public static String get(String sharedName, String key) {
        // A missing key yields "", so callers cannot tell it apart from a stored empty string.
        return get(sharedName, key, "");
    }

    /**
     * <p>
     * 获取SharedPreferences参数值
     * <p>
     *
     * @param sharedName sharedName
     * @param key        key
     * @param defValue   key无效返回值
     * @return key无效或value值为则返回defValue
     */
    public static String get(String sharedName, String key, String defValue) {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences sharedata = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        // MODE_PRIVATE keeps the file to this app. getString throws ClassCastException if the key
        // holds a non-String value, such as an int stored by put.
        return sharedata.getString(key, defValue);
    }

    /**
     * <p>
     * 获取SharedPreferences参数值，将缓存中的数据解密
     * <p>
     *
     * @param sharedName SharedPreferences的名称
     * @param key        参数名key
     * @param defValue   defValue
     * @param deskey     密钥
     * @return 解密后的value
     * @throws Exception 异常
     */
    public static String get(String sharedName, String key, String defValue, Key deskey) throws Exception {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences sharedata = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        // Null means the key is absent, so defValue is returned without decryption. Any stored
        // value must have been written by an encrypting put with the same key.
        String data = sharedata.getString(key, null);
        return data == null ? defValue : DES.decryptString(deskey, data);
    }

    /**
     * <p>
     * 获取参数所对应的缓存值，返回Map数据集
     * <p>
     *
     * @param sharedName SharedPreferences的名称
     * @param keys       参数集
     * @return 缓存数据集
     */
    public static Map<String, Object> get(String sharedName, String[] keys) {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences sharedata = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE);
        Map<String, Object> datas = new HashMap<String, Object>();
        for (String key : keys) {
            // Every requested key appears in the map; missing ones map to "".
            datas.put(key, sharedata.getString(key, ""));
        }
        return datas;
    }

    /**
     * <p>
     * 批量获取参数所对应的缓存值,返回Map对象
     * <p>
     *
     * @param sharedName
     * @param keys       参数数组
     * @return 缓存数据集
     */
    public static Map<String, Object> get(String sharedName, JSONArray keys) throws JSONException {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences sharedata = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE);
        Map<String, Object> datas = new HashMap<String, Object>();
        int len = keys.length();
        for (int i = 0; i < len; i++) {
            String key = keys.getString(i);
            datas.put(key, sharedata.getString(key, ""));
        }
        return datas;
    }

    /**
     * <p>
     * 批量获取参数所对应的缓存值并解密，返回Map对象
     * <p>
     *
     * @param sharedName sharedName
     * @param keys       参数数组
     * @param deskey     deskey
     * @return 缓存数据集
     * @throws Exception 异常
     */
    public static Map<String, Object> get(String sharedName, JSONArray keys, Key deskey) throws Exception {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences sharedata = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE);
        Map<String, Object> datas = new HashMap<String, Object>();
        int len = keys.length();
        for (int i = 0; i < len; i++) {
            String key = keys.getString(i);
            // A missing key is not skipped: its "" fallback is passed to DES.decryptString as
            // well.
            datas.put(key, DES.decryptString(deskey, sharedata.getString(key, "")));
        }
        return datas;
    }

    /**
     * <p>
     * 获取SharedPreferences里面的所有key:value
     * <p>
     *
     * @param sharedName shareName
     * @return 返回SharedPreferences里面的所有key:value
     */
    public static Map<String, Object> getAll(String sharedName) {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences sharedata = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE);
        // Returns every stored type (String, Integer, Boolean, Long, Float), not only strings; the
        // cast is unchecked.
        return (Map<String, Object>) sharedata.getAll();
    }

    /**
     * <p>
     * 存储SharedPreferences
     * <p>
     * 
     * @param sharedName
     * @param key
     * @param value
     */
    public static void put(String sharedName, String key, Object value) {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences.Editor shareEditor = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE).edit();
        put(shareEditor, key, value);
        // commit writes synchronously, so this call blocks until the file is saved. An unsupported
        // value type throws before commit, so nothing is written.
        shareEditor.commit();
    }

    /**
     * <p>
     * 存储SharedPreferences
     * <p>
     *
     * @param sharedName shareName
     * @param key        key
     * @param value      value
     * @param deskey     deskey
     * @throws Exception 异常
     */
    public static void put(String sharedName, String key, Object value, Key deskey) throws Exception {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences.Editor shareEditor = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE).edit();
        // Any value is stored as its encrypted toString(), so the type is lost. Putting Integer 42
        // stores the encrypted "42", and the decrypting get returns the String "42". A null value
        // throws NullPointerException.
        put(shareEditor, key, DES.encryptString(deskey, value.toString()));
        shareEditor.commit();
    }

    /**
     * <p>
     * 存储SharedPreferences
     * <p>
     * 
     * @param sharedName
     * @param datas
     */
    public static void put(String sharedName, Map<String, ?> datas) {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences.Editor shareEditor = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE).edit();
        Iterator<?> it = datas.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next().toString();
            // Non-strict: values of unsupported types, null included, are skipped silently, and
            // the rest are still committed in one write.
            put(shareEditor, key, datas.get(key), false);
        }
        shareEditor.commit();
    }

    /**
     * <p>
     * 存储加密SharedPreferences
     * <p>
     *
     * @param sharedName shareName
     * @param datas      datas
     * @param deskey     deskey
     * @throws Exception 异常
     */
    public static void put(String sharedName, Map<String, ?> datas, Key deskey) throws Exception {
        SharedPreferences.Editor shareEditor = ApplicationManager.getContext().getSharedPreferences(
                sharedName, Context.MODE_PRIVATE).edit();
        Iterator<?> it = datas.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next().toString();
            // After encryption every value is a String, so the strict check never fails here. Each
            // map value must be non-null for toString().
            put(shareEditor, key, DES.encryptString(deskey, datas.get(key).toString()), true);
        }
        shareEditor.commit();
    }

    /**
     * <p>
     * 存储SharedPreferences
     * <p>
     * 
     * @param shareEditor
     * @param key
     * @param value
     */
    private static void put(SharedPreferences.Editor shareEditor, String key, Object value) {
        // Single-value puts are strict, so an unsupported type raises IpuMobileException.
        put(shareEditor, key, value, true);
    }

    /**
     * <p>
     * 存储SharedPreferences
     * <p>
     *
     * @param shareEditor shareEditor
     * @param key         key
     * @param value       value
     * @param strict      是否严格检查数据类型
     */
    private static void put(SharedPreferences.Editor shareEditor, String key, Object value, boolean strict) {
        // 存储数据
        if (value instanceof String) {
            shareEditor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            shareEditor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            shareEditor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            shareEditor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            shareEditor.putFloat(key, (Float) value);
        } else {
            // instanceof is false for null, so null values also reach this branch.
            if (strict) {
                throw new IpuMobileException("SharedPrefHelper not support stored object");
            }
        }
    }

    /**
     * <p>
     * 删除SharedPreferences
     * <p>
     *
     * @param sharedName sharedName
     * @param key        key
     */
    public static void remove(String sharedName, String key) {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences.Editor shareEditor = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE).edit();
        shareEditor.remove(key);
        shareEditor.commit();
    }

    /**
     * <p>
     * 删除SharedPreferences
     * <p>
     * 
     * @param sharedName
     * @param keys
     */
    public static void remove(String sharedName, String[] keys) {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences.Editor shareEditor = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE).edit();
        for (String key : keys) {
            // All removals are applied together by the single commit below.
            shareEditor.remove(key);
        }
        shareEditor.commit();
    }

    /**
     * <p>
     * 删除SharedPreferences
     * <p>
     *
     * @param sharedName shareName
     * @param keys       keys
     * @throws JSONException 异常
     */
    public static void remove(String sharedName, JSONArray keys) throws JSONException {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences.Editor shareEditor = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE).edit();
        int len = keys.length();
        for (int i = 0; i < len; i++) {
            String key = keys.getString(i);
            shareEditor.remove(key);
        }
        shareEditor.commit();
    }

    /**
     * 删除指定sharedName下的全部SharedPreferences
     *
     * @param sharedName sharedName
     */
    public static void clear(String sharedName) {
        Context context = ApplicationManager.getContext();
        // 获取SharedPreferences对象
        SharedPreferences.Editor shareEditor = context.getSharedPreferences(sharedName,
                Context.MODE_PRIVATE).edit();
        // Removes only the keys of this sharedName file; other preference files are untouched.
        shareEditor.clear();
        shareEditor.commit();
    }
}
