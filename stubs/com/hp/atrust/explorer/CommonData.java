/*
 * Stand-in for the host application's common data, which cannot be had here: it holds the
 * host's tracer.
 */
package com.hp.atrust.explorer;

import com.hp.atrust.tools.Tracer;

public class CommonData
{
  protected static final CommonData theInstance = new CommonData();

  /** The host's tracer. */
  public Tracer                     tracer      = Tracer.getInstance();

  /**
   * Returns the host's common data.
   *
   * @return the common data
   */
  public static CommonData getInstance()
  {
    return theInstance;
  }
}
