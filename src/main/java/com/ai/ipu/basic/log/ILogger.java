package com.ai.ipu.basic.log;

/**
 * ipu核心日志定制类
 */
public interface ILogger {
    
    /**
     * 参数：字符串
     * 
     * @param msg
     */
    public void debug(String msg);
    
    /**
     * 参数：字符串，异常类
     * 
     * @param msg
     * @param e
     */
    public void debug(String msg, Throwable e);
    
    /**
     * @param msg
     */
    public void error(String msg);
    
    /**
     * 参数：字符串，异常类
     * 
     * @param msg
     * @param e
     */
    public void error(String msg, Throwable e);
    
    /**
     * @param msg
     */
    public void info(String msg);
    
    /**
     * 参数：字符串，异常类
     * 
     * @param msg
     * @param e
     */
    public void info(String msg, Throwable e);
    
    /**
     * 参数：字符串
     * 
     * @param msg
     */
    public void warn(String msg);
    
    /**
     * 参数：字符串，异常类
     * 
     * @param msg
     * @param e
     */
    public void warn(String msg, Throwable e);
}
