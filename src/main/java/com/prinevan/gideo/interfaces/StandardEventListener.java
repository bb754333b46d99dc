/*
 * Declares event-name constants and one waterfall callback that receives an event name together
 * with any number of extra arguments.
 */
package com.prinevan.gideo.interfaces;

public interface StandardEventListener {
  String EVENT_VIEW = "view";
  String EVENT_FILTER = "filter";
  String EVENT_IN_PROGRESS = "inProgress";
  String EVENT_ADD = "add";
  String EVENT_SORT = "sort";
  String EVENT_COMPLETE = "complete";
  String EVENT_PASS_OBJ = "pass";
  String EVENT_REFRESH = "refresh";
  String EVENT_OK = "ok";
  String EVENT_SEARCH = "search";
  String EVENT_INTENT = "intent";

  void waterfall(String event, Object... params);
}
