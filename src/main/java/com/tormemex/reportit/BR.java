package com.tormemex.reportit;

/**
 * Data-binding property ids. The layouts bind no variables, so only the id that means "every
 * property" exists.
 */
public class BR {
  /**
   * Must stay 0: data binding treats this id as a change to every property.
   */
  public static final int _all = 0;
}
