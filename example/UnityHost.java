// Plays Unity's part, which can't be had here: Unity launches CustomActivity and its scripts call
// the plug-in's public methods by name. Under Robolectric this launches CustomActivity and runs the
// lines of the file that -Dcalls names (see README.md).
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvolia.dartplugins.CustomActivity;
import com.evvolia.dartplugins.Plugins;
import com.evvolia.dartplugins.PlusOne;
import com.evvolia.util.CrossManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs as a single Robolectric test, so the whole script is one test method and an exception from
 * any line ends it as a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    ActivityController<CustomActivity> controller;
    CustomActivity activity;
    /**
     * The receiver for lines whose first word is "cross"; one instance serves the whole script.
     */
    final CrossManager cross = new CrossManager();
    /**
     * The latest screen started for a result, as report() last saw it; "result" lines answer this
     * one, so an earlier line must have opened such a screen.
     */
    IntentForResult screen = null;
    /**
     * How many toasts report() has already accounted for, so it prints only when the count has
     * grown.
     */
    int toasts = 0;

    @Test
    public void run() throws Exception {
        System.out.println("> launch CustomActivity");
        // setup() takes the activity through create, start and resume before any script line runs.
        controller = Robolectric.buildActivity(CustomActivity.class).setup();
        activity = controller.get();
        report();
        // The script path comes from the calls system property; each line is one command followed
        // by space-separated words.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+");
            // Splitting a blank line gives a single empty word, so blank lines and lines starting
            // with # are skipped.
            if (words[0].isEmpty() || words[0].startsWith("#"))
                continue;
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "pause": controller.pause(); break;
                case "resume": controller.resume(); break;
                case "stop": controller.stop(); break;
                case "destroy": controller.destroy(); break;
                case "wait":
                    // Waits the given milliseconds of real time, idling the main looper every 20
                    // ms so work posted from other threads gets run; "wait 100" idles about five
                    // times.
                    for (long end = System.currentTimeMillis() + Long.parseLong(words[1]); System.currentTimeMillis() < end; ) {
                        Thread.sleep(20);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    break;
                // A line such as "result -1 key=value" answers the last screen opened for a result
                // with that code and extra.
                case "result": answer(words); break;
                // Any other first word names the receiver, the second the method name, and the
                // rest its arguments.
                default: call(words);
            }
            report();
        }
    }

    /** Answers the screen last opened for a result with the code and string extras given. */
    void answer(String[] words) {
        Intent data = new Intent();
        // Words from the third on are extras, each split at its first '=', so "a=b=c" gives key a
        // and value b=c; an extra without '=' throws.
        for (String extra : Arrays.copyOfRange(words, 2, words.length))
            data.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        // The answer goes to the intent of the screen kept by report(), with words[1] parsed as
        // the result code.
        shadowOf(activity).receiveResult(screen.intent, Integer.parseInt(words[1]), data);
    }

    /** Calls the method by name and argument count on the object that Unity's scripts use. */
    void call(String[] words) throws Exception {
        // Picks the receiver by the first word; for "plusone" and any unknown word it stays null.
        Object target = words[0].equals("activity") ? CustomActivity.Instance
                : words[0].equals("plugins") ? Plugins.Instance()
                : words[0].equals("multi") ? CustomActivity.Instance._gpgsMulti
                : words[0].equals("cross") ? cross : null;
        // For "plusone" the methods come from PlusOne.class with a null receiver, so only its
        // static methods can be invoked; an unknown word fails here on the null target.
        Class<?> type = words[0].equals("plusone") ? PlusOne.class : target.getClass();
        String[] args = Arrays.copyOfRange(words, 2, words.length);
        // getMethods gives public methods, inherited ones included, in no set order, so among
        // overloads with the same argument count whichever comes first is called.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(words[1]) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++)
                    values[i] = convert(method.getParameterTypes()[i], args[i]);
                Object returned = method.invoke(target, values);
                // Only non-void methods print what they returned.
                if (method.getReturnType() != void.class)
                    System.out.println("returned " + returned);
                return;
            }
        }
        throw new NoSuchMethodException(words[0] + " " + words[1] + " with " + args.length + " arguments");
    }

    /** An Activity argument is written "activity", as Unity hands on its current activity. */
    static Object convert(Class<?> type, String arg) {
        // For an Activity parameter the argument text is ignored.
        if (type == Activity.class) return CustomActivity.Instance;
        if (type == int.class) return Integer.parseInt(arg);
        if (type == long.class) return Long.parseLong(arg);
        if (type == float.class) return Float.parseFloat(arg);
        if (type == boolean.class) return Boolean.parseBoolean(arg);
        // A byte array is written as comma-separated numbers, each cast to a byte, so "1,255"
        // gives the bytes 1 and -1.
        if (type == byte[].class) {
            String[] numbers = arg.split(",");
            byte[] bytes = new byte[numbers.length];
            for (int i = 0; i < numbers.length; i++)
                bytes[i] = (byte) Integer.parseInt(numbers[i]);
            return bytes;
        }
        // String parameters, and any type not listed above, receive the text as written.
        return arg;
    }

    /** Runs the main looper, then prints each activity started and each toast shown. */
    void report() {
        // Idling first runs whatever the last command posted to the main thread, so its started
        // activities and toasts are already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric gives the latest first
        IntentForResult latest = shadowOf(activity).getNextStartedActivityForResult();
        // Keeps the newest screen for a result and leaves screen as it was when none started.
        if (latest != null)
            screen = latest;
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        // Started activities also come newest first; inserting each at index 0 prints them in the
        // order they were started.
        List<String> started = new ArrayList<String>();
        for (Intent it; (it = shadowOf(activity).getNextStartedActivity()) != null; )
            started.add(0, "started " + it.getAction() + " " + it.getDataString());
        started.forEach(System.out::println);
        // When several toasts were shown since the last report, only the latest one's text is
        // printed, while the count catches up with all of them.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
