package com.tordevio.sdk.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.loads.dao.Truck;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.loads.event.PayrollChangedEvent;
import com.tordevio.sdk.loads.event.PoiListReceivedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.loads.event.TodoListChangedEvent;
import com.tordevio.sdk.loads.event.TruckChangedEvent;
import com.tordevio.sdk.loads.event.WeatherDataReceivedEvent;
import com.tordevio.sdk.util.MediaType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The loads managers against the stub server, signed in as jsmith (see LoadsTestApp). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoadsTestApp.class)
public class LoadsSyncTest {
    private LoadsTestApp app;
    private JsonObject user;

    @Before
    public void setUp() {
        // The application Robolectric created from the @Config annotation, holding the server, bus
        // and recorded events.
        app = (LoadsTestApp) RuntimeEnvironment.getApplication();
        // The server answers from this seed object, so changing it changes the next answer.
        user = app.mServer.seed("loads").getAsJsonObject("users").getAsJsonObject("jsmith");
    }

    @After
    public void tearDown() {
        app.mServer.stop();
    }

    /**
     * Keeps the loads' order, so the assertions check ordering as well as membership.
     */
    private static List<String> ids(List<Load> loads) {
        List<String> ids = new ArrayList<>();
        for (Load l : loads) ids.add(l.getId());
        return ids;
    }

    @Test
    public void loadSyncStoresUpdatesAndDeletesAsTheServerListChanges() throws Exception {
        LoadManager manager = new LoadManager(app);
        manager.synchronize();
        app.await(LoadListChangedEvent.class);
        // loadInBackground is called directly, running the loader's query on the test thread.
        List<Load> loads = manager.createLoader(app).loadInBackground().getLoads();
        assertEquals(Arrays.asList("L-1001", "L-1002", "L-0990"), ids(loads));
        Load first = loads.get(0);
        assertEquals(MediaType.PDF, first.getAttachments().get(0).getMediaType());
        // The attachment's full URL is resolved against the stub server's address.
        assertEquals(app.mServer.getUrl() + "/media/rate-confirmation.pdf", first.getAttachments().get(0).getFullUrl());
        // Screens hand a load on as a Parcel.
        Parcel parcel = Parcel.obtain();
        first.writeToParcel(parcel, 0);
        // Rewinds to the start; reading would otherwise begin after the written data.
        parcel.setDataPosition(0);
        Load copy = Load.CREATOR.createFromParcel(parcel);
        assertEquals("Lee Park", copy.getConsignee().getContact().getName());
        assertEquals("APT-5521", copy.getConsignee().getIdentifiers().get(0).getValue());
        assertEquals(first.getShipper().getTimeWindow().getFrom(), copy.getShipper().getTimeWindow().getFrom());
        assertEquals("-87.6580", copy.getShipper().getLocation().getLongitude());

        // Three edits before the next sync. L-0990 is removed. L-1002 is relabelled and given sort
        // 0. A copy of L-1001 is added as L-1003 with sort 5. The expected order puts sort 0 first
        // and sort 5 last.
        JsonArray list = user.getAsJsonArray("loads");
        list.remove(2);
        list.get(1).getAsJsonObject().addProperty("loadStatusLabel", "Dispatched");
        list.get(1).getAsJsonObject().addProperty("sort", 0);
        JsonObject added = list.get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", "L-1003");
        added.addProperty("sort", 5);
        list.add(added);
        manager.synchronize();
        app.await(LoadListChangedEvent.class);
        loads = manager.createLoader(app).loadInBackground().getLoads();
        assertEquals(Arrays.asList("L-1002", "L-1001", "L-1003"), ids(loads));
        assertEquals("Dispatched", loads.get(0).getLoadStatusLabel());

        // Signing out leaves nothing of this user's loads for the next one.
        manager.destroyEverything();
        assertFalse(manager.isLoaded());
        // After everything is destroyed, the manager reports it was never synced.
        assertEquals("Never", manager.getLastSynced());
    }

    @Test
    public void failedSyncKeepsTheStoredLoads() throws Exception {
        LoadManager manager = new LoadManager(app);
        manager.synchronize();
        app.await(LoadListChangedEvent.class);
        // token-1 is the one the app signed in with, so the server now rejects the sync.
        app.mServer.removeToken("token-1");
        manager.synchronize();
        app.await(SynchronizeFailedEvent.class);
        assertEquals(3, manager.createLoader(app).loadInBackground().getLoads().size());
        // await removed the first sync's change event, so any change event still recorded would
        // have come from the failed sync.
        for (Object e : app.mEvents) assertFalse(e instanceof LoadListChangedEvent);
    }

    private static Map<String, Todo> todos(TodoManager manager) {
        // A new session reads what was stored, not the objects the sync held.
        manager.reset();
        Map<String, Todo> map = new HashMap<>();
        for (Todo t : manager.createLoader(RuntimeEnvironment.getApplication(), true).loadInBackground()) {
            map.put(t.getHandle(), t);
        }
        return map;
    }

    @Test
    public void todoSyncStoresNewTodosWithTheirPropertiesAndFollowsTheServer() throws Exception {
        TodoManager manager = new TodoManager(app);
        manager.synchronize();
        app.await(TodoListChangedEvent.class);
        Map<String, Todo> todos = todos(manager);
        assertEquals(3, todos.size());
        assertEquals("winter-driving", todos.get("todo-safety-video").getVideoHandle());
        assertEquals("medical-card", todos.get("todo-medical-card").getScanType());

        JsonArray list = user.getAsJsonArray("todos");
        list.remove(0);
        list.get(0).getAsJsonObject().addProperty("name", "Scan new medical card");
        JsonObject added = new JsonObject();
        added.addProperty("handle", "todo-review");
        added.addProperty("type", "transaction-editor");
        added.add("properties", new JsonObject());
        added.getAsJsonObject("properties").addProperty("form-code", "REVIEW");
        list.add(added);
        manager.synchronize();
        app.await(TodoListChangedEvent.class);
        todos = todos(manager);
        assertEquals(3, todos.size());
        assertEquals("Scan new medical card", todos.get("todo-medical-card").getName());
        assertEquals("REVIEW", todos.get("todo-review").getFormCode());
        assertEquals("DVIR", todos.get("todo-vehicle-inspection").getFormCode());
    }

    private static Map<String, LineItem> payroll(PayrollManager manager) {
        manager.reset();
        Map<String, LineItem> map = new HashMap<>();
        // The keys seen below join a paycheck's label and value with a hyphen, as in "Week of Mar
        // 3-1482.50".
        for (LineItem item : manager.createLoader(RuntimeEnvironment.getApplication(), 0).loadInBackground()) {
            map.put(item.getKey(), item);
        }
        return map;
    }

    @Test
    public void payrollSyncStoresUpdatesAndDeletesPaychecks() throws Exception {
        PayrollManager manager = new PayrollManager(app);
        manager.synchronize();
        app.await(PayrollChangedEvent.class);
        Map<String, LineItem> items = payroll(manager);
        assertEquals(3, items.size());
        LineItem week = items.get("Week of Mar 3-1482.50");
        assertEquals("Fuel surcharge", week.getLineItems().get(1).getLabel());

        JsonArray list = user.getAsJsonArray("paychecks");
        // Drops the third paycheck and changes the first one's label style and third detail label.
        // It adds a new week whose key becomes "Week of Mar 10-1600.00".
        list.remove(2);
        JsonObject stored = list.get(0).getAsJsonObject();
        stored.addProperty("labelStyle", "normal");
        stored.getAsJsonArray("details").get(2).getAsJsonObject().addProperty("label", "Detention (2 h)");
        JsonObject added = new JsonObject();
        added.addProperty("label", "Week of Mar 10");
        added.addProperty("value", "1600.00");
        list.add(added);
        manager.synchronize();
        app.await(PayrollChangedEvent.class);
        items = payroll(manager);
        assertEquals(3, items.size());
        assertNotNull(items.get("Week of Mar 10-1600.00"));
        LineItem updated = items.get("Week of Mar 3-1482.50");
        // The same id shows the changed paycheck was updated in place rather than deleted and
        // stored again.
        assertEquals(week.getId(), updated.getId());
        assertEquals(LineItem.Style.NORMAL, updated.getStyle());
        assertEquals("Detention (2 h)", updated.getLineItems().get(2).getLabel());
    }

    @Test
    public void truckSyncShowsTheTrucksNewPosition() throws Exception {
        TruckManager manager = new TruckManager(app);
        manager.synchronize();
        app.await(TruckChangedEvent.class);
        // The truck's latitude is compared within 1e-6.
        assertEquals(41.8781, manager.createLoader(app, 0L).loadInBackground().getLatitude(), 1e-6);

        // Only the latitude changes in the seed, so the name check below shows the other fields
        // are kept.
        user.getAsJsonObject("truck").getAsJsonObject("location").addProperty("latitude", 39.9612);
        manager.synchronize();
        app.await(TruckChangedEvent.class);
        Truck truck = manager.createLoader(app, 0L).loadInBackground();
        assertEquals(39.9612, truck.getLatitude(), 1e-6);
        assertEquals("T-42", truck.getName());
    }

    @Test
    public void weatherArrivesForEveryStopAskedFor() throws Exception {
        // Parses the first seed load with LoadManager's own Gson, without any sync, to get real
        // stop objects.
        Load load = LoadManager.createGson().fromJson(user.getAsJsonArray("loads").get(0), Load.class);
        // Asks for three stops (shipper, first stop, consignee) with the "F" unit, and expects one
        // event carrying three readings.
        new WeatherManager(app).execute(Arrays.asList(load.getShipper(), load.getStops().get(0), load.getConsignee()), "F");
        List<WeatherData> weather = app.await(WeatherDataReceivedEvent.class).getWeather();
        assertEquals(3, weather.size());
        assertNotNull(weather.get(2).temperature);
        assertNotNull(weather.get(2).updatedAt);
    }

    @Test
    public void placesNearAStopAreThoseWithinTheRadius() throws Exception {
        // A latitude, a longitude and a radius of 50000; the places must come back in the listed
        // order, with icon URLs resolved against the server.
        new PoiManager(app).execute(41.8855, -87.6580, 50000f);
        List<Poi> pois = app.await(PoiListReceivedEvent.class).getPoiList();
        List<String> names = new ArrayList<>();
        for (Poi p : pois) names.add(p.getName());
        assertEquals(Arrays.asList("Pilot Travel Center", "Calumet Weigh Station", "Truck Parking Gary"), names);
        assertEquals(app.mServer.getUrl() + "/media/poi/fuel.png", pois.get(0).getIcon_url());
        assertEquals(-87.6659, pois.get(0).getLng(), 1e-6);
    }
}
