/*
 * Declares the package's custom RECEIVE_MSG permission name as a compile-time string constant.
 */
package com.zenlevio.tumour;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG="com.zenlevio.tumour.permission.RECEIVE_MSG";
  }
}
