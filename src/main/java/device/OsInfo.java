package device;

/**
 * The OS facts of a device: release, code name and whether it is rooted.
 */
public abstract class OsInfo {
    public abstract String getOsRelease();

    public abstract String getOsCodeName();

    public abstract boolean isRooted();
}
