package com.dordetia.myflight.Utils;

/**
 * 日志打印工具类（当前不输出任何日志）
 */

public class LogUtils {

    /**
     * 调试日志
     *
     * @param pTag     日志选项卡标识
     * @param pContent 日志文本内容
     */
    public static void debug(String pTag, String pContent) {
    }

    /**
     * 错误日志
     *
     * @param pTag     错误选项卡标识
     * @param pContent 错误文本内容
     */
    public static void error(String pTag, String pContent) {
    }

    /**
     * 错误日志
     *
     * @param pTag       错误选项卡标识
     * @param pContent   错误文本内容
     * @param throwable  error
     */
    public static void error(String pTag, String pContent,Throwable throwable) {
    }

}
