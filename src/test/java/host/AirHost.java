package host;

import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays AIR's part, under Robolectric, for the README's start command: creates the FREExtension
 * named by -Dextension, initializes it, creates its context and gives it an activity, then calls
 * each of -Dcalls ("name arg arg; name ...") by name, printing what it returns and every status
 * event. Arguments become int, Number, Boolean or String objects as they read.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {

    @Test
    public void run() throws Exception {
        Host host = new Host((FREExtension) Class.forName(System.getProperty("extension"))
                .getDeclaredConstructor().newInstance());

        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            if (!host.context.getFunctions().containsKey(words[0])) {
                System.out.println(words[0] + ": no such function");
                continue;
            }
            Object[] args = new Object[words.length - 1];
            for (int i = 1; i < words.length; i++) args[i - 1] = toValue(words[i]);
            System.out.println(call.trim() + " -> " + describe(host.call(words[0], args)));
            ShadowLooper.idleMainLooper();
            for (String event : host.events) System.out.println("  status event: " + event);
            host.events.clear();
        }
        host.dispose();
    }

    private static Object toValue(String word) {
        if (word.equals("true") || word.equals("false")) return Boolean.parseBoolean(word);
        if (word.matches("-?\\d+")) return Integer.parseInt(word);
        if (word.matches("-?\\d*\\.\\d+")) return Double.parseDouble(word);
        return word;
    }

    private static String describe(FREObject result) {
        if (result == null) return "null";
        try {
            String text = result.getAsString();
            return text == null ? "null" : "\"" + text + "\"";
        } catch (Exception notString) {
        }
        try {
            return String.valueOf(result.getAsInt());
        } catch (Exception notInt) {
        }
        try {
            return String.valueOf(result.getAsDouble());
        } catch (Exception notNumber) {
        }
        try {
            return String.valueOf(result.getAsBool());
        } catch (Exception notBoolean) {
            return result.toString();
        }
    }
}
