// Stands in for the NetEase IM SDK (com.netease.nimlib), internal part: the SDK's state, AuthService/AuthServiceObserver, and the receive loop:
// a background thread long-polling /nim/poll, started at login, stopped at logout or kick-out, that hands what it
// gets to the observers on the main thread (a Handler on Looper.getMainLooper()).
package com.netease.nimlib.stub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Imitates the SDK's login and connection with HTTP calls to a relay: a login, a long poll
 * repeated on a background thread, and a logout. The SDK instead keeps its own long-lived
 * connection to its servers. Status changes still reach observers on the main thread, as in the
 * SDK.
 */
public final class Core implements AuthService, AuthServiceObserver {
    private static final int POLL_WAIT_MS = 20000;

    /** Logins, logouts and sends, one after the other. */
    static final ExecutorService WORK = Executors.newSingleThreadExecutor(daemon("nim-work"));

    private static final Core AUTH = new Core();
    private static final Messages MSG = new Messages();
    private static final Infos INFO = new Infos();
    private static final Subject<StatusCode> ONLINE = new Subject<>();
    private static final AtomicReference<HttpURLConnection> POLLING = new AtomicReference<>();

    private static volatile Context context;
    private static volatile SDKOptions options;
    private static volatile StatusCode status = StatusCode.UNLOGIN;
    private static volatile String account;
    private static volatile String session;
    private static volatile LoginInfo info;
    /** Raised at every login, logout and kick-out; a loop of an older generation stops. */
    private static int generation;

    /** The observers of one kind; each event reaches them on the main thread. */
    static final class Subject<T> {
        private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();

        void register(Observer<T> observer, boolean register) {
            if (!register) {
                observers.remove(observer);
            } else if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        void clear() {
            observers.clear();
        }

        void fire(final T event) {
            post(() -> {
                for (Observer<T> o : observers) {
                    o.onEvent(event);
                }
            });
        }
    }

    private Core() {
    }

    // ---- NIMClient

    /** A fresh start: ends any earlier session, forgets observers, logs in when given an account. */
    public static void init(Context c, LoginInfo login, SDKOptions o) {
        synchronized (Core.class) {
            generation++;
            session = null;
            account = null;
            info = null;
        }
        cutPoll();
        context = c == null ? null : c.getApplicationContext() != null ? c.getApplicationContext() : c;
        options = o;
        status = StatusCode.UNLOGIN;
        ONLINE.clear();
        MSG.clearObservers();
        MSG.close();
        INFO.clear();
        if (login != null && login.getAccount() != null) {
            int gen;
            synchronized (Core.class) {
                info = login;
                account = login.getAccount();
                gen = ++generation;
            }
            MSG.open(login.getAccount());
            setStatus(StatusCode.LOGINING);
            startLoop(gen);
        }
    }

    /**
     * Only the auth, message and info objects are handed out here, and any other interface throws
     * IllegalArgumentException, whereas the SDK's NIMClient.getService serves each of its service
     * interfaces.
     */
    @SuppressWarnings("unchecked")
    public static <T> T service(Class<T> clazz) {
        for (Object s : new Object[]{AUTH, MSG, INFO}) {
            if (clazz.isInstance(s)) {
                return (T) s;
            }
        }
        throw new IllegalArgumentException("the IM stand-in has no " + clazz.getName());
    }

    public static StatusCode status() {
        return status;
    }

    static String account() {
        return account;
    }

    static String session() {
        return session;
    }

    static Context context() {
        return context;
    }

    static SDKOptions options() {
        return options;
    }

    static Messages messages() {
        return MSG;
    }

    static Infos infos() {
        return INFO;
    }

    // ---- AuthService

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo login) {
        final Pending<LoginInfo> result = new Pending<>();
        setStatus(StatusCode.LOGINING);
        WORK.execute(() -> {
            String old = session;
            String oldAccount = account;
            synchronized (Core.class) {
                generation++;
                session = null;
            }
            cutPoll();
            if (old != null) {
                relayLogout(oldAccount, old);
            }
            int code;
            String id = null;
            try {
                JSONObject r = Relay.post("/nim/login", Json.obj("account", login.getAccount(), "token", login.getToken()), 10000);
                code = r.optInt("code");
                id = Json.str(r, "session");
            } catch (IOException e) {
                code = 0;
            }
            if (code == 200 && id != null) {
                int gen;
                synchronized (Core.class) {
                    info = login;
                    account = login.getAccount();
                    session = id;
                    gen = ++generation;
                }
                MSG.open(login.getAccount());
                setStatus(StatusCode.LOGINED);
                result.success(login);
                startLoop(gen);
            } else {
                setStatus(StatusCode.UNLOGIN);
                // This stub reports every refusal from the relay as PWD_ERROR's value and every
                // network failure as NET_BROKEN's, whereas the SDK's onFailed passes the server's
                // own response code.
                result.finish(code == 0 ? StatusCode.NET_BROKEN.getValue() : StatusCode.PWD_ERROR.getValue());
            }
        });
        return result;
    }

    @Override
    public void logout() {
        final String oldAccount;
        final String old;
        synchronized (Core.class) {
            oldAccount = account;
            old = session;
            generation++;
            session = null;
            account = null;
            info = null;
        }
        cutPoll();
        if (old != null) {
            WORK.execute(() -> relayLogout(oldAccount, old));
        }
        MSG.close();
        INFO.clear();
        setStatus(StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        ONLINE.register(observer, register);
    }

    private static void relayLogout(String oldAccount, String old) {
        try {
            Relay.post("/nim/logout", Json.obj("account", oldAccount, "session", old), 5000);
        } catch (IOException ignore) {
            // the relay drops the session when the account logs in again
        }
    }

    // ---- the receive loop

    private static boolean current(int gen) {
        synchronized (Core.class) {
            return gen == generation;
        }
    }

    private static void startLoop(final int gen) {
        Thread t = new Thread(() -> loop(gen), "nim-poll-" + gen);
        t.setDaemon(true);
        t.start();
    }

    private static void loop(int gen) {
        while (current(gen)) {
            String s = session;
            String acc = account;
            if (s == null) {
                relogin(gen);
                continue;
            }
            JSONObject r;
            try {
                r = Relay.post("/nim/poll", Json.obj("account", acc, "session", s, "waitMs", POLL_WAIT_MS),
                        POLL_WAIT_MS + 10000, POLLING);
            } catch (IOException e) {
                if (current(gen)) {
                    setStatus(StatusCode.NET_BROKEN);
                    pause(1000);
                }
                continue;
            }
            if (!current(gen)) {
                return;
            }
            if (r.optInt("code") != 200) {
                // the session is gone (e.g. the relay restarted): log in again
                synchronized (Core.class) {
                    if (gen == generation) {
                        session = null;
                    }
                }
                continue;
            }
            setStatus(StatusCode.LOGINED);
            handle(r.optJSONArray("events"), gen);
        }
    }

    /** The session is gone or was never made (login at init): one attempt, then a pause when the relay is unreachable. */
    private static void relogin(int gen) {
        LoginInfo login = info;
        if (login == null) {
            pause(1000);
            return;
        }
        try {
            JSONObject r = Relay.post("/nim/login", Json.obj("account", login.getAccount(), "token", login.getToken()), 10000);
            synchronized (Core.class) {
                if (gen != generation) {
                    return;
                }
                if (r.optInt("code") == 200) {
                    session = Json.str(r, "session");
                } else {
                    generation++;
                }
            }
            setStatus(r.optInt("code") == 200 ? StatusCode.LOGINED : StatusCode.PWD_ERROR);
        } catch (IOException e) {
            if (current(gen)) {
                setStatus(StatusCode.NET_BROKEN);
                pause(2000);
            }
        }
    }

    private static void handle(JSONArray events, int gen) {
        List<JSONObject> msgs = new ArrayList<>();
        boolean kicked = false;
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject e = events.optJSONObject(i);
            String kind = e == null ? "" : e.optString("kind");
            if ("msg".equals(kind) && e.optJSONObject("msg") != null) {
                msgs.add(e.optJSONObject("msg"));
                continue;
            }
            MSG.receive(msgs);
            msgs.clear();
            if ("customNotification".equals(kind) && e.optJSONObject("notification") != null) {
                MSG.notification(e.optJSONObject("notification"));
            } else if ("systemMessage".equals(kind) && e.optJSONObject("system") != null) {
                MSG.systemMessage(e.optJSONObject("system"));
            } else if ("kickout".equals(kind)) {
                kicked = true;
            }
        }
        MSG.receive(msgs);
        if (kicked) {
            synchronized (Core.class) {
                if (gen != generation) {
                    return;
                }
                generation++;
                session = null;
            }
            setStatus(StatusCode.KICKOUT);
        }
    }

    // ---- helpers

    private static synchronized void setStatus(StatusCode s) {
        if (status != s) {
            status = s;
            ONLINE.fire(s);
        }
    }

    private static void cutPoll() {
        HttpURLConnection c = POLLING.getAndSet(null);
        if (c != null) {
            c.disconnect();
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs r on the main thread. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static ThreadFactory daemon(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }
}
