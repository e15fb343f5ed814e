// Plain stand-in for the Meiqia chat SDK's message bean com.meiqia.core.bean.MQMessage (SDK not served here).
// The app only counts messages, so the stand-in carries no fields.
package com.meiqia.core.bean;

public class MQMessage {
}
