/*
 * Source of one report attachment: raw stream, display label and Crashlytics payload entry.
 */
package app.resource;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.InputStream;

interface Resource {
    InputStream openStream();

    String getLabel();

    CrashlyticsReport.FilesPayload.File buildEntry();
}
