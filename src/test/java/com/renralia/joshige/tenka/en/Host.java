package com.renralia.joshige.tenka.en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.GameServer;
import standin.PlayStore;

/**
 * Android's part, played through Robolectric: starts the activities the app starts, hands results
 * back to the activity that asked for them, answers the billing bind with the Play stand-in, tells
 * the media player what each source holds, and runs the clock until the app waits for the user.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Activity> activities = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    public final PlayStore play;
    private final Map<Activity, Object[]> resultTargets = new HashMap<>();
    private final Set<Object> answeredSenders = new HashSet<>();
    private final Set<Dialog> seenDialogs = new HashSet<>();
    private final boolean print;

    public Host(PlayStore play, boolean print) {
        this.play = play;
        this.print = print;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "PlayStore"), play);
        // Every sound and movie plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public Host() {
        this(new PlayStore(RuntimeEnvironment.getApplication()), false);
    }

    /** Starts the launcher activity named by the manifest, as the launcher does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app.getPackageName(), launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main);
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            activities.add(activity);
            show(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest activity that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    public <T extends Activity> T current(Class<T> type) {
        return type.cast(current());
    }

    /** Runs the app for up to the given simulated time, or until nothing has moved for two seconds. */
    public void run(Duration max) {
        int quiet = 0;
        long end = max.toMillis() / 50;
        for (long step = 0; step < end && quiet < 40; step++) {
            boolean moved = step();
            quiet = moved ? 0 : quiet + 1;
        }
    }

    public void run() {
        run(Duration.ofSeconds(60));
    }

    /** One 50 ms tick of the clock; true when an activity or dialog came or went. */
    public boolean step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            moved = true;
            Object[] requester = requesterOf(next);
            ComponentName component = next.getComponent();
            if (component != null && (component.getPackageName().equals(app.getPackageName()) || PlayStore.owns(component))) {
                Activity started = start(next);
                if (requester != null) {
                    resultTargets.put(started, requester);
                }
            } else {
                outside.add(next);
                say("opens outside the app: " + next);
            }
        }
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing()) {
                activities.remove(activity);
                moved = true;
                Object[] target = resultTargets.remove(activity);
                ShadowActivity finished = shadowOf(activity);
                if (target != null) {
                    shadowOf((Activity) target[0]).callOnActivityResult((Integer) target[1], finished.getResultCode(), finished.getResultIntent());
                }
                say("finished: " + activity.getClass().getSimpleName());
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (seenDialogs.add(dialog)) {
                moved = true;
                say("dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        return moved;
    }

    /** The activity and request code that asked for this intent's result, if one did. */
    private Object[] requesterOf(Intent intent) {
        for (Activity activity : activities) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadow.getNextStartedActivityForResult();
                return new Object[]{activity, forResult.requestCode};
            }
            // An intent sent through an IntentSender for a result comes right after its request.
            ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
            if (request != null && answeredSenders.add(request)) {
                return new Object[]{activity, request.requestCode};
            }
        }
        return null;
    }

    public void show(Activity activity) {
        say("screen: " + activity.getClass().getSimpleName() + " " + texts(activity.getWindow().getDecorView()));
    }

    /** Visible texts, clickable views by id name, and each WebView's URL. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.append(" [web ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append("\"");
        }
        if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof ViewGroup && view.getId() == android.R.id.content)) {
            try {
                out.append(" <").append(view.getResources().getResourceEntryName(view.getId())).append(">");
            } catch (Exception e) {
                out.append(" <").append(view.getId()).append(">");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private void say(String line) {
        if (print) {
            System.out.println(line);
        }
    }
}
