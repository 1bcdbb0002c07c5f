package kr.co.torvotro.webhard.filecitystreaming4;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name built from the application id, not from this Java package.
     */
    public static final String C2D_MESSAGE = "tv.torvotro.webhard.filecitystreaming5.permission.C2D_MESSAGE";
  }
}
