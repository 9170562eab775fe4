package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

/**
 * Stand-in for the taxi dispatch server that the app reaches at DeviceDB.getServer(): its socket.io
 * actions and, on the same port (the app takes its REST base from the same setting), its /api paths
 * and the images under imagesUrl. The passenger, bookings, cards, receipts, inbox and promos live in
 * memory; fleet, vehicle types, drivers, promos and airlines are seeded from
 * dispatch.json beside this file. A run starts it with {@link #start()} and can push server events to
 * the app with {@link #push(String, String)}.
 */
public class DispatchServer {

    private static final ObjectMapper M = new ObjectMapper();

    private interface Action {
        Object reply(SocketIOClient client, ObjectNode p) throws Exception;
    }

    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, JsonNode> lastRequests = new ConcurrentHashMap<>();
    private final Set<String> acked = ConcurrentHashMap.newKeySet();
    private final Map<String, ObjectNode> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, ObjectNode> bookings = new LinkedHashMap<>();
    private final List<ObjectNode> past = new ArrayList<>();
    private final List<ObjectNode> receipts = new ArrayList<>();
    private final List<ObjectNode> cards = new ArrayList<>();
    private final List<ObjectNode> inbox = new ArrayList<>();
    private final List<JsonNode> promos = new ArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final ObjectNode seed;
    private final String fleetId;
    private final SocketIOServer io;
    private final String url;
    private ObjectNode user;
    private String lastCode;
    private int nextId = 1000;

    /** Starts the server on a free localhost port, seeded from dispatch.json. */
    public static DispatchServer start() throws Exception {
        DispatchServer server = new DispatchServer((ObjectNode) M.readTree(DispatchServer.class.getResource("dispatch.json")), freePort());
        server.io.start();
        return server;
    }

    private DispatchServer(ObjectNode seed, int port) throws Exception {
        this.seed = seed;
        fleetId = seed.path("fleetId").asText();
        url = "http://127.0.0.1:" + port;
        Iterator<Map.Entry<String, JsonNode>> it = seed.path("images").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            images.put(e.getKey(), png(e.getValue().asText()));
        }
        for (JsonNode promo : seed.path("promos")) {
            if (promo.path("listed").asBoolean()) promos.add(promo);
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // Clients ping at this pace: a poll held open while a client moves to websocket is answered
        // within a second, so what it sends meanwhile is not held up for the default 25 s.
        config.setPingInterval(1000);
        config.setMaxFramePayloadLength(8 << 20);
        config.setMaxHttpContentLength(8 << 20);
        io = new SocketIOServer(config);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(PACKET_HANDLER, "rest", new Rest());
            }
        });
        addActions();
        for (String name : actions.keySet()) {
            io.addEventListener(name, JsonNode.class, (client, data, ack) -> {
                ObjectNode p = data instanceof ObjectNode ? (ObjectNode) data : M.createObjectNode();
                if (data != null) lastRequests.put(name, data);
                if (name.equals("ack")) acked.add(data != null && data.isTextual() ? data.asText() : p.path("id").asText());
                Object reply;
                synchronized (this) {
                    reply = actions.get(name).reply(client, p);
                }
                // The app logs args[0] of every ack as a JSONObject.
                if (ack.isAckRequested()) ack.sendAckData(M.createObjectNode());
                if (reply != null) client.sendEvent(name, reply);
            });
        }
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        io.stop();
    }

    /** The last verification code sent by "register", or null. */
    public synchronized String getLastCode() {
        return lastCode;
    }

    /** The last payload the app sent with this action, or null. */
    public JsonNode lastRequest(String action) {
        return lastRequests.get(action);
    }

    /** Whether the app has answered "ack" to this push id. */
    public boolean isAcked(String id) {
        return acked.contains(id);
    }

    /** The bookings that are still open, by bookId. */
    public synchronized Map<String, ObjectNode> getBookings() {
        return new LinkedHashMap<>(bookings);
    }

    /**
     * Pushes a server event to every connected app, in the shape QUPService reads, built from the
     * stored booking (json's "bookId", else the latest one) and the seeded driver, and updates the
     * stored state as the event says. json's own fields are merged over the built payload. Returns
     * the payload's id (the app acks it), or null.
     */
    public synchronized String push(String event, String json) throws Exception {
        JsonNode given = json == null || json.isEmpty() ? M.createObjectNode() : M.readTree(json);
        Object payload = given;
        if (given.isObject()) {
            ObjectNode p = build(event, (ObjectNode) given);
            merge(p, given);
            // "pickup" carries the bare bookId.
            payload = event.equals("pickup") ? p.path("bookId").asText() : p;
        }
        io.getBroadcastOperations().sendEvent(event, payload);
        return payload instanceof ObjectNode ? ((ObjectNode) payload).path("id").asText(null) : null;
    }

    private ObjectNode build(String event, ObjectNode given) {
        ObjectNode p = M.createObjectNode();
        ObjectNode b = bookings.get(given.path("bookId").asText(lastBookId()));
        if (b == null && given.has("info")) b = bookings.get(given.path("info").path("bookId").asText());
        String bookId = b != null ? b.path("bookId").asText() : given.path("bookId").asText();
        JsonNode driver = seed.path("drivers").path(0);
        String id = event + "-" + (nextId++);
        switch (event) {
            case "accept":
            case "confirmed":
                ObjectNode drv = driverInfo(driver);
                String status = event.equals("accept") ? "booked" : "confirmed";
                if (b != null) b.put("status", status).set("drvInfo", drv);
                ObjectNode info = p.put("id", id).putObject("info").put("bookId", bookId).put("status", status);
                info.set("drvInfo", drv);
                info.put("token", b != null ? b.path("token").asText() : "").put("currencyISO", currency("iso"))
                        .put("currencySymbol", currency("symbol"));
                if (event.equals("confirmed")) p.put("paxAppAlert", 0.5);
                break;
            case "arrive":
            case "startedTrip":
            case "noDriver":
            case "stoppedDispatch":
                if (b != null && event.equals("arrive")) b.put("status", "arrived");
                if (b != null && event.equals("startedTrip")) b.put("status", "booked");
                if (b != null && event.equals("noDriver")) close(b, "noDriver");
                p.put("id", id).put("bookId", bookId);
                break;
            case "pickup":
                if (b != null) b.put("status", "engaged");
                p.put("bookId", bookId);
                break;
            case "updateBDestination":
            case "updateDestinationMD":
                if (b != null && given.has("destination")) b.with("request").set("destination", given.get("destination"));
                p.put("bookId", bookId);
                break;
            case "drop":
                if (b != null) b.put("status", "droppedOff");
                p.put("bookId", bookId).set("destination", b != null ? b.path("request").path("destination") : null);
                break;
            case "complete":
                ObjectNode receipt = receipt(b, driver).put("bookId", bookId);
                receipts.add(0, receipt);
                if (b != null) close(b, "completed");
                p.put("id", id).putObject("info").set("ticket", receipt);
                break;
            case "cancel":
            case "noShow":
                boolean charge = b != null && b.has("drvInfo") && event.equals("noShow");
                ObjectNode ticket = receipt(b, driver).put("total", charge ? fee() : 0);
                if (b != null) close(b, "canceled");
                ObjectNode target = event.equals("cancel") ? p.put("id", id).putObject("info") : p.put("id", id);
                target.put("bookId", bookId).put("canceller", "CC").put("ticketDetail", ticket.toString())
                        .put("charge", charge).put("techFee", 0);
                break;
            case "incident":
                if (b != null) close(b, "incident");
                p.put("id", id).putObject("info").put("bookId", bookId);
                break;
            case "editBooking":
            case "updateBooking":
                ObjectNode dt = p.put("id", id).putObject("info").put("bookId", bookId).putObject("dt");
                if (b != null) {
                    merge(b, given.path("info").path("dt"));
                    dt.set("request", b.path("request"));
                    dt.set("time", b.path("time"));
                }
                break;
            case "nb":
                ObjectNode nb = newBooking(given.path("info").isObject() ? (ObjectNode) given.path("info") : M.createObjectNode());
                p.put("id", id).set("info", nb);
                given.remove("info");
                break;
            case "chat":
                p.put("bookId", bookId).put("id", "chat-" + bookId + "-" + System.currentTimeMillis());
                break;
            case "newInbox":
                p.put("id", id).put("_id", "inbox-" + id).put("createdDate", new Date().toString()).put("read", false);
                merge(p, given);
                inbox.add(0, p.deepCopy());
                break;
            case "f3":
                // the pushed position becomes the driver's own, as tracking answers it
                ObjectNode moved = (ObjectNode) find(seed.path("drivers"), given.path("userId").asText(driver.path("userId").asText()));
                if (given.has("geo")) moved.set("geo", given.get("geo"));
                p.put("userId", moved.path("userId").asText()).set("geo", moved.path("geo"));
                break;
            case "doAnything":
                p.put("action", "kickOut");
                break;
            case "forceUpdate":
                p.put("minRevSupport", seed.path("currentRev").asText());
                break;
            case "getTokenMapProvider":
                p.put("code", 1).put("tokenMapProvider", seed.path("tokenMapProvider").asText());
                break;
            default:
                break;
        }
        return p;
    }

    private void addActions() {
        actions.put("register", (c, p) -> {
            ObjectNode r = M.createObjectNode();
            String country = p.path("phone").path("country").asText();
            String number = p.path("phone").path("number").asText().replaceAll("\\D", "");
            if (!number.matches("\\d{4,15}")) return r.put("returnCode", 5);
            String key = country + number;
            String code = p.path("verifyCode").asText(null);
            if (code == null) {
                lastCode = String.format("%04d", random.nextInt(10000));
                codes.put(key, lastCode);
                System.out.println("[dispatch] verification code for " + key + ": " + lastCode);
                return r.put("returnCode", 2);
            }
            if (!code.equals(codes.get(key)) && !(code.equals("1") && users.containsKey(key))) return r.put("returnCode", 3);
            codes.remove(key);
            user = users.get(key);
            if (user == null) {
                user = M.createObjectNode().put("userId", "u" + (nextId++)).put("firstName", "").put("lastName", "")
                        .put("email", "").put("avatar", "").put("tips", 0).put("editedProfile", false);
                user.putObject("phone").put("country", country).put("number", number)
                        .put("full", "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(country) + number);
                users.put(key, user);
            }
            user.put("deviceToken", p.path("deviceToken").asText()).put("fleetId", p.path("fleetId").asText(fleetId));
            r.put("returnCode", 1).put("currentRev", seed.path("currentRev").asText()).set("info", user);
            // the revision's inbox is the passenger's unread count
            r.set("rvsSetting", seed.path("rvsSetting").<ObjectNode>deepCopy().put("inbox", inbox.stream().filter(m -> !m.path("read").asBoolean()).count()));
            return r.put("imagesUrl", url + "/images/").put("trackUrl", url + "/track/")
                    .put("tokenMapProvider", seed.path("tokenMapProvider").asText());
        });
        actions.put("getUserInfo", (c, p) -> user == null ? M.createObjectNode() : user.deepCopy().set("fleetInfo", seed.path("fleetInfo")));
        actions.put("editProfile", (c, p) -> {
            for (String k : new String[]{"email", "firstName", "lastName"}) user.put(k, p.path(k).asText());
            user.put("tips", p.path("tips").asInt()).put("editedProfile", true);
            if (!p.path("avatar").asText().isEmpty()) {
                String path = "avatars/" + user.path("userId").asText() + "-" + (nextId++) + ".png";
                images.put(path, Base64.getMimeDecoder().decode(p.path("avatar").asText()));
                user.put("avatar", path);
            }
            ObjectNode r = M.createObjectNode().put("returnCode", 200);
            r.set("response", user);
            return r;
        });
        actions.put("editProfileAddressPax", (c, p) -> {
            String field = p.path("type").asInt() == 0 ? "homeAddress" : "frequentAddress";
            if (p.path("remove").asBoolean()) user.remove(field);
            else user.set(field, p.path("location"));
            return M.createObjectNode().put("code", "1");
        });
        actions.put("logout", (c, p) -> {
            user = null;
            return M.createObjectNode();
        });
        actions.put("getLB", (c, p) -> {
            ObjectNode r = M.createObjectNode();
            r.set("booking", page(open(false), 0, p.path("limit").asInt(20)));
            r.set("reservation", page(open(true), 0, p.path("limit").asInt(20)));
            return r;
        });
        actions.put("gListBooking", (c, p) -> page(open(p.path("upcoming").asBoolean()), p.path("offset").asInt(), p.path("limit").asInt(20)));
        actions.put("rq", (c, p) -> {
            ObjectNode b = newBooking(p);
            return b.deepCopy().put("code", true);
        });
        actions.put("re", (c, p) -> {
            ObjectNode r = M.createObjectNode().put("code", 1);
            ObjectNode result = r.putObject("result");
            result.set("vehicleType", seed.path("vehicleTypes"));
            ArrayNode drivers = result.putArray("drivers");
            for (JsonNode d : seed.path("drivers")) {
                drivers.addObject().put("userId", d.path("userId").asText()).put("vehicleType", d.path("vehicleType").asText())
                        .set("geo", d.path("geo"));
            }
            result.set("currency", seed.path("fleetInfo").path("currency"));
            result.set("additionalService", seed.path("fleetInfo").path("additionalService"));
            result.putObject("affiliationSetting").put("maximumBookAhead", seed.path("fleetInfo").path("maximumBookAhead").asInt());
            result.put("crossZone", false);
            return r;
        });
        actions.put("eta", (c, p) -> {
            JsonNode req = p.has("request") ? p.path("request") : p;
            JsonNode type = vehicleType(req.path("vehicleTypeRequest").asText(req.path("vehicleType").asText()));
            // The route distance in metres when the app sends one, else the straight line.
            double km = p.path("distance").asDouble() > 0 ? p.path("distance").asDouble() / 1000
                    : distance(req.path("pickup").path("geo"), req.path("destination").path("geo"));
            JsonNode rate = type.path("rate");
            double fare = rate.path("base").asDouble() + km * rate.path("perKm").asDouble();
            double minFare = rate.path("minFare").asDouble();
            JsonNode promo = promo(req.path("promo").asText(p.path("promotionCode").asText()));
            double promoAmount = promo == null ? 0 : "Percent".equalsIgnoreCase(promo.path("type").asText())
                    ? round(fare * promo.path("value").asDouble() / 100) : promo.path("value").asDouble();
            ObjectNode r = M.createObjectNode().put("returnCode", "200");
            r.putObject("response").put("basicFare", round(fare)).put("etaFare", round(Math.max(fare, minFare) - promoAmount))
                    .put("minFare", minFare).put("min", fare < minFare).put("normalFare", true).put("promoAmount", promoAmount)
                    .put("currencyISO", currency("iso")).put("route", "");
            return r;
        });
        actions.put("getPackageRate", (c, p) -> seed.path("packageRates"));
        actions.put("searchAirlines", (c, p) -> {
            String str = p.path("str").asText(p.path("name").asText()).toLowerCase();
            ArrayNode r = M.createArrayNode();
            for (JsonNode a : seed.path("airlines")) if (a.path("name").asText().toLowerCase().contains(str)) r.add(a);
            return r;
        });
        actions.put("airlineFlightSchedules", (c, p) -> {
            String number = p.path("flightNumber").asText(p.path("ident").asText());
            ObjectNode r = M.createObjectNode();
            ArrayNode flights = r.putArray("flights");
            for (JsonNode f : seed.path("flights")) if (f.path("ident").asText().equalsIgnoreCase(number)) flights.add(f);
            return r;
        });
        actions.put("listPromos", (c, p) -> {
            ObjectNode r = M.createObjectNode();
            r.putArray("list").addAll(promos);
            return r;
        });
        actions.put("checkPromotion", (c, p) -> checkPromo(p, true));
        actions.put("checkPromotionCode", (c, p) -> checkPromo(p, false));
        actions.put("getListCard", (c, p) -> {
            ObjectNode r = M.createObjectNode().put("code", "1").put("isCrossZone", false);
            r.putArray("data").addAll(cards);
            r.set("paymentClearanceHouses", seed.path("fleetInfo").path("paymentClearanceHouses"));
            r.set("stripe", seed.path("stripe"));
            return r;
        });
        actions.put("createCreditToken", (c, p) -> {
            String number = p.path("cardNumber").asText().replaceAll("\\D", "");
            ObjectNode check = verification(number, p.path("data3ds").asText());
            if (check != null) return check;
            ObjectNode card = M.createObjectNode().put("_id", "card" + (nextId++)).put("localToken", "tok" + (nextId++))
                    .put("crossToken", "").put("isDefaultCard", cards.isEmpty()).put("gateway", p.path("gateway").asText())
                    .put("cardType", number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Card");
            cards.add(card);
            return cardReply(card, p, number);
        });
        actions.put("updateCreditToken", (c, p) -> {
            for (ObjectNode card : cards) {
                if (card.path("localToken").asText().equals(p.path("localToken").asText())) {
                    return cardReply(card, p, p.path("cardNumber").asText().replaceAll("\\D", ""));
                }
            }
            return M.createObjectNode().put("returnCode", 404);
        });
        actions.put("deleteListCreditToken", (c, p) -> {
            for (JsonNode t : p.path("crossTokens")) cards.removeIf(card -> card.path("localToken").asText().equals(t.path("localToken").asText()));
            return M.createObjectNode().put("returnCode", 200);
        });
        actions.put("setCardDefault", (c, p) -> {
            for (ObjectNode card : cards) card.put("isDefaultCard", card.path("_id").asText().equals(p.path("cardId").asText()));
            return M.createObjectNode().put("returnCode", 200);
        });
        actions.put("isShowZipCode", (c, p) -> seed.path("showZipCode").asBoolean());
        actions.put("listTicketsByUserAndStatus", (c, p) -> {
            ObjectNode r = M.createObjectNode().put("returnCode", "200");
            r.set("response", page(receipts, p.path("start").asInt(), p.path("limit").asInt(20)));
            return r;
        });
        actions.put("sendMailApp", (c, p) -> M.createObjectNode().put("returnCode", find(receipts, "bookId", p.path("bookId").asText()) != null ? 200 : 404));
        actions.put("rating", (c, p) -> {
            ObjectNode receipt = find(receipts, "bookId", p.path("bookId").asText());
            if (receipt != null) receipt.put("rating", true);
            return M.createObjectNode().put("returnCode", receipt != null ? 200 : 404);
        });
        actions.put("getListForceRating", (c, p) -> {
            ObjectNode r = M.createObjectNode().put("code", 1);
            ArrayNode data = r.putArray("data");
            for (ObjectNode receipt : receipts) if (!receipt.path("rating").asBoolean()) data.add(receipt);
            JsonNode fleet = seed.path("fleetInfo");
            r.putObject("setting").put("tipActive", fleet.path("tipActive").asBoolean()).put("taxActive", false).put("techFeeActive", false);
            return r;
        });
        actions.put("getListInbox", (c, p) -> {
            ObjectNode r = M.createObjectNode().put("returnCode", "200");
            r.set("response", page(inbox, p.path("start").asInt(), p.path("size").asInt(20)));
            return r;
        });
        actions.put("deleteListInbox", (c, p) -> {
            for (JsonNode id : p.path("ids")) inbox.removeIf(m -> m.path("_id").asText().equals(id.asText()));
            return M.createObjectNode().put("returnCode", 200);
        });
        actions.put("readInbox", (c, p) -> {
            ObjectNode m = find(inbox, "_id", p.path("id").asText());
            if (m != null) m.put("read", true);
            return M.createObjectNode().put("returnCode", m != null ? 200 : 404);
        });
        actions.put("getCancelAmount", (c, p) -> {
            ObjectNode b = bookings.get(p.path("bookId").asText());
            boolean charge = b != null && b.has("drvInfo");
            return M.createObjectNode().put("currencyISO", currency("iso")).put("value", String.valueOf(charge ? fee() : 0)).put("charge", charge);
        });
        actions.put("cancel", (c, p) -> {
            ObjectNode b = bookings.get(p.path("bookId").asText());
            boolean charge = b != null && b.has("drvInfo");
            if (b != null) close(b, "canceled");
            c.sendEvent("cancelResult", M.createObjectNode().put("code", b != null ? 1 : 0).put("bookId", p.path("bookId").asText())
                    .put("charge", charge).put("total", String.valueOf(charge ? fee() : 0)).put("currencyISO", currency("iso")));
            return null;
        });
        actions.put("notMe", (c, p) -> {
            ObjectNode old = bookings.get(p.path("bookId").asText());
            if (old == null) return M.createObjectNode().put("code", 0);
            close(old, "canceled");
            ObjectNode copy = old.deepCopy();
            copy.remove("drvInfo");
            ObjectNode b = newBooking(copy);
            return M.createObjectNode().put("code", 1).put("bookId", old.path("bookId").asText()).put("bookInfo", b.toString());
        });
        actions.put("drvInfo", (c, p) -> {
            JsonNode d = find(seed.path("drivers"), p.path("userId").asText());
            return d == null ? M.createObjectNode() : driverInfo(d);
        });
        actions.put("getFleetInfo", (c, p) -> {
            JsonNode type = vehicleType(p.path("vehicleType").asText());
            ObjectNode r = M.createObjectNode().put("ft", type.path("ft").asDouble()).put("iconOnMap", type.path("icmap").asText())
                    .put("editDestination", seed.path("editDestination").asBoolean());
            r.set("maskedPhoneNumber", seed.path("maskedPhoneNumber"));
            return r;
        });
        actions.put("getTrackingDrv", (c, p) -> {
            JsonNode d = find(seed.path("drivers"), p.path("userId").asText());
            if (d == null) return M.createObjectNode().put("code", 0);
            ObjectNode r = M.createObjectNode().put("code", 1);
            r.putArray("cur").add(d.path("geo").path(1).asDouble()).add(d.path("geo").path(0).asDouble());
            return r;
        });
        actions.put("subscribe", (c, p) -> M.createObjectNode().put("code", 1));
        actions.put("unSubscribe", (c, p) -> M.createObjectNode().put("code", 1));
        actions.put("editNoteBooking", (c, p) -> {
            ObjectNode b = bookings.get(p.path("bookId").asText());
            if (b != null) b.with("request").put("note", p.path("note").asText());
            return M.createObjectNode().put("code", b != null ? "1" : "0");
        });
        actions.put("updateDestinationPsg", (c, p) -> {
            ObjectNode b = bookings.get(p.path("bookId").asText());
            if (b != null) {
                ObjectNode dest = p.deepCopy();
                dest.remove(java.util.Arrays.asList("bookId", "fleetId", "x-request-id"));
                b.with("request").set("destination", dest);
            }
            return M.createObjectNode().put("code", b != null ? "1" : "0");
        });
        actions.put("search3rdLocation", (c, p) -> {
            String str = p.path("str").asText().toLowerCase();
            ArrayNode r = M.createArrayNode();
            for (JsonNode place : seed.path("places")) {
                if (!str.isEmpty() && place.path("address").asText().toLowerCase().contains(str)) {
                    r.addObject().put("addressSearch", place.path("address").asText()).set("location", place);
                }
            }
            return r;
        });
        actions.put("getTokenMapProvider", (c, p) -> M.createObjectNode().put("code", 1).put("tokenMapProvider", seed.path("tokenMapProvider").asText()));
        actions.put("getBannerAds", (c, p) -> {
            ObjectNode r = M.createObjectNode().put("applyTo", "all");
            ArrayNode banners = r.putArray("banners");
            for (JsonNode banner : seed.path("banners")) {
                banners.addObject().put("image", url + "/images/" + banner.path("image").asText()).put("url", banner.path("url").asText());
            }
            return r;
        });
        actions.put("chat", (c, p) -> {
            c.sendEvent("ack", M.createObjectNode().put("id", p.path("id").asText()));
            return null;
        });
        actions.put("ack", (c, p) -> null);
        actions.put("updateDeviceToken", (c, p) -> {
            if (user != null) user.put("deviceToken", p.path("deviceToken").asText());
            return null;
        });
    }

    private ObjectNode newBooking(ObjectNode p) {
        ObjectNode b = p.deepCopy();
        b.remove("x-request-id");
        String time = b.path("request").path("pickUpTime").asText(b.path("time").path("pickUpTime").asText("Now"));
        boolean reservation = !time.isEmpty() && !time.equals("Now");
        b.put("bookId", b.path("bookId").asText(String.valueOf(nextId++))).put("status", b.path("status").asText(reservation ? "pre" : "pending"))
                .put("reservation", reservation).put("token", Long.toHexString(random.nextLong()))
                .put("fleetId", fleetId).put("currencyISO", currency("iso")).put("currencySymbol", currency("symbol"))
                .putObject("time").put("pickUpTime", time);
        bookings.put(b.path("bookId").asText(), b);
        return b;
    }

    private void close(ObjectNode b, String status) {
        bookings.remove(b.path("bookId").asText());
        past.add(0, b.put("status", status));
    }

    private String lastBookId() {
        String id = null;
        for (String k : bookings.keySet()) id = k;
        return id;
    }

    private List<ObjectNode> open(boolean reservation) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode b : bookings.values()) if (b.path("reservation").asBoolean() == reservation) list.add(b);
        return list;
    }

    private static ArrayNode page(List<? extends JsonNode> list, int start, int size) {
        ArrayNode r = M.createArrayNode();
        for (int i = Math.max(start, 0); i < list.size() && i < start + size; i++) r.add(list.get(i));
        return r;
    }

    private ObjectNode checkPromo(ObjectNode p, boolean add) {
        String code = p.path("promotionCode").asText(p.path("promo").asText());
        JsonNode promo = promo(code);
        ObjectNode r = M.createObjectNode();
        if (promo == null) return r.put("code", 2);
        if (promo.path("validTo").asText().compareTo(String.format("%tF", new Date())) < 0) return r.put("code", 3);
        if (add && promos.contains(promo)) return r.put("code", 9);
        if (add) promos.add(promo);
        r.put("code", 1).set("data", promo);
        return r;
    }

    private JsonNode promo(String code) {
        for (JsonNode promo : seed.path("promos")) if (promo.path("promotionCode").asText().equalsIgnoreCase(code)) return promo;
        return null;
    }

    /**
     * The issuer's check before a card is stored: MasterCard numbers go through a 3-D Secure page
     * whose return hands back the reference it was opened with; UnionPay numbers get an SMS code
     * (logged like the sign-in code). Null when the card passes.
     */
    private ObjectNode verification(String number, String data3ds) {
        String key = "card:" + number;
        String expected = codes.get(key);
        if (!number.startsWith("5") && !number.startsWith("62") || expected != null && expected.equals(data3ds)) return null;
        ObjectNode r = M.createObjectNode();
        if (expected != null && number.startsWith("62") && !data3ds.isEmpty()) return r.put("returnCode", 463);
        lastCode = String.format("%04d", random.nextInt(10000));
        codes.put(key, lastCode);
        if (number.startsWith("62")) {
            System.out.println("[dispatch] SMS code for card " + number + ": " + lastCode);
            return r.put("returnCode", 457);
        }
        r.put("returnCode", 200).putObject("response").put("3ds_url", getUrl() + "/3ds?ref=" + lastCode);
        return r;
    }

    private ObjectNode cardReply(ObjectNode card, ObjectNode p, String number) {
        card.put("cardHolder", p.path("cardHolder").asText()).put("expiredDate", p.path("expiredDate").asText())
                .put("postalCode", p.path("postalCode").asText());
        if (number.length() >= 4) card.put("cardMask", "XXXXXXXXXXXX" + number.substring(number.length() - 4));
        ObjectNode r = M.createObjectNode().put("returnCode", 200);
        r.set("response", card);
        return r;
    }

    private ObjectNode receipt(ObjectNode b, JsonNode driver) {
        ObjectNode r = M.createObjectNode();
        JsonNode req = b == null ? M.createObjectNode() : b.path("request");
        JsonNode rate = vehicleType(req.path("vehicleTypeRequest").asText()).path("rate");
        double km = distance(req.path("pickup").path("geo"), req.path("destination").path("geo"));
        double fare = round(Math.max(rate.path("base").asDouble() + km * rate.path("perKm").asDouble(), rate.path("minFare").asDouble()));
        double tip = round(fare * req.path("tip").asDouble() / 100);
        return r.put("bookId", b == null ? "" : b.path("bookId").asText()).put("bookFrom", b == null ? "" : b.path("bookFrom").asText())
                .put("pickup", req.path("pickup").path("address").asText()).put("destination", req.path("destination").path("address").asText())
                .put("driverName", driver.path("firstName").asText() + " " + driver.path("lastName").asText())
                .put("plateNumber", driver.path("plateNumber").asText())
                .put("paidBy", req.path("paymentType").asInt() == 2 ? "Personal card" : "Cash")
                .put("currencyISO", currency("iso")).put("currencyISOCharged", currency("iso")).put("completedTime", String.format("%tF %<tR", new Date()))
                .put("fare", fare).put("subTotal", fare).put("tip", tip).put("total", round(fare + tip)).put("totalCharged", round(fare + tip))
                .put("tipActive", seed.path("fleetInfo").path("tipActive").asBoolean()).put("rating", false);
    }

    private static ObjectNode driverInfo(JsonNode d) {
        ObjectNode r = M.createObjectNode();
        for (String k : new String[]{"userId", "firstName", "lastName", "avatar", "phone", "plateNumber", "liked", "vhcId",
                "vehicleAvatar", "vehicleMakeName", "vehicleModelName"}) {
            r.put(k, d.path(k).asText());
        }
        return r;
    }

    private JsonNode vehicleType(String name) {
        for (JsonNode t : seed.path("vehicleTypes")) if (t.path("ty").asText().equals(name)) return t;
        return seed.path("vehicleTypes").path(0);
    }

    private String currency(String key) {
        return seed.path("fleetInfo").path("currency").path(key).asText();
    }

    private double fee() {
        return seed.path("cancelFee").asDouble();
    }

    private static ObjectNode find(List<ObjectNode> list, String key, String value) {
        for (ObjectNode n : list) if (n.path(key).asText().equals(value)) return n;
        return null;
    }

    private static JsonNode find(JsonNode drivers, String userId) {
        for (JsonNode d : drivers) if (d.path("userId").asText().equals(userId)) return d;
        return null;
    }

    /** Great-circle distance in km between two [lng, lat] points; 0 when either is missing. */
    private static double distance(JsonNode a, JsonNode b) {
        if (a.size() < 2 || b.size() < 2) return 0;
        double lat1 = Math.toRadians(a.get(1).asDouble()), lat2 = Math.toRadians(b.get(1).asDouble());
        double dLng = Math.toRadians(b.get(0).asDouble() - a.get(0).asDouble());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Whether the point lies within 3 km of a seeded airport place. */
    private boolean nearAirport(JsonNode geo) {
        for (JsonNode place : seed.path("places")) {
            if (place.path("airport").asBoolean() && geo.size() == 2 && distance(geo, place.path("geo")) < 3) return true;
        }
        return false;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static void merge(ObjectNode into, JsonNode from) {
        Iterator<Map.Entry<String, JsonNode>> it = from.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getValue().isObject() && into.path(e.getKey()).isObject()) merge((ObjectNode) into.get(e.getKey()), e.getValue());
            else into.set(e.getKey(), e.getValue());
        }
    }

    /** A plain placeholder picture: a filled circle of the given colour. */
    private static byte[] png(String color) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The REST paths and images, on the socket.io port; everything else goes on to socket.io. */
    private class Rest extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (!(msg instanceof FullHttpRequest)) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest req = (FullHttpRequest) msg;
            QueryStringDecoder q = new QueryStringDecoder(req.uri());
            String path = q.path();
            if (!path.startsWith("/api/") && !path.startsWith("/images/")) {
                ctx.fireChannelRead(msg);
                return;
            }
            JsonNode body = req.content().readableBytes() > 0 ? M.readTree(req.content().toString(StandardCharsets.UTF_8)) : M.createObjectNode();
            req.release();
            byte[] out;
            String type = "application/json";
            ObjectNode r = M.createObjectNode();
            JsonNode fleet = seed.path("fleetInfo");
            switch (path) {
                case "/api/fleet/getInfo":
                    r.put("returnCode", fleetId.equalsIgnoreCase(body.path("fleetId").asText()) ? "200" : "404");
                    break;
                case "/api/v2/distance/geolocations":
                    boolean from = nearAirport(body.path("pickup").path("geo"));
                    boolean to = nearAirport(body.path("destination").path("geo"));
                    ObjectNode res = r.put("returnCode", 200).putObject("response").put("flatRate", false);
                    res.putArray("airport").add(from).add(to);
                    res.set("packageRates", seed.path("packageRates"));
                    res.set("currency", fleet.path("currency"));
                    res.putObject("flightInfo").put("fromAirport", from).put("toAirport", to);
                    res.set("additionalService", fleet.path("additionalService"));
                    break;
                case "/api/setting/socialmedia":
                    r.set("socialMedia", seed.path("socialMedia"));
                    break;
                case "/api/v2/trackURL":
                    r.put("returnCode", 200).put("response", url + "/track/");
                    break;
                default:
                    r = null;
            }
            if (r != null) {
                out = r.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                out = images.get(path.substring(path.indexOf('/', 1) + 1));
                type = "image/png";
            }
            ByteBuf content = out == null ? Unpooled.EMPTY_BUFFER : Unpooled.wrappedBuffer(out);
            DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    out == null ? HttpResponseStatus.NOT_FOUND : HttpResponseStatus.OK, content);
            response.headers().set("Content-Type", type).set("Content-Length", content.readableBytes());
            ctx.writeAndFlush(response);
        }
    }
}
