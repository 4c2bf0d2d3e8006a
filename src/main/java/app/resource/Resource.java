package app.resource;

import app.system.report.files.ResourceEntry;

import java.io.InputStream;

/**
 * A named, labelled source of bytes that can be opened raw or packaged as a report entry.
 */
interface Resource {
    InputStream openStream();

    String getLabel();

    ResourceEntry buildEntry();
}
