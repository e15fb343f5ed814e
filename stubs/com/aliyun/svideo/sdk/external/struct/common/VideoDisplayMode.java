// Small working replacement for the Aliyun short-video SDK (com.aliyun.svideo): how a frame fills the
// requested size. SCALE: the whole frame fits inside it; FILL: the frame covers it (the rest cut off).
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoDisplayMode {
    SCALE,
    FILL
}
