package ru.sc222.sescschedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.sc222.sescschedule.Activities.ClassesActivity;
import ru.sc222.sescschedule.Activities.FreeCabinetsActivity;
import ru.sc222.sescschedule.Activities.TeachersActivity;
import stubs.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in school server of stubs/ and waits on the app under Robolectric. */
public final class TestSupport {

    /** The stand-in's data for this run: a copy of stubs/ that a test may change. */
    public static final Path DATA = Paths.get("target", "stub-data");

    private TestSupport() {
    }

    /**
     * Resets the stand-in's data and, when nothing listens on the proxy port, starts the stand-in
     * there. The screens' download flags are static and outlive a test that ends mid-download.
     */
    public static void startStandIn() throws IOException {
        Files.createDirectories(DATA);
        for (String file : new String[]{"timetable.txt", "changes.txt"}) {
            Files.copy(Paths.get("stubs", file), DATA.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
        int port = Integer.getInteger("http.proxyPort");
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            // A stand-in already listens there
        } catch (IOException nothingListens) {
            SchoolServer.start(port, DATA);
        }
        ClassesActivity.setIsDownloading(false);
        TeachersActivity.setIsDownloading(false);
        FreeCabinetsActivity.setIsDownloading(false);
    }

    public static void writeData(String file, String text) throws IOException {
        Files.write(DATA.resolve(file), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String readData(String file) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8);
    }

    /** Runs the main looper, with its clock, until the condition holds; fails after 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("Timed out waiting for " + what);
    }

    /** The app's first start: the launcher screen downloads everything from the stand-in. */
    public static ActivityController<ClassesActivity> firstStart() throws Exception {
        ActivityController<ClassesActivity> controller =
                Robolectric.buildActivity(ClassesActivity.class).setup();
        final String downloaded = controller.get().getString(R.string.toast_download_success);
        waitFor("the downloaded toast", () -> downloaded.equals(ShadowToast.getTextOfLatestToast()));
        return controller;
    }

    /** Picks a drawer item the way a user does; gives the intent it starts, or null. */
    public static Intent navigate(Activity from, int item) {
        DrawerLayout drawer = from.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = from.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Picks a drawer item and starts the screen it asks for, which must be the given one. */
    public static <T extends Activity> T open(Activity from, int item, Class<T> screen) {
        return start(navigate(from, item), screen);
    }

    public static <T extends Activity> T start(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Points the app at a server that answers the requests whose query holds the given text with an
     * error and hands the others on to the stand-in; stop() it after.
     */
    public static HttpServer failingServer(String failingQuery) throws IOException {
        Proxy standIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")));
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            if (String.valueOf(exchange.getRequestURI().getRawQuery()).contains(failingQuery)) {
                exchange.sendResponseHeaders(500, 0);
                exchange.getResponseBody().close();
                return;
            }
            HttpURLConnection answer = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(standIn);
            byte[] body = answer.getInputStream().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", answer.getContentType());
            exchange.sendResponseHeaders(answer.getResponseCode(), body.length);
            exchange.getResponseBody().write(body);
            exchange.getResponseBody().close();
        });
        failing.start();
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        return failing;
    }

    public static void stop(HttpServer failing, String port) {
        System.setProperty("http.proxyPort", port);
        failing.stop(0);
    }

    public static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    public static void select(Spinner spinner, String item) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                waitFor("the pick of " + item, () -> true);
                return;
            }
        }
        fail(item + " is not in the spinner");
    }

    /** A day card of a schedule screen, bound by the screen's own adapter if not on screen yet. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View card(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewSchedule);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            RecyclerView.Adapter adapter = list.getAdapter();
            holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    public static int cardCount(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewSchedule);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The card's title, then its table's rows. */
    public static List<String> cardText(Activity activity, int position) {
        View card = card(activity, position);
        List<String> text = rows((TableLayout) card.findViewById(R.id.tableLayoutSchedule));
        text.add(0, ((TextView) card.findViewById(R.id.textViewCardTitle)).getText().toString());
        return text;
    }

    /** The texts of a table's rows, cells joined by " | ". */
    public static List<String> rows(TableLayout table) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            StringBuilder text = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                text.append(c == 0 ? "" : " | ").append(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
