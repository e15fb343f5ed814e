// Plain stand-in for the Tencent live SDK's legacy player type com.tencent.rtmp.TXLivePlayer (SDK not served
// here). The app only declares a field of this type.
package com.tencent.rtmp;

public class TXLivePlayer {
}
