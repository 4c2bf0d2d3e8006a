/*
 * Turns analytics events into crash-report breadcrumbs. Once a handler is registered, each event
 * is serialized to JSON and passed on with a prefix; events that arrive before registration are
 * dropped.
 */
package app.analytics;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import crashlytics.CrashLogger;

public class AnalyticsBreadcrumbs implements BreadcrumbEventListener, BreadcrumbSource {
  private BreadcrumbHandler recorder;

  /**
   * Builds an object with "name" and "parameters", with one parameter entry per bundle key; an
   * empty bundle gives an empty parameters object.
   */
  private static String toJson(String name, Bundle params) throws JSONException {
    JSONObject obj = new JSONObject();
    JSONObject paramsObj = new JSONObject();
    for (String k : params.keySet())
      paramsObj.put(k, params.get(k)); 
    obj.put("name", name);
    obj.put("parameters", paramsObj);
    return obj.toString();
  }
  
  @Override
  public void registerBreadcrumbHandler(BreadcrumbHandler r) {
    this.recorder = r;
    CrashLogger.getInstance().debug("Registered Firebase Analytics event receiver for breadcrumbs");
  }
  
  @Override
  public void onEvent(String name, Bundle params) {
    if (this.recorder != null)
      try {
        // analytics events are passed on with the "$A$:" prefix
        this.recorder.handleBreadcrumb("$A$:" + toJson(name, params));
      } catch (JSONException e) {
        // A failed serialization only logs a warning, and the event is lost.
        CrashLogger.getInstance().warn("Unable to serialize Firebase Analytics event to breadcrumb.");
      }  
  }
}
