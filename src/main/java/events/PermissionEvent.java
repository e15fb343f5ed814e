/*
 * Carries whether a permission request was granted, along with its request code.
 */
package events;

/**
 * 权限申请结果
 */
public class PermissionEvent extends BaseEvent {

    public boolean granted;
    public int requestCode;
}
