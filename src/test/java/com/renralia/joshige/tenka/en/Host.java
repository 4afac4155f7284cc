package com.renralia.joshige.tenka.en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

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
    /** Every intent the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    public final PlayStore play;
    /** The javascript: URLs the app ran in its pages, in order. */
    public final List<String> pageCalls = new ArrayList<>();
    /** The body of the page each WebView shows. */
    public final Map<WebView, String> pages = new HashMap<>();
    /** Each activity result handed back: {requester, requestCode, resultCode, data}. */
    public final List<Object[]> results = new ArrayList<>();
    private final Map<Activity, Object[]> resultTargets = new HashMap<>();
    private final Set<Object> answeredSenders = new HashSet<>();
    private final Set<Dialog> seenDialogs = new HashSet<>();
    private final Set<VideoView> playedVideos = new HashSet<>();
    private final Set<DataSource> videoSources = new HashSet<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Map<Activity, String> states = new HashMap<>();
    private final boolean print;

    public Host(PlayStore play, boolean print) {
        this.play = play;
        this.print = print;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "PlayStore"), play);
        // A movie plays for one second; a sound lasts ten minutes, so no looping music runs on through a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(videoSources.contains(source) ? 1000 : 600000, 0));
        // The phone's shared storage (the gallery) is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PageWebView.loads.clear();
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

    /**
     * Starts an activity over the current one, as Android does: the one below pauses, the new one
     * is created, started and resumed, then the one below stops unless the new one is translucent.
     */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The activity on top pauses first, even one that is finishing.
            Activity below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            if (below != null) {
                move(below, "paused");
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            controllers.put(activity, controller);
            states.put(activity, "resumed");
            activities.add(activity);
            show(activity);
            if (below != null && !translucent(activity)) {
                move(below, "stopped");
            }
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the activity through its lifecycle to paused, stopped, resumed or destroyed. */
    private void move(Activity activity, String state) {
        ActivityController<? extends Activity> controller = controllers.get(activity);
        String now = states.get(activity);
        if (state.equals("resumed")) {
            if (now.equals("stopped")) {
                controller.restart();
            }
            if (!now.equals("resumed")) {
                controller.resume();
            }
        } else {
            if (now.equals("resumed")) {
                controller.pause();
            }
            if (!state.equals("paused") && !now.equals("stopped")) {
                controller.stop();
            }
            if (state.equals("destroyed")) {
                controller.destroy();
                controllers.remove(activity);
            }
        }
        states.put(activity, state);
    }

    private static boolean translucent(Activity activity) {
        android.content.res.TypedArray style = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = style.getBoolean(0, false);
        style.recycle();
        return translucent;
    }

    /** The newest intent the app started for this activity, or null. */
    public Intent started(Class<? extends Activity> type) {
        for (int i = started.size() - 1; i >= 0; i--) {
            ComponentName component = started.get(i).getComponent();
            if (component != null && component.getClassName().equals(type.getName())) {
                return started.get(i);
            }
        }
        return null;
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

    /** Runs the app for up to the given simulated time, or until nothing has moved for two seconds with no background work. */
    public void run(Duration max) {
        int quiet = 0;
        long end = max.toMillis() / 50;
        for (long step = 0; step < end && quiet < 40; step++) {
            boolean moved = step();
            // Work in the background (a request under way) is not waiting for the user yet.
            boolean busy = ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            quiet = moved || busy ? 0 : quiet + 1;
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
        boolean moved = loadPages();
        // Robolectric hands out the newest start first; Android starts them in order.
        List<Intent> starts = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            starts.add(0, intent);
        }
        for (Intent next : starts) {
            moved = true;
            started.add(next);
            Object[] requester = requesterOf(next);
            ComponentName component = next.getComponent();
            if (component != null && (component.getPackageName().equals(app.getPackageName()) || PlayStore.owns(component))) {
                Activity started = start(next);
                if (requester != null) {
                    resultTargets.put(started, requester);
                }
            } else if (next.getAction() != null && next.getAction().endsWith("REQUEST_PERMISSIONS")) {
                say("system asks for: " + Arrays.toString(shadowOf(current()).getLastRequestedPermission().requestedPermissions));
            } else {
                outside.add(next);
                say("opens outside the app: " + next);
            }
        }
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing()) {
                boolean wasTop = activity == activities.get(activities.size() - 1);
                activities.remove(activity);
                moved = true;
                move(activity, "paused");
                Object[] target = resultTargets.remove(activity);
                if (target != null) {
                    ShadowActivity finished = shadowOf(activity);
                    results.add(new Object[]{target[0], target[1], finished.getResultCode(), finished.getResultIntent()});
                    shadowOf((Activity) target[0]).callOnActivityResult((Integer) target[1], finished.getResultCode(), finished.getResultIntent());
                }
                Activity below = current();
                if (wasTop && below != null) {
                    move(below, "resumed");
                }
                move(activity, "destroyed");
                say("finished: " + activity.getClass().getSimpleName());
            }
        }
        for (Activity activity : activities) {
            moved |= playVideos(activity.getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (seenDialogs.add(dialog)) {
                moved = true;
                say("dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        return moved;
    }

    /** A new player: New Game on the non-member top (as after the opening movie), on to the game screen. */
    public WebviewActivity newGame() {
        start(new Intent(app, NonmemberActivity.class));
        click(R.id.nonmember_top_start_button);
        return current(WebviewActivity.class);
    }

    /** A player who started a game, quit it, and opens the app again: on to the Attention screen. */
    public void returningPlayer() {
        newGame();
        current().finish();
        run();
        launch();
        run();
    }

    /** The current activity's game WebView. */
    public WebView webView() {
        return current().findViewById(R.id.webView);
    }

    /**
     * The page calls the app through an appcall:// navigation, as the game's pages do; returns the
     * javascript the app then runs in the page for this callback, or null.
     */
    public String appcall(String command, String params, String callback) {
        String url = app.getString(R.string.app_controll) + "://" + command + "?callback=" + callback
                + (params == null ? "" : "&params=" + Uri.encode(params));
        navigate(webView(), url);
        return pageCall("\"" + callback + "\"");
    }

    /** The user answers the system's permission dialog that the current activity opened. */
    public void answerPermissions(boolean grant) {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        say("user " + (grant ? "allows" : "denies") + ": " + Arrays.toString(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        run();
    }

    /** The alarms the app has set, soonest first, as the alarm service holds them. */
    public List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The soonest alarm goes off: the alarm service sends its intent, as when its time comes. */
    public void fireAlarm() throws PendingIntent.CanceledException {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        say("alarm goes off: " + shadowOf(alarm.operation).getSavedIntent());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The push service delivers a data message to the messaging service the manifest names. */
    public void push(Map<String, String> data) throws ClassNotFoundException {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        say("push arrives: " + data);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.setupService(Class.forName(name).asSubclass(FirebaseMessagingService.class));
        service.onMessageReceived(new RemoteMessage(data, null));
    }

    /** The user taps the notification shown with this id: its intent is sent, as the system does. */
    public void tapNotification(int id) throws PendingIntent.CanceledException {
        say("user taps notification " + id);
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id).contentIntent.send();
    }

    /** The user taps the screen of the current activity. Each user action runs the app until it waits again. */
    public void tap() {
        long now = android.os.SystemClock.uptimeMillis();
        say("user taps the screen");
        current().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        current().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        run();
    }

    /** The texts of the newest dialog still showing, or null when none shows. */
    public String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
    }

    /** The user taps the button with this text on the newest dialog still showing. */
    public void answerDialog(String button) {
        say("user taps \"" + button + "\" on the dialog");
        if (!clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button)) {
            throw new IllegalStateException("no button " + button + " on " + dialog());
        }
        run();
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof android.widget.Button && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user leaves the app with the home key: the current activity pauses and stops. */
    public void background() {
        say("user leaves the app");
        move(current(), "stopped");
        run();
    }

    /** The user comes back to the app: the current activity restarts and resumes. */
    public void foreground() {
        say("user comes back to the app");
        move(current(), "resumed");
        run();
    }

    public void leaveAndReturn() {
        background();
        foreground();
    }

    /** The user presses the back key on the current activity. */
    public void back() {
        say("user presses back");
        Activity activity = current();
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        run();
    }

    /** The user taps the view with this id on the current activity. */
    public void click(int id) {
        View view = current().findViewById(id);
        say("user taps <" + view.getResources().getResourceEntryName(id) + ">");
        view.performClick();
        run();
    }

    /** Plays each VideoView that was given a video, through Robolectric's media player. */
    private boolean playVideos(View view) {
        boolean moved = false;
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            if (video.getVideoURIString() != null && playedVideos.add((VideoView) view)) {
                say("video plays: " + video.getVideoURIString());
                try {
                    MediaPlayer player = new MediaPlayer();
                    videoSources.add(DataSource.toDataSource(app, Uri.parse(video.getVideoURIString())));
                    player.setDataSource(app, Uri.parse(video.getVideoURIString()));
                    player.setOnCompletionListener(video.getOnCompletionListener());
                    player.prepare();
                    video.getOnPreparedListener().onPrepared(player);
                } catch (IOException e) {
                    video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
                moved = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                moved |= playVideos(((ViewGroup) view).getChildAt(i));
            }
        }
        return moved;
    }

    /** Loads what the app asked its WebViews to load, as the WebView engine does. */
    private boolean loadPages() {
        boolean moved = false;
        while (!PageWebView.loads.isEmpty()) {
            Object[] load = PageWebView.loads.remove(0);
            WebView view = (WebView) load[0];
            String url = (String) load[1];
            if (url == null) {
                continue;
            }
            moved = true;
            if (url.startsWith("javascript:")) {
                pageCalls.add(url);
                say("page runs: " + url);
            } else {
                open(view, url, (byte[]) load[2]);
            }
        }
        return moved;
    }

    /**
     * Fetches a page with the WebView's cookies and user agent; a redirect goes through the
     * WebViewClient first, and a failed connection is reported to it as the engine reports it.
     */
    private void open(WebView view, String url, byte[] body) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        say("page loads: " + url + (body == null ? "" : " with " + new String(body)));
        try {
            for (int redirects = 0; redirects < 10; redirects++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }
                connection.setRequestProperty("User-Agent", view.getSettings().getUserAgentString());
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.getOutputStream().write(body);
                }
                int status = connection.getResponseCode();
                List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
                if (cookies != null) {
                    for (String set : cookies) {
                        CookieManager.getInstance().setCookie(url, set);
                    }
                }
                String location = connection.getHeaderField("Location");
                if (status / 100 == 3 && location != null) {
                    if (client != null && client.shouldOverrideUrlLoading(view, location)) {
                        return;
                    }
                    url = location;
                    body = null;
                    continue;
                }
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                pages.put(view, in == null ? "" : read(in));
                break;
            }
            if (client != null) {
                client.onPageStarted(view, url, null);
                client.onPageFinished(view, url);
            }
        } catch (IOException e) {
            if (client != null) {
                client.onPageStarted(view, url, null);
                client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
                client.onPageFinished(view, url);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** The page navigates to url, as a link or script does: the WebViewClient may take it over. */
    public void navigate(WebView view, String url) {
        say("page goes to: " + url);
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
        run();
    }

    /** The page submits a form: the WebView posts it and follows the answer. */
    public void submit(WebView view, String url, String form) {
        say("page submits: " + url + " " + form);
        open(view, url, form.getBytes());
        run();
    }

    /** The page calls confirm(message); true when the WebChromeClient handled it. */
    public boolean confirm(WebView view, String message) {
        say("page confirms: " + message);
        try {
            Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
            Object ignore = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (proxy, method, args) -> null);
            java.lang.reflect.Constructor<JsResult> create = JsResult.class.getDeclaredConstructor(receiver);
            create.setAccessible(true);
            boolean handled = shadowOf(view).getWebChromeClient().onJsConfirm(view, view.getUrl(), message, create.newInstance(ignore));
            run();
            return handled;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest javascript: call whose text contains the given part, or null. */
    public String pageCall(String part) {
        for (int i = pageCalls.size() - 1; i >= 0; i--) {
            if (pageCalls.get(i).contains(part)) {
                return pageCalls.get(i);
            }
        }
        return null;
    }

    /** The activity and request code that asked for this intent's result, if one did. */
    private Object[] requesterOf(Intent intent) {
        // Robolectric logs every start in one queue, with its request code (-1 for no result).
        Activity top = current();
        if (top == null) {
            return null;
        }
        ShadowActivity.IntentForResult forResult;
        do {
            forResult = shadowOf(top).getNextStartedActivityForResult();
        } while (forResult != null && !forResult.intent.filterEquals(intent));
        if (forResult == null || forResult.requestCode < 0) {
            return null;
        }
        // An intent sent through an IntentSender for a result belongs to the activity that sent it.
        for (Activity activity : activities) {
            ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            if (request != null && answeredSenders.add(request)) {
                return new Object[]{activity, request.requestCode};
            }
        }
        return new Object[]{top, forResult.requestCode};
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
