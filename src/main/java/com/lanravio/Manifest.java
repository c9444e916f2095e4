package com.lanravio;

public final class Manifest {

  public static final class permission {
    /**
     * Permission names prefixed with the com.lanravio package.
     */
    public static final String MMOAUTH_CALLBACK = "com.lanravio.permission.MMOAUTH_CALLBACK";
    public static final String MM_MESSAGE = "com.lanravio.permission.MM_MESSAGE";
  }
}
