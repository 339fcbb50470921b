/*
 * Stand-in for Savant's Version (Savant is not served by any registry here), written for this project from its
 * callers. It hands parsing and ordering on to java-semver.
 */
package org.savantbuild.dep.domain;

/**
 * A version such as 1.2.3, ordered by semantic versioning.
 */
public class Version implements Comparable<Version> {
  private final com.github.zafarkhaja.semver.Version version;

  public Version(String version) {
    this.version = com.github.zafarkhaja.semver.Version.parse(version.trim());
  }

  @Override
  public int compareTo(Version other) {
    return version.compareTo(other.version);
  }

  @Override
  public String toString() {
    return version.toString();
  }
}
