/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.PelbeVan.print;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.PelbeVan.printApp.permission.JPUSH_MESSAGE";
  }
}
