/*
 * Builds version strings by joining a fixed version number with a shared revision tag, e.g.
 * getAdabaVersion returns "1.0 r1877:1878M".
 */
package at.iem.adaba;

public class AdabaVersion {
  private static final String revision = "1877:1878M";
  private final static String AdabaVersion = "1.0";
  private final static String TranscriberVersion = "v0.23";

  public static String getAdabaVersion() {
    return AdabaVersion + " r" + revision;
  }

  public static String getTranscriberVersion() {
    return TranscriberVersion + " r" + revision;
  }

  private AdabaVersion(){}
}
