/*
 * Names six kinds of listener callbacks as enum constants.
 */
package com.tencent.flutter.tim_ui_kit_push_plugin.enum_

enum class XiaoMiListenerTypeEnum {
    NotificationMessageClicked, RequirePermissions, ReceivePassThroughMessage,
    CommandResult, ReceiveRegisterResult, NotificationMessageArrived
}
