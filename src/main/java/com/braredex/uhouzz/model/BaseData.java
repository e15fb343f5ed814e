package com.braredex.uhouzz.model;

/**
 * 只有 error_code / message 的返回
 */
public class BaseData extends NewBaseData {
}
