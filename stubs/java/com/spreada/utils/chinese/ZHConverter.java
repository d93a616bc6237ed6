// Small working replacement of ZHConverter: Chinese script conversion handed on to opencc4j.
package com.spreada.utils.chinese;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ZHConverter {

    /** Simplified to traditional. */
    public static final int TRADITIONAL = 0;
    /** Traditional to simplified. */
    public static final int SIMPLIFIED = 1;

    private final int type;

    private ZHConverter(int type) {
        this.type = type;
    }

    public static ZHConverter getInstance(int type) {
        return new ZHConverter(type);
    }

    public String convert(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return type == TRADITIONAL ? ZhConverterUtil.toTraditional(text) : ZhConverterUtil.toSimple(text);
    }
}
