package app.os;

import device.OsInfo;

/**
 * A POJO representing the OS related data.
 */
public final class OsData extends OsInfo {
  public final String osRelease;
  public final String osCodeName;
  public final boolean rooted;

  public OsData(final String osRelease, final String osCodeName,
      final boolean rooted) {
    // Each null check runs before its field is set, so construction fails with a
    // NullPointerException naming the argument, and no instance ever holds a null string.
    if (osRelease == null) {
      throw new NullPointerException("Null osRelease");
    }
    this.osRelease = osRelease;
    if (osCodeName == null) {
      throw new NullPointerException("Null osCodeName");
    }
    this.osCodeName = osCodeName;
    this.rooted = rooted;
  }

  @Override public final boolean isRooted() {
    return this.rooted;
  }

  @Override public final String getOsCodeName() {
    return this.osCodeName;
  }

  @Override public final String getOsRelease() {
    return this.osRelease;
  }

  @Override public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any OsInfo is accepted, not only OsData, and is compared through its getters, so matching
    // release, code name and rooted flag make the two equal.
    if (o instanceof OsInfo) {
      final OsInfo that = (OsInfo) o;
      final String thatOsRel = that.getOsRelease();
      return this.osRelease.equals(thatOsRel)
          && this.osCodeName.equals(that.getOsCodeName())
          && this.rooted == that.isRooted();
    }
    return false;
  }

  @Override public final int hashCode() {
    int result = 1;
    // Each field is folded in by multiplying the running value by 1000003 and XORing the field's
    // hash; rooted adds 1231 when true and 1237 when false.
    result = (result * 1000003) ^ this.osRelease.hashCode();
    result = (result * 1000003) ^ this.osCodeName.hashCode();
    result = (result * 1000003) ^ (this.rooted ? 1231 : 1237);
    return result;
  }

  @Override public final String toString() {
    return "OsData{"
        + "osRelease=" + this.osRelease + ", "
        + "osCodeName=" + this.osCodeName + ", "
        + "isRooted=" + this.rooted
        + "}";
  }
}
