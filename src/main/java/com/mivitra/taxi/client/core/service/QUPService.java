/*
 * Keeps one Socket.IO connection to the server alive inside an Android service and routes requests
 * and server pushes through it. connect() builds the socket and attaches handlers for server
 * events, which update the local SqlPersistentStore, show notifications through
 * QUpNotificationManager and post events on the Otto bus; registration() or reregister() then
 * authenticates and sets registered. Requests go through callSocket, callSocketWithoutError or
 * callSocketWithoutOn, which emit at once only while connected and registered, and otherwise queue
 * in pendingRequests until a successful register flushes them through sendQueuedRequests.
 * Per-action timeouts live in timeoutDisposables and chat acknowledgements in packetStatus.
 * LifecycleTracker callbacks drop the connection after three minutes in background and reconnect
 * on return to foreground.
 */
package com.mivitra.taxi.client.core.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.analytics.ReportManager;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.LifecycleTracker;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.model.response.AppResponse;
import com.mivitra.taxi.client.core.model.response.SignInResponse;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.service.event.TokenEvent;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.Observables;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.client.feature.trip.event.CancelResponseEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationEvent;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.mivitra.taxi.library.util.DeviceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.Module;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QUPService extends Service implements LifecycleTracker.Listener {

  public final String TAG = "QUPService";

  // Actions
  public final static String ACTION_REGISTER = "register";
  /**
   * Socket event names: the request methods emit with one of these as the event name and repeat it
   * as the second element of the payload array, and connect() listens on the same names for server
   * pushes and replies.
   */
  public final static String ACTION_UPDATE_TOKEN = "updateDeviceToken";
  public final static String ACTION_ESTIMATE_FARE = "eta";
  public final static String ACTION_GET_VEHICLE_DRIVER = "re";
  public final static String ACTION_REQUEST_BOOKING ="rq";
  public final static String ACTION_GET_LIST_BOOKING = "gListBooking";
  public final static String ACTION_GET_LIST_ALL_BOOKING = "getLB";
  public final static String ACTION_GET_FLEET_INFO = "getFleetInfo";
  public final static String ACTION_GET_TOKEN = "getTokenMapProvider";
  public final static String ACTION_CANCEL_JOB = "cancel";
  public final static String ACTION_CANCEL_RESULT = "cancelResult";
  public final static String ACTION_DRIVER_LOCATION_MOVE = "f3";
  public final static String ACTION_UPDATE_DESTINATION_PSG = "updateDestinationPsg";
  public final static String ACTION_GET_TRACK_DRV = "getTrackingDrv";
  public final static String ACTION_ACCEPT_JOB = "accept";
  public final static String ACTION_NO_DRIVER = "noDriver";
  public final static String ACTION_ARRIVE_JOB = "arrive";
  public final static String ACTION_PICK_UP_JOB = "pickup";
  public final static String ACTION_NO_SHOW = "noShow";
  public final static String ACTION_DROP_OFF_JOB = "drop";
  public final static String ACTION_COMPLETE = "complete";
  public final static String ACTION_SEND_MESSAGE = "chat";
  public final static String ACTION_UPDATE_DESTINATION = "updateBDestination";
  public final static String ACTION_DRIVER_INFO = "drvInfo";
  public final static String ACTION_INCIDENT = "incident";
  public final static String ACTION_GET_USER_INFO = "getUserInfo";
  public final static String ACTION_EDIT_PROFILE = "editProfile";
  public final static String ACTION_EDIT_PROFILE_ADDRESS = "editProfileAddressPax";
  public final static String ACTION_EDIT_BOOK_CC = "editBooking";
  public final static String ACTION_GET_LIST_PROMO = "listPromos";
  public final static String ACTION_DELETE_INBOX = "deleteListInbox";
  public final static String ACTION_GET_INBOX = "getListInbox";
  public final static String ACTION_SEND_EMAIL_APP = "sendMailApp";
  public final static String ACTION_LOG_OUT = "logout";
  public final static String ACTION_DUPLICATED_ACCOUNT = "duplicatedAccount";
  public final static String ACTION_NOT_ME = "notMe";
  public final static String ACTION_GET_FORCE_RATING = "getListForceRating";
  public final static String ACTION_RATING = "rating";
  public final static String ACTION_GET_BANNER_ADS = "getBannerAds";
  public final static String ACTION_GET_LIST_CARD = "getListCard";
  public final static String ACTION_NEW_INBOX = "newInbox";
  public final static String ACTION_READ_INBOX = "readInbox";
  public final static String ACTION_DO_ANY_THING = "doAnything";
  public final static String ACTION_EDIT_NOTE = "editNoteBooking";
  public final static String ACTION_GET_PACKAGE_RATE = "getPackageRate";
  public final static String ACTION_SERVER_MSG = "serverMsg";
  public final static String ACTION_CHECK_PROMOTION = "checkPromotion";
  public final static String ACTION_CHECK_PROMOTION_CODE = "checkPromotionCode";
  public final static String ACTION_START_TRIPS = "startedTrip";
  public final static String ACTION_CONFIRM_PRE = "confirmed";
  public final static String ACTION_AIRLINE_SCHEDULES = "airlineFlightSchedules";
  public final static String ACTION_SEARCH_AIRLINES = "searchAirlines";
  public final static String ACTION_GET_ZIPCODE_VISIBILITY = "isShowZipCode";
  public final static String ACTION_SEARCH_LOCATION = "search3rdLocation";
  public final static String ACTION_DELETE_CREDIT_TOKEN = "deleteListCreditToken";
  public final static String ACTION_UPDATE_DESTINATION_MD = "updateDestinationMD";
  public final static String ACTION_NEW_INBOX_PSG = "newInboxPsg";
  public final static String ACTION_NEW_BOOK_CC = "nb";
  public final static String ACTION_UPDATE_BOOK_RESERVATION = "updateBooking";
  public final static String ACTION_ACK = "ack";
  public final static String ACTION_CREATE_CREDIT_TOKEN = "createCreditToken";
  public final static String ACTION_UPDATE_CREDIT_TOKEN = "updateCreditToken";
  public final static String ACTION_SUBSCRIBE = "subscribe";
  public final static String ACTION_UN_SUBSCRIBE = "unSubscribe";
  public final static String ACTION_GET_CANCEL_AMOUNT = "getCancelAmount";
  public final static String ACTION_SET_CARD_DEFAULT = "setCardDefault";
  public final static String ACTION_STOP_DISPATCH = "stoppedDispatch";
  public final static String ACTION_FORCE_UPDATE = "forceUpdate";
  public final static String ACTION_GET_LIST_RECEIPT = "listTicketsByUserAndStatus";

  // Channel
  public  static  final String CHANNEL_ID = "channel_01";

  // Binder given to clients
  public final IBinder binder = new LocalService();

  // Socket for app connect to server
  public Socket socket;

  // Request pending (queue)
  public final Set<RequestEvent> pendingRequests = new HashSet<>();

  // Timeout of each request in flight, by action (the cancel wait-timer is kept under null)
  public final Map<String, Disposable> timeoutDisposables = new HashMap<>();

  // Background
  public Disposable backgroundDisposable;

  // Mark when logging out, handle action duplicate
  public boolean loggingOut;

  // Mark when we init connect by user, need re-register if connect
  public boolean startedByUser;

  // Mark when registered successfully
  public boolean registered;

  /**
   * Set once dependencies have been injected in onCreate, so another onCreate on the same instance
   * does not inject again.
   */
  public boolean injected;

  /**
   * Ack state of each sent chat packet keyed by packet id, using the codes written by
   * saveWaitingAckForChat; every access holds this service's lock.
   */
  public HashMap<String,Integer> packetStatus = new HashMap<>();

  /**
   * Filled by the injection in onCreate through the graph from createModule(); null until then,
   * which is why onCreate injects before registering with the bus.
   */
  @Inject
  public Bus bus;
  @Inject
  public QUpNotificationManager notificationManager;
  @Inject
  public LifecycleTracker lifecycleTracker;

  /**
   * Builds a default socket so the field is set before connect() replaces it; on a bad URI the
   * exception is only printed and socket stays null.
   */
  public QUPService()
  {
    try
    {
      socket = IO.socket("https://dispatch.example:443");
    }
    catch (URISyntaxException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Reset database
   * @param context Context
   */
  public static void resetDatabase(Context context) {
    // Wipes local data through the store's reset; called on logout, kick-out, duplicated account,
    // a missing stored user and some register reply codes.
    SqlPersistentStore store = SqlPersistentStore.getInstance(context);
    store.reset(context);
  }

  /**
   * Sends a request and hands its single reply to listener as AppResponse.success, or an
   * AppResponse.error from the timeout. While connected and registered it emits at once on a new
   * thread; otherwise the request waits in pendingRequests for the next successful register under
   * a 5 second timer. Example: "getLB" while registered gets a one-shot "getLB" handler, a 15
   * second timer and an emit of [object, "getLB"].
   */
  public void callSocket(Object object, String action, QUpListener listener)
  {
    if (socket.connected() && registered)
    {
      // subscribe socket response topic in one-on response, then unsubscribe it when finished response
      Observable<Object> socketOb = Observable.create(e -> {
        // One-shot reply handler: off(action) removes every handler for this event name, then the
        // request timer is cancelled so the timeout cannot report as well.
        socket.on(action, (args) -> {
          socket.off(action);
          cancelTimer(action);
          Object json;
          // A reply with no argument or a null first argument is reported as an empty JSONObject,
          // so the listener gets a non-null model.
          if (args != null && args.length> 0 && args[0] != null)
            json = args[0];
          else
            json = new JSONObject();
          e.onNext(json);
          e.onComplete();
        });
        /*set timeout listener*/
        int timeout = 15000;
        // Creating a credit token gets 60 seconds instead of the default 15.
        if (ACTION_CREATE_CREDIT_TOKEN.equals(action))
          timeout = 60000;
        // Handler and timer are both in place before the emit, so even a very fast reply finds the
        // timer and cancels it.
        startRequestTimeout(listener, action, timeout);
        // Each request carries a fresh random request id; a payload that is not a JSONObject fails
        // the cast and goes out without one.
        try
        {
          ((JSONObject) object).put("x-request-id", UUID.randomUUID().toString());
        }
        catch (Throwable ignored){}
        // The emit ack is only logged; the actual reply arrives later as the action's own event
        // and is caught by the handler above.
        socket.emit(action, new Object[]{object, action}, args -> {
          // ack from server, just log
          Log.e(TAG, "Ack :" + (JSONObject) args[0]);
        });
        Log.i(TAG, "SEND: " + "action : " + action + " - "+ object.toString());
      });

      // Observable.create runs its body on subscribe, so the handler registration and emit happen
      // on this new thread; the success callback then runs on the socket thread that delivers the
      // reply.
      socketOb.subscribeOn(Schedulers.newThread())
        .subscribe(o -> {
          if (listener != null)
            listener.onSocketResponse(action, AppResponse.success(o));
          Log.i(TAG, "RECEIVE: " + "action : " + action + " - "+ o.toString());
        }, throwable -> {
          if (listener != null)
            listener.onSocketResponse(action, AppResponse.error(throwable));
        });
    }
    else
    {
      // set timeout 5 seconds
      startRequestTimeout(listener, action, 5000);

      // Offline path: the request is kept with its listener, and when the 5 second timer fires
      // startRequestTimeout drops the matching queued entry and reports an error.
      RequestEvent events = new RequestEvent(object, action);
      events.setListener(listener);

      // network is down, save request to be called after register
      // in some callers, we call it more than one, so remove duplicate requests
      queueRequest(events);
    }
  }

  /**
   * Locked like sendQueuedRequests, which empties the queue on the socket's thread.
   */
  private synchronized void queueRequest(RequestEvent events)
  {
    // HashSet.add keeps an existing equal element, so the old one is removed first and the newest
    // object and listener replace it.
    if (pendingRequests.contains(events))
      pendingRequests.remove(events);
    pendingRequests.add(events);
  }

  /**
   * Like callSocket but arms no timeout and reports only success: with no reply the listener is
   * never called. Online it subscribes on the calling thread; offline the request is queued in
   * WITH_OUT_ERROR mode and waits without a time limit.
   */
  public void callSocketWithoutError(Object object, String action, QUpListener listener)
  {
    if (socket.connected() && registered)
    {
      // subscribe socket response topic in one-on response, then unsubscribe it when finished response
      Observable<Object> socketOb = Observable.create(e -> {
        socket.on(action, (args) -> {
          socket.off(action);
          cancelTimer(action);
          Object json;
          if (args != null && args.length> 0 && args[0] != null)
            json = args[0];
          else
            json = new JSONObject();
          e.onNext(json);
          e.onComplete();
        });

        try
        {
          ((JSONObject) object).put("x-request-id", UUID.randomUUID().toString());
        }
        catch (Throwable ignored){}
        socket.emit(action, new Object[]{object, action}, args -> {
          // ack from server, just log
          Log.e(TAG, "Ack :" + (JSONObject) args[0]);
        });
        Log.i(TAG, "SEND callSocketWithoutError: " + "action : " + action + " - "+ object.toString());
      });

      socketOb
        .subscribe(o -> {
          if (listener != null)
            listener.onSocketResponse(action, AppResponse.success(o));
          Log.i(TAG, "RECEIVE callSocketWithoutError: " + "action : " + action + " - "+ o.toString());
        });
    }
    else
    {
      // network is down, save request to be called after register
      // in some callers, we call it more than one, so remove duplicate requests
      RequestEvent events = new RequestEvent(object, action);
      events.setListener(listener);
      events.setMode(RequestEvent.WITH_OUT_ERROR);
      queueRequest(events);
    }
  }

  /**
   * Fire-and-forget send with no reply handler. Only ACTION_CANCEL_JOB arms a 30 second timer,
   * kept under the null key because the outcome arrives as ACTION_CANCEL_RESULT, and
   * handleCancelResult stops that null-key timer.
   */
  public void callSocketWithoutOn(Object object, String action, QUpListener listener)
  {
    if (socket.connected() && registered)
    {
      Observable<Object> socketOb = Observable.create(e -> {
        // set timeout 30 seconds when cancelling, but don't include [action] (to avoid duplicate event)
        if (action.equals(ACTION_CANCEL_JOB))
          startRequestTimeout(listener, null, 30000);

        try
        {
          ((JSONObject) object).put("x-request-id", UUID.randomUUID().toString());
        }
        catch (Throwable ignored){}
        socket.emit(action, new Object[]{object, action}, args -> {
          // ack from server, just log
          Log.e(TAG, "Ack :" + (JSONObject) args[0]);
        });
        Log.i(TAG, "SEND callSocketWithoutOn: " + "action : " + action + " - "+ object.toString());
        // Completing right after the emit means nothing waits for a reply on this path.
        e.onComplete();
      });

      socketOb
        .subscribe();
    }
    else
    {
      // set timeout 5 seconds
      startRequestTimeout(listener, null, 5000);

      // Offline: queued as WITH_OUT_ON; its 5 second timer runs under the null key, so expiry only
      // reports an error to the listener and leaves the queued entry in place.
      RequestEvent events = new RequestEvent(object, action);
      events.setListener(listener);
      events.setMode(RequestEvent.WITH_OUT_ON);

      // network is down, save request to be called after register
      queueRequest(events);
    }
  }

  /**
   * Disposes the request timeout of this action, if one is running.
   */
  public synchronized void cancelTimer(String action)
  {
    // remove() reads and clears the entry in one step, so the map never keeps a timer that was
    // already disposed here.
    Disposable timeoutDisposable = timeoutDisposables.remove(action);
    if (timeoutDisposable != null && !timeoutDisposable.isDisposed())
    {
      timeoutDisposable.dispose();
    }
  }

  /**
   * Bound clients receive LocalService, which hands out this instance directly.
   */
  @Override
  public IBinder onBind(Intent intent)
  {
    Log.d(TAG, "onBind");
    return binder;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Log.d(TAG, "onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate()
  {
    Log.d(TAG, "onCreate");
    super.onCreate();
    // Dependencies injection from activity graph
    if (!injected) {
      // Assumes the application is a PsgApplication; the service graph is the app graph extended
      // with QUpServiceModule, and it must be built before the bus and tracker are used below.
      PsgApplication application = ((PsgApplication) getApplicationContext());
      application.getAppGraph().plus(createModule()).inject(this);
      injected = true;
    }

    // create channel
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Channels exist only from Android 8.0 (API 26), hence the version check; CHANNEL_ID is
      // created with high importance.
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Notification", importance);
      mChannel.setDescription("Pax notification");

      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(mChannel);
      }
    }
    // From here the service receives @Subscribe events such as TokenEvent and LifecycleTracker
    // foreground and background callbacks.
    bus.register(this);
    lifecycleTracker.registerListener(this);
  }

  @Override
  public void onDestroy()
  {
    // Teardown reverses onCreate: the pending background disconnect is cancelled, the socket is
    // closed with its handlers, then bus and tracker registrations are dropped.
    if (backgroundDisposable != null && !backgroundDisposable.isDisposed())
      backgroundDisposable.dispose();
    disconnect();
    bus.unregister(this);
    lifecycleTracker.unregisterListener(this);
    Log.d(TAG, "onDestroy");
    super.onDestroy();
  }

  @Override
  public void onLowMemory() {
    Log.d(TAG, "onLowMemory");
    super.onLowMemory();
  }

  @Override
  public void onRebind(Intent intent) {
    Log.d(TAG, "onRebind");
    super.onRebind(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, final int startId)
  {
    super.onStartCommand(intent, flags, startId);
    Log.d(TAG, "onStartCommand: " + flags +" - " + startId);

    // Init socket connection
    SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
    // Each start tries to connect with the stored user; with no stored user it posts
    // SignInResponse(2) and wipes local data instead.
    UserInfo infoUser = persistentStore.getUser();
    if (infoUser != null) {
      JSONObject regJSON = ServiceUtils.getJSONAuthorise(infoUser, this);
      try
      {
        regJSON.put("verifyCode", "1");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      // A null intent, as when the system restarts a START_STICKY service, counts as not started
      // by the user, so connect() reregisters from the stored user rather than registering with
      // this payload.
      boolean startedByUser = intent != null && intent.getBooleanExtra("startByUser", false);
      connect(regJSON, startedByUser);
    } else {
      try {
        bus.post(new SignInResponse(2));
        resetDatabase(this);
      } catch (Exception e){
        Log.e("QUPService", "Login loi ");
      }
    }
    Log.d(TAG, "onCreate");

    // START_STICKY asks the system to recreate the service after it is killed, calling
    // onStartCommand again with a null intent.
    return START_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    Log.d(TAG, "onTaskRemoved");
    super.onTaskRemoved(rootIntent);
    // Reports the disconnect before stopping; stopSelf then leads to onDestroy, which closes the
    // socket.
    reportDisconnected();
    this.stopSelf();
  }

  @Override
  public void onTrimMemory(final int level) {
    Log.d(TAG, "onTrimMemory :"+ level );
    super.onTrimMemory(level);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Log.d(TAG, "onUnbind");
    return super.onUnbind(intent);
  }

  /**
   * Opens the socket when it is not connected and registers once connected; when already connected
   * it registers right away with object. startedByUser chooses a full registration with object,
   * whose caller waits for a SignInResponse, over reregister(), which rebuilds the payload from
   * the stored user.
   */
  public void connect(Object object, boolean startedByUser)
  {
    if (!socket.connected())
    {
      try
      {
        // Kept in the field because the handlers below read and clear it later on the socket
        // thread.
        this.startedByUser = startedByUser;
        // open connection
        OkHttpClient client = QUpRestAdapter.getHttpClient().build();
        // The socket library uses the app's shared OkHttp client for both its WebSocket and HTTP
        // call transports.
        IO.setDefaultOkHttpWebSocketFactory(client);
        IO.setDefaultOkHttpCallFactory(client);

        // set as an option
        IO.Options opts = new IO.Options();
        opts.secure = true;
        opts.forceNew = true;
        // The old socket loses its handlers and is closed before being replaced, so its events no
        // longer reach this service.
        disconnect();
        socket = IO.socket(DeviceDB.getInstance(this).getServer(), opts);
        // Clears handlers on the new socket so only the set attached below is active.
        socket.off();
      }
      catch (URISyntaxException e)
      {
        e.printStackTrace();
      }
      // once: this handler runs for the first connect only; later reconnects go through the
      // "reconnect" handler it adds, and onAppEnteredForeground attaches its own one-shot handler.
      socket.once(Socket.EVENT_CONNECT, args -> {
        if (this.startedByUser)
        {
          this.startedByUser = false;
          // Cleared before registering so that a later disconnect does not post a sign-in failure
          // for an attempt that already connected.
          registration(object, ACTION_REGISTER);
        }
        else
        {
          reregister();
          logSocketEvent("", "EVENT_CONNECT EVENT_RECONNECT !!!");
        }
        // Added inside the once handler, so it is attached a single time per socket; each
        // reconnect reregisters because registered was cleared on disconnect and requests queue
        // until it is set again.
        socket.on("reconnect", args1 -> {
          reregister();
          reportConnected();
          logSocketEvent("", "EVENT_RECONNECT !!!");
        });
        reportConnected();
        logSocketEvent("", "connected !!!");
      }).on(Socket.EVENT_DISCONNECT, args -> {
        // Disconnect, we will call all registered events & queued actions when connect successful
        reportDisconnected();
        // Requests sent from now on are queued until a register reply sets this again.
        registered = false;

        // During a logout the disconnect is expected, so no SocketEvent is posted and the flag is
        // consumed.
        if (!loggingOut)
        {
          bus.post(new SocketEvent(Socket.EVENT_DISCONNECT));
          logSocketEvent("", "EVENT_DISCONNECT !!! !isLogout");
        }
        else
        {
          loggingOut = false;
          logSocketEvent("", "EVENT_DISCONNECT !!! isLogout");
        }

        // startedByUser is cleared as soon as a user-started connect is handled, so this only
        // fires for a user attempt that never got that far; the socket is closed and the waiting
        // sign-in gets a failure.
        if (this.startedByUser)
        {
          disconnect();
          bus.post(new SignInResponse());
        }
        logSocketEvent("", "EVENT_DISCONNECT !!!");
      }).on(Socket.EVENT_CONNECT_ERROR, args -> {
        // A failed connect started by the user ends the attempt: disconnect() removes all handlers
        // and closes the socket, and the sign-in caller gets a bare SignInResponse.
        if (this.startedByUser)
        {
          disconnect();
          bus.post(new SignInResponse());
        }
        logSocketEvent("", "EVENT_CONNECT_ERROR !!!");
      }).on("reconnect_error", args -> {
        // Failed reconnect attempts reach the app as a disconnect event.
        bus.post(new SocketEvent(Socket.EVENT_DISCONNECT));
        logSocketEvent("", "EVENT_RECONNECT_ERROR !!!");
      }).on("reconnecting", args -> {
        bus.post(new SocketEvent("reconnecting"));
        logSocketEvent("", "EVENT_RECONNECTING !!!");
      }).on(ACTION_CANCEL_JOB, args -> {
        try
        {
          JSONObject json = (JSONObject)args[0];
          // Pushes carry an "id" that is acknowledged before the payload under "info" is handled;
          // a JSON error skips the rest of the handler.
          sendAck(json.getString("id"));
          JSONObject jsonInfo = json.getJSONObject("info");
          HandleServerAction.onCancelJob(jsonInfo, this, notificationManager);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        logSocketEvent("ACTION_CANCEL_JOB", args[0]);
      }).on(ACTION_CANCEL_RESULT, args -> {
        logSocketEvent("ACTION_CANCEL_RESULT", args[0]);
        // The cancel result answers a cancel sent through callSocketWithoutOn, so
        // handleCancelResult also stops the 30 second wait-timer.
        handleCancelResult(args[0]);
      }).on(ACTION_ARRIVE_JOB, args -> {
        try
        {
          JSONObject json = (JSONObject) args[0];
          sendAck(json.getString("id"));
          HandleServerAction.onArrived(json, this, notificationManager);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        logSocketEvent("ACTION_ARRIVE_JOB", args[0]);
      }).on(ACTION_ACCEPT_JOB, args -> {
        logSocketEvent("ACTION_ACCEPT_JOB", args[0]);
        try
        {
          JSONObject json = (JSONObject) args[0];
          sendAck(json.getString("id"));
          JSONObject jsonInfo = json.getJSONObject("info");
          // An accepted job passes alert time 0; the confirmed-reservation push below passes a
          // computed value to the same handler.
          HandleServerAction.onAcceptJob(jsonInfo, 0, this, notificationManager);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }).on(ACTION_PICK_UP_JOB, args -> {
        // Pick-up pushes carry the booking id itself as the argument rather than a JSON object,
        // and are not acknowledged.
        handlePickUp(args[0]);
        logSocketEvent("ACTION_PICK_UP_JOB", args[0]);
      }).on(ACTION_DROP_OFF_JOB, args -> {
        // Drop-off is not acknowledged either; handleDropOff reads bookId and destination from the
        // JSON.
        handleDropOff(args[0]);
        logSocketEvent("ACTION_DROP_OFF_JOB", args[0]);
      }).on(ACTION_NO_SHOW, args -> {
        try
        {
          JSONObject json = (JSONObject) args[0];
          sendAck(json.getString("id"));
          HandleServerAction.onNoShowJob(json, this, notificationManager);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        logSocketEvent("ACTION_NO_SHOW", args[0]);
      }).on(ACTION_COMPLETE, args -> {
        try
        {
          JSONObject json = (JSONObject) args[0];
          sendAck(json.getString("id"));
          HandleServerAction.onCompleteJob(json.getJSONObject("info"), this, notificationManager, false);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        logSocketEvent("ACTION_COMPLETE", args[0]);
      }).on(ACTION_SEND_MESSAGE, args -> {
        handleChatMessage(args[0]);
        logSocketEvent("ACTION_SEND_MESSAGE", args[0]);
      }).on(ACTION_NO_DRIVER, args -> {
        try
        {
          JSONObject jsonNoDriver = (JSONObject) args[0];
          sendAck(jsonNoDriver.getString("id"));
          HandleServerAction.onNoDriver(jsonNoDriver, this, notificationManager);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        logSocketEvent("ACTION_NO_DRIVER", args[0]);
      }).on(ACTION_UPDATE_DESTINATION, args -> {
        // true marks an edit pushed on ACTION_UPDATE_DESTINATION and false one on the _MD event;
        // only the notification string chosen in updateDestination differs.
        updateDestination(args[0], true);
        logSocketEvent("ACTION_UPDATE_DESTINATION", args[0]);
      }).on(ACTION_UPDATE_DESTINATION_MD, args -> {
        updateDestination(args[0], false);
        logSocketEvent("ACTION_UPDATE_DESTINATION_MD", args[0]);
      }).on(ACTION_INCIDENT, args -> {
        try
        {
          JSONObject json = (JSONObject)args[0];
          sendAck(json.getString("id"));
          JSONObject jsonInfo = json.getJSONObject("info");
          HandleServerAction.onIncident(jsonInfo, this, notificationManager);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        logSocketEvent("ACTION_INCIDENT", args[0]);
      }).on(ACTION_EDIT_BOOK_CC, args -> {
        handleEditBooking(args[0]);
        logSocketEvent("ACTION_EDIT_BOOK_CC", args[0]);
      }).on(ACTION_DUPLICATED_ACCOUNT, args -> {
        // Same teardown as a kick-out: mark logging out, tell the UI, wipe local data, then close
        // the socket.
        loggingOut = true;
        bus.post(new SocketEvent(ACTION_DUPLICATED_ACCOUNT));
        resetDatabase(this);
        disconnect();
        logSocketEvent("ACTION_DUPLICATED_ACCOUNT", "");
      }).on(ACTION_ACK, args -> {
        // Acks for packets this app sent; handleAck matches them against packetStatus.
        handleAck(args[0]);
        logSocketEvent("ACTION_ACK", args[0].toString());
      }).on(ACTION_NEW_INBOX, args -> {
        try
        {
          JSONObject json = (JSONObject) args[0];
          sendAck(json.getString("id"));
          // For new inbox items the whole payload is passed on, not only "info".
          HandleServerAction.onNewInbox(args[0], this, notificationManager);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        Log.e("ACTION_NEW_INBOX", args[0].toString());
      }).on(ACTION_NEW_BOOK_CC, args -> {
        handleNewBooking(args[0]);
        Log.e("ACTION_NEW_BOOK_CC", args[0].toString());
      }).on(ACTION_UPDATE_BOOK_RESERVATION, args -> {
        // Reservation updates reach the same booking handler as edits, but without the
        // notification manager.
        handleUpdateBooking(args[0]);
        Log.e("ACTION_UPDATE_BOOK", args[0].toString());
      }).on(ACTION_DRIVER_LOCATION_MOVE, args -> {
        // Driver position pushes map straight onto UpdateLocationEvent with Gson and are posted
        // without an ack or store update.
        JSONObject json = (JSONObject) args[0];
        UpdateLocationEvent updateLocationEvent = new Gson().fromJson(json.toString(), UpdateLocationEvent.class);
        bus.post(updateLocationEvent);
        Log.e("ACTION_DRIVER_LOCATION", args[0].toString());
      }).on(ACTION_CONFIRM_PRE, args -> {
        try
        {
          JSONObject json = (JSONObject) args[0];
          sendAck(json.getString("id"));
          int alertTime = 0;
          try
          {
            // paxAppAlert is multiplied by 60 and truncated: 2.5 gives 150 and 0.75 gives 45; when
            // the field is missing the alert time stays 0 and the booking is still handled.
            double interval = json.getDouble("paxAppAlert");
            alertTime = (int)(interval*60);
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
          JSONObject jsonInfo = json.getJSONObject("info");
          HandleServerAction.onAcceptJob(jsonInfo, alertTime, this, notificationManager);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        Log.e("ACTION_CONFIRM_PRE", args[0].toString());
      }).on(ACTION_START_TRIPS, args -> {
        try
        {
          JSONObject json = (JSONObject) args[0];
          sendAck(json.getString("id"));
          HandleServerAction.onStartTrips(json, this, notificationManager);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        Log.e("ACTION_START_TRIPS", args[0].toString());
      }).on(ACTION_DO_ANY_THING, args -> {
        JSONObject json = (JSONObject) args[0];
        try
        {
          // Only the "kickOut" action is acted on; other values are only logged. The optional
          // "code" travels with the SocketEvent and is null when absent.
          String action = json.getString("action");
          if (action.equals("kickOut")) {
            loggingOut = true;
            String code = null;
            if (json.has("code")) {
              code = json.getString("code");
            }
            bus.post(new SocketEvent(ACTION_DO_ANY_THING, code));
            resetDatabase(this);
            disconnect();
          }
        } catch (JSONException e){
          e.printStackTrace();
        }
        Log.e("ACTION_DO_ANY_THING", args[0].toString());
      }).on(ACTION_FORCE_UPDATE, args -> {
        Log.e(TAG, "ACTION_FORCE_UPDATE");
        handleForceUpdate(args[0]);
      }).on(ACTION_GET_TOKEN, args -> {
        try
        {
          JSONObject json = (JSONObject) args[0];
          // Only code 1 carries a token to store; any other code leaves DeviceDB unchanged.
          if (json.getInt("code") == 1)
          {
            String tokenMapProvider = json.getString("tokenMapProvider");
            DeviceDB deviceDB = DeviceDB.getInstance(this);
            deviceDB.addMapToken(tokenMapProvider);
          }
          Log.e(TAG,"ACTION_GET_TOKEN"+ args[0].toString());
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }).on(ACTION_STOP_DISPATCH, args -> {
        try
        {
          JSONObject json = (JSONObject) args[0];
          sendAck(json.getString("id"));
          HandleServerAction.stopDispatch(json, this, notificationManager);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        Log.e("ACTION_START_TRIPS", args[0].toString());
      });

      // All handlers are attached before connecting so no early event is missed.
      socket.connect();
    }
    else
    {
      // Already connected: nothing is reopened, and a null object leaves nothing to register with,
      // so the call does nothing.
      if (object != null)
      {
        if (startedByUser)
        {
          this.startedByUser = false;
          registration(object, ACTION_REGISTER);
        }
        else
        {
          reregister();
        }
      }
    }
  }

  @Override
  public void onAppEnteredForeground(Intent intent)
  {
    // Dispose background operation
    if (backgroundDisposable != null && !backgroundDisposable.isDisposed())
      backgroundDisposable.dispose();

    // A socket closed on purpose (disconnect()) has lost its handlers: only the next connect()
    // opens a new one.
    if (!socket.connected() && socket.hasListeners(Socket.EVENT_DISCONNECT)) {
      // The connect handler from connect() was a once handler and is already used, so this new
      // one-shot handler reregisters and reports the connection.
      socket.once(Socket.EVENT_CONNECT, args -> {
        reregister();
        reportConnected();
      });

      socket.connect();
    }
  }

  @Override
  public void onAppEnteredBackground()
  {
    // Only a connected socket gets the timer. It calls socket.disconnect() rather than
    // disconnect(), so handlers stay attached: EVENT_DISCONNECT clears registered, and
    // onAppEnteredForeground can later reconnect the same socket.
    if (socket.connected()) {
      if (backgroundDisposable != null && !backgroundDisposable.isDisposed())
        backgroundDisposable.dispose();

      // Disconnect if app in background
      backgroundDisposable = Observable.timer(3, TimeUnit.MINUTES)
        .subscribe(aLong -> socket.disconnect(), Throwable::printStackTrace);
    }
  }

  /**
   * off() runs first so no handler, including EVENT_DISCONNECT, fires for this deliberate
   * disconnect; so registered and loggingOut are reset here.
   */
  public void disconnect()
  {
    socket.off();
    socket.disconnect();
    registered = false;
    loggingOut = false;
  }

  /**
   * Sends a refreshed push token to the server; while offline it waits for the next register.
   */
  @Subscribe
  public void onTokenEvent(TokenEvent event)
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put("deviceToken", event.token);
      callSocketWithoutOn(json, ACTION_UPDATE_TOKEN, null);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * listener must be non-null, since it is called for both outcomes. loggingOut is set before
   * sending so that a disconnect seen by EVENT_DISCONNECT during the logout is not posted as a
   * drop; a failed logout clears it again. Offline, the request queues like any callSocket and
   * fails after 5 seconds.
   */
  public void logOut(final QUpListener listener)
  {
    loggingOut = true;
    callSocket(new JSONObject(), ACTION_LOG_OUT, (action, response) -> {
      if (response.isSuccess()) {
        disconnect();
        resetDatabase(QUPService.this);
      }
      else
        loggingOut = false;
      listener.onSocketResponse(action, response);
    });
  }

  /**
   * Marks a sent chat packet as pending and checks it about 8 seconds later: callAt is read just
   * before delay, so delay comes to 8000 ms less a negligible gap, clamped at 0. If no ack has
   * moved the status to 1 by then, RequestTimerTaskForChat marks it timed out.
   */
  public void saveWaitingAckForChat(final String packetId){
    synchronized (this) {
      packetStatus.put(packetId,0); // 0 pending | 1 acked | -1 timeout
    }
    long callAt = System.currentTimeMillis();

    long delay = 8000L - (System.currentTimeMillis() - callAt);
    if (delay < 0) delay = 0;
    Log.e(TAG, packetId + "--luuSaveAck");
    Observable.timer(delay, TimeUnit.MILLISECONDS)
      .subscribe(aLong -> new RequestTimerTaskForChat(packetId).run(), Throwable::printStackTrace);
  }

  /**
   * Compares the server's minRevSupport with the fixed revision string through
   * NumberUtils.isOlderVersion and posts SocketEvent("reconnect", 7) when that returns true;
   * either way the socket is then closed. A missing field or non-JSON argument skips both steps.
   */
  private void handleForceUpdate(Object args) {
    try {
      Log.d(TAG, "onForceUpdate: " + args.toString());
      JSONObject json = (JSONObject) args;
      String minRequired = json.getString("minRevSupport");
      String pattern = "4.6.1406";
      if (NumberUtils.isOlderVersion(minRequired, pattern)) {
        bus.post(new SocketEvent("reconnect", 7));
      }
      disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Registers again with the stored user after a reconnect, with no caller waiting on the result;
   * outcomes are posted as SocketEvent("reconnect", …). It arms the 15 second register timeout,
   * attaches a one-shot register reply handler and emits the payload built from the stored user.
   */
  private void reregister()
  {
    try
    {
      SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
      UserInfo infoUser = persistentStore.getUser();
      if (infoUser != null)
      {
        JSONObject regJSON = ServiceUtils.getJSONAuthorise(infoUser, this);
        regJSON.put("verifyCode", "1");

        // Start timeout
        Disposable disposable = startRegisterTimeout();

        socket.on(QUPService.ACTION_REGISTER, args -> {
          // The reply handler removes itself and the timeout first; registered is then set before
          // the code is read, and every code other than 1 clears it again through disconnect().
          socket.off(QUPService.ACTION_REGISTER);

          // Dispose timeout
          if (!disposable.isDisposed())
            disposable.dispose();

          // On register done
          registered = true;
          Log.i(TAG, "EVENT_RECONNECT RECEIVE: " + args[0].toString());
          try
          {
            JSONObject json = (JSONObject) args[0];
            int returnCode = json.getInt("returnCode");
            // Each reply code takes its own path: 10 posts the server message and logs out like a
            // kick-out, 1 refreshes data and flushes the queue, and any other code is posted with
            // the code and closes the socket, with 3 also wiping local data.
            if (returnCode == 10)
            {
              logSocketEvent("ACTION_SERVER_MSG", "");
              loggingOut = true;
              bus.post(new SocketEvent(ACTION_SERVER_MSG, json.getString("msg")));
              resetDatabase(this);
              disconnect();
            }
            else if (returnCode == 1)
            {
              Gson gson = new Gson();

              // Save data again
              RVSSetting rvsSetting = gson.fromJson(json.getJSONObject("rvsSetting").toString(), RVSSetting.class);

              RVSSetting currentSetting = persistentStore.getRVSSetting();
              UserInfo infoUser1 = gson.fromJson(json.getJSONObject("info").toString(), UserInfo.class);
              infoUser1.setDeviceToken(infoUser.getDeviceToken());
              // User info is fetched again when no setting is stored, the setting changed, or no
              // payment methods are stored; fetchUserInfo saves the new setting itself.
              if (currentSetting == null || rvsSetting.isChanged(currentSetting) || persistentStore.getListPaymentMethod() == null)
              {
                // refresh static data. Ex: payment
                fetchUserInfo(infoUser1, rvsSetting, json.getString("currentRev"));
              }
              // Posted before the booking fetch and queue flush, whose replies arrive later.
              bus.post(new SocketEvent("reconnect"));

              // fetch booking again if need
              if (persistentStore.isBookNotEmpty())
                fetchBookingList();

              // If connect again but remain job on queue
              sendQueuedRequests();
            }
            else
            {
              bus.post(new SocketEvent("reconnect", returnCode));
              if (3 == returnCode) {
                resetDatabase(this);
              }
              disconnect();
            }
          } catch (Exception e)
          {
            // A malformed reply still posts a plain reconnect event, and registered stays set.
            bus.post(new SocketEvent("reconnect"));
            e.printStackTrace();
          }
        });

        Log.i(TAG, "EVENT_RECONNECT SEND: " + regJSON.toString());
        try
        {
          regJSON.put("x-request-id", UUID.randomUUID().toString());
        }
        catch (Throwable ignored){}
        socket.emit(QUPService.ACTION_REGISTER, new Object[]{regJSON, QUPService.ACTION_REGISTER}, args -> {
          // ack from server, just log
          Log.e(TAG,"EVENT_RECONNECT Ack :" + (JSONObject) args[0]);
        });
      }
      else
      {
        // With no stored user there is nothing to register, so only a plain reconnect event is
        // posted.
        bus.post(new SocketEvent("reconnect"));
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }



  /**
   * The stored status is set with the literal 2 and the in-memory copy with Book.IN_CAR before
   * notifying; an unknown booking id is ignored.
   */
  private void handlePickUp(Object args)
  {
    String bookId = String.valueOf(args);

    SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
    Book book = persistentStore.getBook(bookId);

    // check book if exist
    if (book != null)
    {
      persistentStore.updateStatus(bookId, 2);
      book.setStatus(Book.IN_CAR);
      // update notification content
      String description = getString(R.string.booking_status_description, getString(R.string.status_pickup));
      notificationManager.pushNotificationBook(book, description);
    }
  }

  /**
   * Sends each queued request through the method that queued it. Iterating a copy lets each call
   * re-queue or remove entries without disturbing the loop, and the reentrant lock lets
   * queueRequest and startRequestTimeout run inside. After a successful register each request goes
   * out at once with a fresh timer from its own method.
   */
  private synchronized void sendQueuedRequests() {
    // Send all queued requests
    if (!pendingRequests.isEmpty())
    {
      Iterator<RequestEvent> iterator = new HashSet<>(pendingRequests).iterator();
      // The queued fire-and-forget requests are sent now, so their shared wait-timer stops.
      cancelTimer(null);
      while (iterator.hasNext())
      {
        RequestEvent events = iterator.next();
        pendingRequests.remove(events);

        // Each request is sent the way it was asked for.
        if (events.getMode() == RequestEvent.WITH_OUT_ON)
          callSocketWithoutOn(events.getObject(), events.getAction(), events.getListener());
        else if (events.getMode() == RequestEvent.WITH_OUT_ERROR)
          callSocketWithoutError(events.getObject(), events.getAction(), events.getListener());
        else
          callSocket(events.getObject(), events.getAction(), events.getListener());

        Log.d(TAG, "Call Queue Request: " + events.getAction());

      }
    }
  }

  /**
   * Get list booking band and reservation from server, call to add to local storage
   */
  private void fetchBookingList()
  {
    // Start to fetch booking
    JSONObject jsonRequest = ServiceUtils.getJSONGetListBook(20, 0);
    // Uses callSocket, so a failed or timed-out request is ignored. The reply holds "booking" and
    // "reservation" arrays; each non-empty one is parsed with BookingTypeAdapter, saved and posted
    // book by book. A missing array throws and ends the handler, so without "booking" the
    // reservations are not read.
    callSocket(jsonRequest, ACTION_GET_LIST_ALL_BOOKING, (action, response) -> {
      if (!response.isSuccess()) return;

      try
      {
        SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(QUPService.this);
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
        // booking
        JSONArray bandArray = ((JSONObject) response.getModel()).getJSONArray("booking");
        if (bandArray.length() > 0)
        {
          String jsonBand = bandArray.toString();
          List<Book> bookArrayList = gson.fromJson(jsonBand, new TypeToken<List<Book>>(){}.getType());
          // update to store
          persistentStore.addListBooking(bookArrayList);
          postBookUpdates(bookArrayList);
        }

        // reservation
        JSONArray reservationArray = ((JSONObject) response.getModel()).getJSONArray("reservation");
        if (reservationArray.length() > 0)
        {

          String jsonReservation = reservationArray.toString();
          List<Book> bookArrayList = gson.fromJson(jsonReservation, new TypeToken<List<Book>>(){}.getType());
          // update to store
          persistentStore.addListBooking(bookArrayList);

          postBookUpdates(bookArrayList);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    });
  }

  /**
   * Returns a 15 second timer that posts a bare SignInResponse on expiry; each caller disposes it
   * when its reply arrives, so only an unanswered register or user-info fetch fails the sign-in.
   */
  private Disposable startRegisterTimeout()
  {
    int timeout = 15000;
    return Observable.timer(timeout, TimeUnit.MILLISECONDS)
      .subscribe(aLong -> {
        bus.post(new SignInResponse());
      });
  }

  /**
   * Full register for a user-started sign-in, answering through the bus with SignInResponse, which
   * is posted bare at once when the socket is not connected. On return code 1 it saves server
   * URLs, marks the service registered, fetches bookings, loads user info or reuses the stored
   * setting, then flushes queued requests.
   */
  public void registration(Object object, String action)
  {
    if (socket.connected())
    {
      // Start timeout
      Disposable disposable = startRegisterTimeout();
      socket.on(action, args -> {
          socket.off(action);

          // Dispose timeout
          if (!disposable.isDisposed())
            disposable.dispose();

          JSONObject json = (JSONObject) args[0];
          logSocketEvent("RECEIVE", json);
          try
          {
            if (json.getInt("returnCode") == 1)
            {
              String currentRev = json.getString("currentRev");
              // Set before fetchBookingList, fetchUserInfo and sendQueuedRequests below, which use
              // callSocket and would otherwise only queue again.
              registered = true;
              Gson gson = new Gson();
              UserInfo infoUser = gson.fromJson(json.getJSONObject("info").toString(), UserInfo.class);
              // The request object must be a JSONObject holding "deviceToken"; a missing one
              // throws, and with the timeout already disposed no response is posted.
              infoUser.setDeviceToken(((JSONObject) object).getString("deviceToken"));
              RVSSetting rvsSetting = gson.fromJson(json.getJSONObject("rvsSetting").toString(), RVSSetting.class);

              // save to DeviceDB
              String imagesUrl = null;
              String trackURL = null;
              String mapToken = null;
              // Absent optional fields stay null when handed to addImageUrl, whose argument order
              // is image URL, map token, track URL.
              if (json.has("imagesUrl"))
              {
                imagesUrl = json.getString("imagesUrl");
              }
              if (json.has("trackUrl"))
              {
                trackURL = json.getString("trackUrl");
              }
              if (json.has("tokenMapProvider"))
              {
                mapToken = json.getString("tokenMapProvider");
              }
              DeviceDB deviceDB = DeviceDB.getInstance(this);
              deviceDB.addImageUrl(imagesUrl, mapToken, trackURL);

              SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
              // update current rev
              RVSSetting currentSetting = persistentStore.getRVSSetting();

              fetchBookingList();

              // With a new or changed setting, fetchUserInfo posts the success later; otherwise
              // the setting is saved and success with currentRev is posted now.
              if (currentSetting == null || rvsSetting.isChanged(currentSetting))
              {
                // call api getUserInfo
                fetchUserInfo(infoUser, rvsSetting, currentRev);
              }
              else
              {
                // update setting, if needed
                persistentStore.addRVSSetting(rvsSetting);

                // Save currentRev if register done, in case call editProfile, no need to fetch User info again
                SignInResponse authResponse = new SignInResponse(1, currentRev);
                bus.post(authResponse);
              }

              // If connect again but remain job on queue
              sendQueuedRequests();
            }
            else
            {
              // Failure codes reach the sign-in caller together with the server's message when one
              // is sent.
              int returnCode = json.getInt("returnCode");
              SignInResponse authResponse = new SignInResponse(returnCode);
              if (json.has("msg")) {
                String msg = json.getString("msg");
                authResponse.setMsg(msg);
              }
              bus.post(authResponse);
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
      });

      logSocketEvent("registration SEND - action :" + action, object);
      try
      {
        ((JSONObject) object).put("x-request-id", UUID.randomUUID().toString());
      }
      catch (Throwable ignored){}
      socket.emit(action, new Object[]{object, action}, args -> {
        logSocketEvent("Ack", (JSONObject) args[0]);
      });
    }
    else
    {
      bus.post(new SignInResponse());
    }
  }

  /**
   * One UpdateBookEvent per book in list order; an exception ends the loop and skips the remaining
   * books.
   */
  private void postBookUpdates(List<Book> list)
  {
    try
    {
      for (Book book : list)
      {
        bus.post(new UpdateBookEvent(book));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Sets the pushed destination and the DROP_OFF status on both the stored and the notified
   * booking; unknown bookings are ignored and no ack is sent.
   */
  private void handleDropOff(Object args)
  {
    try
    {
      JSONObject json = (JSONObject) args;
      String bookId = json.getString("bookId");

      SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
      Book book = persistentStore.getBook(bookId);

      // check book if exist
      if (book != null)
      {
        Gson gson = new Gson();
        BookingLocation bookingLocation = gson.fromJson(json.getJSONObject("destination").toString(), BookingLocation.class);
        book.setDestination(bookingLocation);
        book.setStatus(Book.DROP_OFF);
        persistentStore.updateStatusDropOff(bookId, bookingLocation);
        // update data and show notification
        String description = getString(R.string.booking_status_description, getString(R.string.status_drop_off));
        notificationManager.pushNotificationBook(book, description);
      }
    }catch (JSONException e){
      e.printStackTrace();
    }
  }

  /**
   * Acknowledges the push, then applies "info" as an edited booking like handleEditBooking, but
   * passes null instead of notificationManager.
   */
  private void handleUpdateBooking(Object args)
  {
    JSONObject json = (JSONObject) args;
    try
    {
      sendAck(json.getString("id"));
      JSONObject jsonBand = json.getJSONObject("info");
      HandleServerAction.onEditBookCC(jsonBand, this, null);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The id is acknowledged before "info" is read, so an error in the info part still leaves the
   * push acknowledged.
   */
  private void handleEditBooking(Object args)
  {
    JSONObject json = (JSONObject) args;
    try
    {
      sendAck(json.getString("id"));
      JSONObject jsonBand = json.getJSONObject("info");
      HandleServerAction.onEditBookCC(jsonBand, this, notificationManager);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Only code 1 stops the cancel wait-timer kept under the null key, removes the booking's
   * calendar event and deletes it locally; every result, whatever its code, is posted as
   * CancelResponseEvent. Example: {"code":1,"bookId":"B1"} deletes B1, while {"code":2} only
   * posts.
   */
  private void handleCancelResult(Object response)
  {
    try
    {
      JSONObject json = (JSONObject) response;
      int code = json.getInt("code");
      if (code == 1)
      {
        // cancelled done -> stop wait-timer
        cancelTimer(null);
        String bookId = json.getString("bookId");

        HandleServerAction.removeCalendarEvent(this, bookId);

        // remove booking from local too
        SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
        persistentStore.deleteBooking(bookId);
      }
      bus.post(new CancelResponseEvent(json));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Incoming messages are stored, posted and notified only when the booking exists locally, with
   * the receive time formatted from the current time. The server then gets an "ack" built from the
   * message id and the booking's driver, fleet and phone.
   */
  private void handleChatMessage(Object args)
  {
    JSONObject json = (JSONObject) args;
    try
    {
      String bookId = json.getString("bookId");
      SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
      Book book = persistentStore.getBook(bookId);
      if (book != null)
      {
        String content = json.getString("body");
        String id = json.getString("id");
        String createdAt = DateUtils.formatDate(DateUtils.formatDatePickUpTime(new Date()), this);

        Message message = new Message(id, false, content, createdAt, 1);
        message.setBookId(bookId);
        persistentStore.addMessageReceiver(message, bookId);
        bus.post(message);

        // show notification
        notificationManager.pushNotificationMessage(bookId, content);
        JSONObject jsonSendChat = ServiceUtils.getJSONSendMessage(book.getDriverUserId(), book.getFleetId(), bookId,
          book.getDriverPhone(), null, id);
        callSocketWithoutOn(jsonSendChat, "ack", null);
      }

    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the booking's destination in memory and in the store, then notifies with the text
   * chosen by isEditByDriver; unknown bookings are ignored and no ack is sent.
   */
  private void updateDestination(Object args, boolean isEditByDriver)
  {
    JSONObject json = (JSONObject) args;
    try
    {
      String bookId = json.getString("bookId");
      SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
      Book book = persistentStore.getBook(bookId);

      // check book if exist
      if (book != null)
      {
        Gson gson = new Gson();
        BookingLocation bookingLocation = gson.fromJson(json.getJSONObject("destination").toString(), BookingLocation.class);
        book.setDestination(bookingLocation);
        persistentStore.updateDestination(bookId, bookingLocation);

        // update data and show notification
        String description;
        if (isEditByDriver) {
          description = this.getString(R.string.edit_booking_by_driver);
        } else {
          description = this.getString(R.string.edit_booking_by_dispatcher);
        }
        notificationManager.pushNotificationBook(book, description);
      }
    }catch (JSONException e){
      e.printStackTrace();
    }
  }

  /**
   * A booking created elsewhere is acknowledged, parsed with the booking adapter, stored and
   * notified; a missing "info", a null result or an empty bookId leaves the store untouched.
   * Status PRE picks the reservation success text.
   */
  private void handleNewBooking(Object args)
  {
    JSONObject json = (JSONObject) args;
    final Gson gson = new GsonBuilder()
      .registerTypeAdapter(Book.class, new Book.BookingTypeAdapter())
      .create();
    try
    {
      sendAck(json.getString("id"));
      if (json.has("info"))
      {
        Book book = gson.fromJson(json.getJSONObject("info").toString(), new TypeToken<Book>(){}.getType());
        if (book != null) {
          if (!TextUtils.isEmpty(book.getBookId())) {
            SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
            persistentStore.addBook(book);

            String message = getString(R.string.request_success);
            if (book.getStatus() == Book.PRE) {
              message = getString(R.string.request_reservation_success);
            }

            notificationManager.pushNotificationBook(book, message);
          }
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The packet type is the id's text before the first "-": for "chat-42" it is "chat", so only
   * chat packets are handled. The status moves from pending to acked once only, so an ack arriving
   * after the timeout or a repeated ack posts nothing.
   */
  private void handleAck(Object args){
    JSONObject json = (JSONObject) args;
    try{
      String id = json.getString("id");
      String packetType = id.split("-")[0];
      switch (packetType) {
        case ACTION_SEND_MESSAGE: {
          if(checkExistedPacketForChat(id) == 1){
            SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
            persistentStore.updateMessageStatus(id,1);
            Message realMessage = new Message(id,true,null,null,1);
            bus.post(realMessage);
          }
        }
      }
    } catch (JSONException e){
      e.printStackTrace();
    }
  }

  /**
   * Arms the request timeout of this action. Nothing is armed for a null listener. A null action
   * skips removing handlers and queued entries but still reports the error.
   */
  private synchronized void startRequestTimeout(final QUpListener listener, final String action, long delay)
  {
    if (listener != null)
    {
      // clean old timer of this action before!
      cancelTimer(action);

      // On expiry with a named action, the queued entry equal to RequestEvent(action) with this
      // listener is dropped and the action's reply handlers are removed; then the listener gets an
      // error whose message contains the action.
      Disposable timeoutDisposable = Observable.timer(delay, TimeUnit.MILLISECONDS)
        .compose(Observables.apply())
        .subscribe(aLong -> {
          if (socket != null && action != null)
          {
            // clean timeout action here
            RequestEvent requestEvent = new RequestEvent(action);
            requestEvent.setListener(listener);
            if (pendingRequests.contains(requestEvent))
              pendingRequests.remove(requestEvent);
            socket.off(action);
          }
          listener.onSocketResponse(action, AppResponse.error(new Throwable("Socket timeout $action: "+ action)));
        }, throwable -> {
          listener.onSocketResponse(action, AppResponse.error(throwable));
        });
      // With a null action the timer takes the null key, so the cancel wait, offline
      // fire-and-forget waits and sendQueuedRequests share one slot and a new timer replaces the
      // old.
      timeoutDisposables.put(action, timeoutDisposable);
    }
  }

  /**
   * Loads full profile data after register and completes the sign-in. It arms its own 15 second
   * register timeout besides callSocket's timer, and failure posts a bare SignInResponse. On
   * success the response's user gets userId, device token, fleetId and phone format from the
   * registering user, then locations, setting, fleet info and user are saved before
   * SignInResponse(1, currentRev) is posted.
   */
  private void fetchUserInfo(final UserInfo userInfo, final RVSSetting rvsSetting, final String currentRev) throws JSONException
  {
    JSONObject requestGetUserInfo = new JSONObject();
    requestGetUserInfo.put("userId", userInfo.getUserId());
    requestGetUserInfo.put("fleetId", userInfo.getFleetId());
    // Start timeout
    Disposable disposable = startRegisterTimeout();
    callSocket(requestGetUserInfo, ACTION_GET_USER_INFO, (action, response) -> {
      // Dispose timeout
      if (!disposable.isDisposed())
        disposable.dispose();

      if (!response.isSuccess())
      {
        bus.post(new SignInResponse());
        return;
      }

      socket.off(action);
      Gson gson = new Gson();
      UserInfo responseUserInfo = gson.fromJson(response.getModel().toString(), UserInfo.class);
      // add these info to this user too
      responseUserInfo.setUserId(userInfo.getUserId());
      responseUserInfo.setDeviceToken(userInfo.getDeviceToken());
      responseUserInfo.setFleetId(userInfo.getFleetId());
      responseUserInfo.setPhoneFormat(userInfo.getPhoneFormat());

      SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(QUPService.this);
      persistentStore.addHomeAndFreQuentLocation(responseUserInfo.getHomeAddressModel(), responseUserInfo.getFrequentAddress());
      persistentStore.addRVSSetting(rvsSetting);
      persistentStore.addFleetInfo(responseUserInfo.getFleetInfo());
      persistentStore.addUser(responseUserInfo);

      // save currentRev if register done !!!
      SignInResponse authResponse = new SignInResponse(1, currentRev);
      bus.post(authResponse);
    });
  }

  /**
   * Writes an analytics event with the stored phone, user id, the fleet id from DeviceDB and the
   * device id; reportDisconnected below sends the same fields.
   */
  private void reportConnected()
  {
    String hashFleetId = DeviceDB.getInstance(this).getFleetId();
    SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
    ReportManager.writeEventReport("connected", persistentStore.getFullPhone(), persistentStore.getUserId(), hashFleetId, DeviceUtils.getDeviceId(this), null);
  }

  private void reportDisconnected()
  {
    String hashFleetId = DeviceDB.getInstance(this).getFleetId();
    SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(this);
    ReportManager.writeEventReport("disconnected", persistentStore.getFullPhone(), persistentStore.getUserId(), hashFleetId, DeviceUtils.getDeviceId(this), null);
  }

  /**
   * The id goes out as a bare string through callSocketWithoutOn with no listener: the request-id
   * put fails the JSONObject cast and is skipped, and offline the ack is queued without a timer.
   */
  private void sendAck(String id)
  {
    callSocketWithoutOn(id, "ack", null);
  }
  
  private void logSocketEvent(String event, Object data)
  {
  }

  /**
   * Returns 1 and marks the packet acked only when it is still pending (0); an unknown id, an
   * acked packet or a timed-out one (-1) returns 0. Sharing the lock with
   * checkPacketTimeoutForChat means an ack and the timeout cannot both claim one packet.
   */
  public synchronized int checkExistedPacketForChat(String packetId){
    Log.e(TAG, "checkExistedPacket start" + packetId);
    if (packetStatus != null && !packetStatus.isEmpty())
    {
      for (Map.Entry<String, Integer> entry : packetStatus.entrySet())
      {
        if (entry.getKey().equals(packetId))
        {
          if (entry.getValue() == 0)
          {
            entry.setValue(1);
            return 1;
          }
          else
            return 0;
        }
      }
    }

    Log.e(TAG, "checkExistedPacket end");
    return 0;
  }

  /**
   * Counterpart for the timer: moves a pending packet to -1 and returns true; an unknown or
   * already acked packet returns false, so a timeout is reported at most once.
   */
  public synchronized boolean checkPacketTimeoutForChat(String packetId){
    Log.e(TAG, "checkPacketTimeout start" + packetId);
    if(packetStatus != null && !packetStatus.isEmpty()){
      for (Map.Entry<String, Integer> entry : packetStatus.entrySet())
      {
        if (entry.getKey().equals(packetId))
        {
          if (entry.getValue() == 0) {
            entry.setValue(-1);
            return true;
          }
        }
      }
    }
    Log.e(TAG, "checkPacketTimeout end");

    return false;
  }

  /**
   * Runs on a background thread. A timed-out packet is stored and posted with status 0.
   */
  public class RequestTimerTaskForChat extends TimerTask {
    public String packetId;

    public RequestTimerTaskForChat(String packetId) {
      this.packetId = packetId;
    }

    @Override
    public void run() {
      Log.e(TAG, packetId + "--check");
      // An acked packet (status 1) fails this check, so a message acknowledged within the wait is
      // left as it is.
      if (checkPacketTimeoutForChat(packetId)) {
        SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(QUPService.this);
        persistentStore.updateMessageStatus(packetId,0);
        Message timeoutMessage = new Message(packetId,true,null,null,0);
        bus.post(timeoutMessage);
      }
    }
  }

  /**
   * Binder for in-process clients; getService returns this service object itself.
   */
  public final class LocalService extends Binder
  {
    public QUPService getService() {
      // Return this instance so clients can call public methods
      return QUPService.this;
    }
  }


  /**
   * Module added to the app graph in onCreate, extending it with the QUPService injection.
   */
  public Object createModule() {
    return new QUpServiceModule();
  }

  /**
   * Empty module: it provides nothing itself and only declares QUPService as an injection target
   * on top of ActivityModule's graph.
   */
  @Module(
    addsTo = ActivityModule.class,
    injects = QUPService.class
  )
  public static class QUpServiceModule {
  }
}
