// Part of the stand-in for the app's server (see RideServer): the driver's profile, vehicle and
// services, documents, earnings from finished rides, and help topics and questions.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class Accounts {
    /** The documents that drivers upload: id, then the name in English, French and Dutch. */
    private static final String[][] DRIVER_DOCUMENTS = {{"1", "Driving licence", "Permis de conduire", "Rijbewijs"},
            {"2", "Identity card", "Carte d'identité", "Identiteitskaart"}};
    private static final String[][] CAR_DOCUMENTS = {{"3", "Vehicle registration", "Certificat d'immatriculation", "Inschrijvingsbewijs"},
            {"4", "Insurance", "Assurance", "Verzekering"}};
    private static final String[] HELP_TOPICS = {"How do I go online?", "How is the fare computed?", "When am I paid?",
            "I lost an item in a car", "My payment is missing", "A passenger was not at the pick-up", "I had an accident",
            "How do I change my vehicle?", "The app does not work", "A passenger damaged my car", "I want to report a passenger",
            "How do I close my account?"};

    private final RideServer server;
    /** The questions that drivers sent, newest last. */
    final JSONArray questions = new JSONArray();

    Accounts(RideServer server) {
        this.server = server;
        server.endpoints.put("update_profile.php", request -> server.forDriver(request.put("driver_id", request.optString("user_id")), driver -> {
            if (request.optString("password").length() > 0) {
                if (!request.optString("password_old").equals(driver.getString("password"))) {
                    return RideServer.status("2009", "The old password is wrong.");
                }
                driver.put("password", request.optString("password"));
            }
            for (String field : new String[]{"email", "first_name", "last_name", "mobile", "payment_bank", "payment_bank_branch",
                    "payment_bank_account_name", "payment_bank_account_number"}) {
                driver.put(field, request.optString(field));
            }
            if (request.optString("file").length() > 0) {
                driver.put("picture", server.savePicture("driver_" + driver.getString("id"), request.optString("file")));
            }
            JSONObject data = new JSONObject(driver.toString());
            data.remove("password");
            return RideServer.success().put("data", data);
        }));
        server.endpoints.put("update_driver_vehicle_details.php", request -> server.forDriver(request, driver -> {
            JSONObject vehicle = new JSONObject();
            for (String field : new String[]{"vehicle_license_number", "vehicle_registration_number", "vehicle_maker_model",
                    "vehicle_year", "vehicle_class_id"}) {
                driver.put(field, request.optString(field));
                vehicle.put(field, request.optString(field));
            }
            return RideServer.success().put("vehicle", vehicle);
        }));
        server.endpoints.put("get_vehicle_classes_services.php", request -> server.forDriver(request, driver -> {
            String assigned = "";
            for (int i = 0; i < server.vehicle_classes.length(); i++) {
                if (server.vehicle_classes.getJSONObject(i).getString("id").equals(request.optString("vehicle_class_id"))) {
                    assigned = server.vehicle_classes.getJSONObject(i).getString("vehicle_class_assigned");
                }
            }
            JSONArray services = new JSONArray();
            for (int i = 0; i < server.vehicle_classes.length(); i++) {
                if (("," + assigned + ",").contains("," + server.vehicle_classes.getJSONObject(i).getString("id") + ",")) {
                    services.put(server.vehicle_classes.getJSONObject(i));
                }
            }
            return RideServer.success().put("data", services).put("classes", driver.getString("vehicle_class_id"));
        }));
        server.endpoints.put("update_driver_vehicle_service.php", request -> server.forDriver(request, driver -> {
            if (request.optString("vehicle_class_id").isEmpty()) {
                return RideServer.status("2010", "Choose at least one service.");
            }
            driver.put("vehicle_class_id", request.optString("vehicle_class_id"));
            driver.put("vehicle_parent_class_id", request.optString("vehicle_parent_class_id"));
            return RideServer.success().put("vehicle", new JSONObject().put("vehicle_class_id", driver.getString("vehicle_class_id")));
        }));
        server.endpoints.put("get_driver_documents.php", request -> server.forDriver(request, driver ->
                RideServer.success().put("driver_docs", documents(driver, DRIVER_DOCUMENTS)).put("car_docs", documents(driver, CAR_DOCUMENTS))));
        server.endpoints.put("update_driver_docs.php", request -> server.forDriver(request, driver -> upload(driver, request)));
        server.endpoints.put("get_driver_earnings.php", request -> server.forDriver(request, driver -> earnings(driver, request)));
        server.endpoints.put("load_help.php", request -> {
            JSONArray topics = new JSONArray();
            for (int i = 0; i < HELP_TOPICS.length; i++) {
                topics.put(new JSONObject().put("id", String.valueOf(i + 1)).put("question", HELP_TOPICS[i])
                        .put("answer", "Tell us the details below.").put("question2", HELP_TOPICS[i]).put("answer2", "Donnez-nous les détails.")
                        .put("question3", HELP_TOPICS[i]).put("answer3", "Geef ons de details."));
            }
            return RideServer.success().put("data", topics);
        });
        server.endpoints.put("send_help_question.php", request -> server.forDriver(request.put("driver_id", request.optString("user_id")), driver -> {
            synchronized (server) {
                questions.put(new JSONObject().put("driver_id", driver.getString("id")).put("subject", request.optString("subject"))
                        .put("body", request.optString("body"))
                        .put("pictures", server.savePicture("help", request.optString("file")) + " " + server.savePicture("help", request.optString("file2"))
                                + " " + server.savePicture("help", request.optString("file3"))));
            }
            return RideServer.success();
        }));
    }

    private JSONArray documents(JSONObject driver, String[][] kinds) throws JSONException {
        JSONObject uploaded = driver.optJSONObject("documents") == null ? new JSONObject() : driver.getJSONObject("documents");
        JSONArray documents = new JSONArray();
        for (String[] kind : kinds) {
            JSONObject upload = uploaded.optJSONObject(kind[0]);
            String expiry = upload == null ? "" : upload.getString("expiry_date");
            documents.put(new JSONObject().put("id", kind[0]).put("document", kind[1]).put("document2", kind[2]).put("document3", kind[3])
                    .put("file", upload == null ? "" : upload.getString("file")).put("expiry_date", expiry)
                    .put("expired", expiry.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) < 0 ? "Yes" : "No"));
        }
        return documents;
    }

    /** Stores the picture of the document that the request names (in any language). */
    private JSONObject upload(JSONObject driver, JSONObject request) throws JSONException {
        for (String[][] kinds : new String[][][]{DRIVER_DOCUMENTS, CAR_DOCUMENTS}) {
            for (String[] kind : kinds) {
                if (java.util.Arrays.asList(kind).subList(1, 4).contains(request.optString("document"))) {
                    if (!driver.has("documents")) {
                        driver.put("documents", new JSONObject());
                    }
                    driver.getJSONObject("documents").put(kind[0], new JSONObject().put("expiry_date", request.optString("expiry_date"))
                            .put("file", server.savePicture("document_" + kind[0], request.optString("file"))));
                    JSONObject document = documents(driver, new String[][]{kind}).getJSONObject(0);
                    document.put("document", request.optString("document"));
                    return RideServer.success().put("data", new JSONArray().put(document));
                }
            }
        }
        return RideServer.status("2011", "No such document.");
    }

    /**
     * The driver's share of each finished ride, or the sums per day, week or month (with the
     * first ride's time), for all payments or only online or cash ones.
     */
    private JSONObject earnings(JSONObject driver, JSONObject request) throws JSONException {
        String view = request.optString("view");
        String payment_type = request.optString("payment_type", "ALL");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject booking : server.bookings.values()) {
            if (!booking.getString("driver_id").equals(driver.getString("id")) || !booking.getString("status").equals("COMPLETED")
                    || !(payment_type.equals("ALL") || payment_type.equals(booking.getString("payment_type")))) {
                continue;
            }
            String time = booking.getString("timestamp");
            String key;
            if (view.equals("daily")) {
                key = time.substring(0, 10);
            } else if (view.equals("weekly")) {
                key = weekOf(time);
            } else if (view.equals("monthly")) {
                key = time.substring(0, 7);
            } else {
                key = booking.getString("id");
            }
            JSONObject group = groups.get(key);
            double share = Rides.number(booking.getString("rate_rate_driver_commision_total"));
            if (group == null) {
                groups.put(key, new JSONObject().put("timestamp", time).put("rate_rate_driver_commision_total", Rides.money(share)));
            } else {
                group.put("rate_rate_driver_commision_total", Rides.money(Rides.number(group.getString("rate_rate_driver_commision_total")) + share));
            }
        }
        return RideServer.success().put("bookings", new JSONArray(groups.values()));
    }

    private static String weekOf(String time) {
        try {
            java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.US);
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time));
            return calendar.get(java.util.Calendar.YEAR) + "-" + calendar.get(java.util.Calendar.WEEK_OF_YEAR);
        } catch (java.text.ParseException e) {
            return time;
        }
    }
}
