package com.evberia.utils.util;

public class StringUtil {

    /**
     * 默认构造器
     */
    public StringUtil() {

    }

    /**
     * 将null转换成空字符串
     * @param inp String
     * @return String
     */
    public static String ParseNull(final String inp) {
        return ( (inp == null || "".equals(inp.trim())) ? "" : inp).toString();
    }
 
}
