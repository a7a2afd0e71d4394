/*
 * Holds framework-wide constants: the path separator and the two styles of the resource-download
 * progress dialog.
 */
package com.ai.ipu.mobile.util;

/**
 * 框架常量
 */
public class Constant {

    public static final String FILE_SEPARATOR = "/";

    /**
     * 资源下载进度框风格
     */
    public enum LoadingDialogStyle {
        HORIZONTAL, SPINNER
    }
}
