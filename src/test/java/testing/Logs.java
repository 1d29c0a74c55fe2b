package testing;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What was logged under a tag: stand-ins and the Adjust SDK log what they were handed.
 */
public class Logs {
    public static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** Waits up to ten seconds for a message under the tag that holds every part. */
    public static void await(String tag, String... parts) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds. Each round scans again every message logged
        // under the tag so far.
        for (int i = 0; i < 200; i++) {
            for (String message : messages(tag)) {
                boolean all = true;
                // With no parts given, any message under the tag matches.
                for (String part : parts) all &= message.contains(part);
                if (all) return;
            }
            Thread.sleep(50);
        }
        fail(tag + " never logged " + Arrays.asList(parts));
    }
}
