/*
 * Stand-in for the phone that opens the app, run by the README's start command under Robolectric:
 * it starts the portal stand-in, then the activity that the manifest names as the launcher, from
 * the launcher intent as a home screen sends it, and prints which screen came up.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void open() throws Exception {
        Portal.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);
        System.out.println("Launcher: " + launcher.getSimpleName());
        System.out.println("Screen: " + (next != null
                ? next.getComponent().getShortClassName().substring(1) : launcher.getSimpleName()));
        System.out.println("Shown:" + shown);
        Portal.stop();
    }

    private static void texts(View view, StringBuilder shown) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            shown.append(" [").append(text.length() > 0 ? text : ((TextView) view).getHint()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
