/*
 * Stand-in for the host application's tracer, which cannot be had here: it writes to standard
 * error.
 */
package com.hp.atrust.tools;

public class Tracer
{
  /** Level of a trace that only informs. */
  public static final int       INFO        = 1;

  protected static final Tracer theInstance = new Tracer();

  /**
   * Returns the host's tracer.
   *
   * @return the tracer
   */
  public static Tracer getInstance()
  {
    return theInstance;
  }

  /**
   * Writes a message at a level.
   *
   * @param level the level, such as INFO
   * @param message the message
   */
  public void trace(int level, String message)
  {
    System.err.println("trace " + level + ": " + message);
  }

  /**
   * Writes an error.
   *
   * @param error the error
   */
  public void traceError(Throwable error)
  {
    System.err.println("trace error: " + error);
  }
}
