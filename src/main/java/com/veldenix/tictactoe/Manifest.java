/*
 * Declares the app's custom permission name as a single string constant.
 */
package com.veldenix.tictactoe;

public final class Manifest { 
  public static final class permission {
    public static final String C2D_MESSAGE="com.veldenix.tictactoe.permission.C2D_MESSAGE";
  }
}
