/*
 * Declares three hooks named for the work before, during and after a process.
 */
package com.prinevan.gideo.interfaces;

public interface StandardProcessStructure {
  void preProcess();

  void inProcess();

  void postProcess();

}
