package host;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads an extension the way AIR does: initialize(), createContext(""), an activity for the
 * context, functions looked up by name. Status events are kept as "code level".
 */
public class Host {
    public final FREExtension extension;
    public final FREContext context;
    public final Activity activity;
    public final List<String> events = new ArrayList<>();

    public Host(FREExtension extension) {
        this.extension = extension;
        extension.initialize();
        context = extension.createContext("");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.attach(activity, (code, level) -> events.add(code + " " + level));
    }

    /** Arguments may be Integer, Double, Boolean or String. */
    public FREObject call(String name, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) objects[i] = toObject(args[i]);
        return context.getFunctions().get(name).call(context, objects);
    }

    public void dispose() {
        context.dispose();
        extension.dispose();
    }

    static FREObject toObject(Object value) throws Exception {
        if (value instanceof Integer) return FREObject.newObject((Integer) value);
        if (value instanceof Double) return FREObject.newObject((Double) value);
        if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
        return FREObject.newObject((String) value);
    }
}
