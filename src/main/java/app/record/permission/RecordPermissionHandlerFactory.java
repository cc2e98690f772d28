/*
 * Chooses the permission handler by record type: only 10002 gives the modern handler, and every
 * other value, including zero or negative ones, gives the legacy handler.
 */
package app.record.permission;

/**
 * 录屏权限处理器工厂
 */
public class RecordPermissionHandlerFactory
{
    /**
     * 根据录屏类型创建对应的处理器
     */
    public static RecordPermissionHandler create(int recordType)
    {
        if (recordType == 10002)
        {
            return new ModernRecordPermissionHandler();
        } else
        {
            return new LegacyRecordPermissionHandler();
        }
    }
}
