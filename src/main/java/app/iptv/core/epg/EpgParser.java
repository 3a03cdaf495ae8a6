/*
 * Collects the id attribute of each channel element in the downloaded XMLTV guide and keeps the
 * list in a lazily built, process-wide instance. getInstance parses the file on first use, and
 * clear discards the instance so that the next call reads the file again.
 */
package app.iptv.core.epg;

import android.util.Log;
import android.util.Xml;

import com.synolix.iptvsmartersnew.util.Config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// The parsed XMLTV guide that the job downloads to /data/data/<BUNDLE_ID>/epg.xml.
public class EpgParser {
    private static EpgParser instance;
    public ArrayList<String> channels = new ArrayList<>();

    public static synchronized EpgParser getInstance() {
        if (instance == null) {
            instance = new EpgParser();
            instance.parse("/data/data/" + Config.BUNDLE_ID + "/epg.xml");
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }

    private void parse(String path) {
        ArrayList<String> ids = new ArrayList<>();
        try (InputStream ins = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(ins, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only channel start tags count, so programme and other elements add nothing.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("channel")) {
                    ids.add(parser.getAttributeValue(null, "id"));
                }
            }
            // The list is replaced only after the whole document parses. A missing or malformed
            // file leaves the initial empty list, so a guide cut off midway yields no channels
            // rather than a partial list.
            channels = ids;
        } catch (IOException | XmlPullParserException e) {
            Log.d("XCIPTV_TAG", "EpgParser Unable to read the guide");
        }
    }
}
