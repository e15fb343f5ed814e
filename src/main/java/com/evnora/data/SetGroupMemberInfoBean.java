/*
 * Response model with just error_code as an int; nothing else is read.
 */
package com.evnora.data;

/**
 * 接口返回（ApiService），只读 error_code。
 */
public class SetGroupMemberInfoBean {
    public int error_code;
}
