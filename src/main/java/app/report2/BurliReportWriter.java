/*
 * Builds an XML report describing one recording and writes it to a fixed temp file in the app's
 * files directory. buildBurliFile first chooses the reporter name from a setting, gathers
 * recording fields, device id, locale and last known location, then assembles a DOM tree and
 * serializes it with an indenting Transformer. Every successful call replaces the same file, so a
 * File returned earlier is overwritten by the next call. formatTimestamp supplies the UTC time
 * stamps; sanitizeFileName is a separate helper.
 */
package app.report2;

import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.data.entity.Recording;

import app.config.FtpSettings;
import app.config.IxdeTixSettings;
import app.device.FileUtils;
import logging.AppLog;
import app.audio.AudioFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BurliReportWriter {

    /**
     * Chooses where the Reporter name comes from; extra2 must match a constant name exactly,
     * because valueOf is case-sensitive.
     */
    public enum BurliUserValue {
        TIESERVER_USERNAME,
        TIESERVER_TAG,
        TIESERVER_EMAIL,
        TIESERVER_BYLINE,
        SITE_USERNAME,
        SITE_CUSTOM,
    }


    /**
     * Returns the written file, or null when an old temp file cannot be deleted or serialization
     * fails; accountName must be non-null because it is searched and split without a check.
     */
    public static File buildBurliFile(final FtpSettings ftpSettings, Recording recording, final String mediaUrl, final String accountName, final IxdeTixSettings ixdeTixSettings, final String tag) {
        // Default used when extra2 is null or does not name a constant.
        BurliUserValue burliUser = BurliUserValue.TIESERVER_USERNAME;
        if (ftpSettings.getExtra2() != null) {
            try {
                burliUser = BurliUserValue.valueOf(ftpSettings.getExtra2());
            } catch (IllegalArgumentException e) {
                // An unknown value only logs a warning and keeps the default.
                AppLog.logWarning("Unknown BurliUserValues value - " + ftpSettings.getExtra2());
            }
        }

        // TIESERVER_EMAIL has no case below, so it leaves name null and no Reporter element is
        // written.
        String name = null;
        switch (burliUser) {
            case TIESERVER_USERNAME: {
                name = accountName;
                // Keeps only the text before the first '@'; an account name without '@' is used
                // whole.
                int atIndex = accountName.indexOf("@");
                if (atIndex >= 0) {
                    name = accountName.substring(0, atIndex);
                }
            }
            break;

            case TIESERVER_BYLINE:
                // Without settings there is no byline, so name stays null and Reporter is omitted.
                if (ixdeTixSettings == null) {
                    name = null;
                } else {
                    name = ixdeTixSettings.getLogoByline();
                }
                break;

            case TIESERVER_TAG:
                name = tag;
                break;

            case SITE_USERNAME:
                name = ftpSettings.getUserName();
                break;

            case SITE_CUSTOM:
                name = ftpSettings.getExtra3();
                break;
        }

        double lat = recording.getLatitude();
        double lon = recording.getLongitude();
        // These zeros are used only when no last location exists, and in that case the Content
        // GeoCoordinate element is skipped anyway.
        double currentLat = 0.0, currentLon = 0.0;
        Location lastLocation = Application.getInstance().getLastLocation();
        if (lastLocation != null) {
            currentLat = lastLocation.getLatitude();
            currentLon = lastLocation.getLongitude();
        }

        String dateLine = recording.getCity();
        String description = recording.getDescription();
        String startTime = formatTimestamp(recording.getStartTime());
        String currentTime = formatTimestamp(new Date().getTime());
        // Takes the text after the first '@'; with no '@', indexOf returns -1, so the substring
        // starts at 0 and the whole account name becomes the publisher.
        String publisher = accountName.substring(accountName.indexOf('@') + 1);

        // build content storyID - <deviceid><start time><recording id>
        String deviceId = Settings.Secure.getString(Application.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Parts are joined with no separator, so the device id, start time in milliseconds and
        // recording id run together as one string.
        String storyID = deviceId + recording.getStartTime() + recording.getId();

        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // A default locale with language en and country US gives "en-us"; an empty country gives
        // "en-".
        String language = locale.getLanguage() + "-" + country.toLowerCase();

        AudioFile audioFile = FileUtils.getMediaSource(recording.getUri());
        // Size is reported as 0 when no media source is found for the recording URI.
        long size = audioFile == null ? 0 : audioFile.getSize();

        // Declared outside the try so the write step below uses whatever was built before any
        // failure.
        Document doc = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();

            Element rootElement = doc.createElement("BurliData");
            doc.appendChild(rootElement);

            // build burli DateTime element
            Element elem = doc.createElement("DateTime");
            elem.setNodeValue("Current Date/Time");
            elem.setTextContent(currentTime);
            rootElement.appendChild(elem);

            // build burli Provider element
            elem = doc.createElement("Provider");
            // Package lookup can throw NameNotFoundException, which the catch below handles by
            // logging.
            elem.setAttribute("application", "com.northwind.reportitee");
            elem.setAttribute("version",
                    Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionName);
            elem.setTextContent("Northwind Labs");
            rootElement.appendChild(elem);

            // build burli Publisher element
            elem = doc.createElement("Publisher");
            elem.setTextContent(publisher);
            rootElement.appendChild(elem);

            // build burli Content element
            Element contentElem = doc.createElement("Content");
            rootElement.appendChild(contentElem);

            // build StoryID element
            elem = doc.createElement("StoryID");
            elem.setTextContent(storyID);
            contentElem.appendChild(elem);

            // build Keyword element
            elem = doc.createElement("Keyword");
            // CDATA keeps the title's markup characters unescaped in the output.
            CDATASection cdata = doc.createCDATASection(recording.getTitle());
            elem.appendChild(cdata);
            contentElem.appendChild(elem);

            // DateTime element - date the Burli record was built
            elem = doc.createElement("DateTime");
            // Uses the same build time as the top-level DateTime, not the recording start time.
            elem.setTextContent(currentTime);
            contentElem.appendChild(elem);

            // GeoCoordinate element - lat,lon - current location
            if (lastLocation != null) {
                elem = doc.createElement("GeoCoordinate");
                // Current device location; Locale.US forces '.' as the decimal separator, so 12.5
                // and -3.25 become "+12.500000,-3.250000".
                elem.setTextContent(String.format(Locale.US, "%+.6f,%+.6f", currentLat, currentLon));
                contentElem.appendChild(elem);
            }

            // build DateLine element
            if (dateLine != null) {
                elem = doc.createElement("DateLine");
                cdata = doc.createCDATASection(dateLine);
                elem.appendChild(cdata);
                contentElem.appendChild(elem);
            }

            // build Reporter element
            if (name != null && name.length() > 0) {
                elem = doc.createElement("Reporter");
                cdata = doc.createCDATASection(name);
                elem.appendChild(cdata);
                contentElem.appendChild(elem);
            }

            // build Language element
            elem = doc.createElement("Language");
            elem.setTextContent(language);
            contentElem.appendChild(elem);

            // build Component element of type text
            if (description != null && description.length() > 0) {
                Element componentElem = doc.createElement("Component");
                componentElem.setAttribute("type", "text");

                Element componentDataElem = doc.createElement("ComponentData");
                cdata = doc.createCDATASection(description);
                componentDataElem.appendChild(cdata);
                componentElem.appendChild(componentDataElem);

                contentElem.appendChild(componentElem);
            }

            // build Component element of type audio
            Element componentElem = doc.createElement("Component");
            componentElem.setAttribute("type", "audio");

            // build ComponentLink element
            elem = doc.createElement("ComponentLink");
            elem.setAttribute("size", Long.toString(size));
            cdata = doc.createCDATASection(mediaUrl);
            elem.appendChild(cdata);

            componentElem.appendChild(elem);

            // build Title element
            elem = doc.createElement("Title");
            cdata = doc.createCDATASection(recording.getTitle());
            elem.appendChild(cdata);
            componentElem.appendChild(elem);

            // build DateTime and add to Component
            elem = doc.createElement("DateTime");
            // Recording start time, unlike the build times used above.
            elem.setTextContent(startTime);
            componentElem.appendChild(elem);

            // build GeoCoordinate and add to Component
            if (lat != 0.0 && lon != 0.0) {
                elem = doc.createElement("GeoCoordinate");
                elem.setTextContent(String.format(Locale.US, "%+.6f,%+.6f", lat, lon));
                componentElem.appendChild(elem);
            }

            // build Audio length element <AudioLength>
            elem = doc.createElement("AudioLength");
            // Duration is written as a plain integer with no unit attached.
            elem.setTextContent(Integer.toString(recording.getDuration()));
            componentElem.appendChild(elem);

            // add Component element to Content
            contentElem.appendChild(componentElem);

        } catch (ParserConfigurationException | PackageManager.NameNotFoundException e) {
            AppLog.logError(e, "Unable to create Document");
        }

        // write the content into xml file
        try {
            // A fixed name means every call targets the same file.
            File file = new File(Application.getInstance().getFilesDir(), "NorthwindTempBurli.xml");
            if (file.exists()) {
                // An existing file that cannot be removed stops the method with null rather than
                // writing over it.
                if (!file.delete()) {
                    AppLog.logFormatted("Failed to clean up existing temp file: %s", file.getAbsolutePath());
                    return null;
                }
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets a two-space indent through the Apache XSLT output property, since INDENT alone
            // does not fix the width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

            StreamResult result = new StreamResult(file);
            transformer.transform(new DOMSource(doc), result);
            return file;
        } catch (TransformerException e) {
            AppLog.logFailure(e, "Unable to create burli temp file");
        }

        // Reached only after a TransformerException was logged.
        return null;
    }

    /**
     * Builds a fresh formatter on each call, since SimpleDateFormat instances are not thread-safe;
     * 0 gives "19700101T000000+0000", and the literal "+0000" is correct because the zone is set
     * to UTC.
     */
    private static String formatTimestamp(long timestamp) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat shortTimeFmt = new SimpleDateFormat("yyyyMMdd'T'HHmmss'+0000'");
        shortTimeFmt.setTimeZone(tz);

        return shortTimeFmt.format(timestamp);
    }

    /**
     * Assumes a four-character extension such as ".mp3": "my file.mp3" becomes "my_file.mp3", but
     * "a.flac" becomes "a_flac"; names of four characters or fewer are returned unchanged.
     */
    public static String sanitizeFileName(String inputFileName) {
        StringBuilder sb = new StringBuilder(inputFileName);
        int i;
        // replace every non letter/digit with '_'
        // leave the last 4 characters (".ext") untouched
        for (i = 0; i < sb.length() - 4; i++) {
            // isLetterOrDigit accepts non-ASCII letters as well, so a character such as 'é' is
            // kept.
            if (!Character.isLetterOrDigit(sb.charAt(i))) {
                sb.setCharAt(i, '_');
            }
        }
        return sb.toString();
    }
}
