/*
 * Notice categories, each mapped to the int 1 to 3 that Value() returns.
 */
package com.welvavan.sdk;

public enum NoticeType {
    NOTICE_GLOBAL(1), NOTICE_AGENT(2), NOTICE_GAME(3),
    ;

    private int m_val;

    NoticeType(int _val) {
        this.m_val = _val;
    }

    public int Value() {
        return this.m_val;
    }
}
