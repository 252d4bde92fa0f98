package host;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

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
        FREExtension extension = (FREExtension) Class.forName(System.getProperty("extension"))
                .getDeclaredConstructor().newInstance();
        extension.initialize();
        FREContext context = extension.createContext("");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.attach(activity, (code, level) -> System.out.println("  status event: " + code + " " + level));
        Map<String, FREFunction> functions = context.getFunctions();

        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            FREFunction function = functions.get(words[0]);
            if (function == null) {
                System.out.println(words[0] + ": no such function");
                continue;
            }
            FREObject[] args = new FREObject[words.length - 1];
            for (int i = 1; i < words.length; i++) args[i - 1] = toObject(words[i]);
            System.out.println(call.trim() + " -> " + describe(function.call(context, args)));
            ShadowLooper.idleMainLooper();
        }
        context.dispose();
        extension.dispose();
    }

    private static FREObject toObject(String word) throws Exception {
        if (word.equals("true") || word.equals("false")) return FREObject.newObject(Boolean.parseBoolean(word));
        if (word.matches("-?\\d+")) return FREObject.newObject(Integer.parseInt(word));
        if (word.matches("-?\\d*\\.\\d+")) return FREObject.newObject(Double.parseDouble(word));
        return FREObject.newObject(word);
    }

    private static String describe(FREObject result) {
        if (result == null) return "null";
        try {
            return "\"" + result.getAsString() + "\"";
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
