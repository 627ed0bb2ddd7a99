/*
 * Checks the rules of the stub backend over real HTTP. Each test starts its own StubServer before
 * it runs and stops it afterwards. call posts form-encoded pairs to /cl_api/<name> on the server's
 * port and parses the reply as a JSON object, whose status, status_id and parameter fields the
 * tests compare. login returns four strings that can be placed inside call's pairs to make a
 * member-only request, and detail and seatsOf601 build on it. str and ids pull values out of
 * replies, and decodeQr reads the text inside the QR image an order links to.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the replacement backend, checked over plain HTTP against a freshly seeded server. */
public class StubServerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // call reads the listening port back from server.port(), so every request reaches this
        // test's own instance.
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginByPhoneOrEmailRefusesWrongPasswordAndStoppedMembers() throws Exception {
        JsonObject byPhone = call("api_login", "sPhone", "13800138000", "sPassword", "parent123", "loginType", "app");
        assertEquals("success", str(byPhone, "status"));
        assertEquals("1", str(byPhone.getAsJsonObject("parameter"), "iMID"));
        assertTrue(str(byPhone.getAsJsonObject("parameter"), "sToken").length() > 10);
        // The upper-case address still matches member 1, so email lookup ignores case.
        JsonObject byEmail = call("api_login", "sEmail", "PARENT@example.com", "sPassword", "parent123", "loginType", "app");
        assertEquals("1", str(byEmail.getAsJsonObject("parameter"), "iMID"));
        assertEquals("not-match", str(call("api_login", "sPhone", "13800138000", "sPassword", "wrong!!"), "status_id"));
        // An unknown account gives the same not-match as a wrong password.
        assertEquals("not-match", str(call("api_login", "sEmail", "nobody@example.com", "sPassword", "parent123"), "status_id"));
        assertEquals("stopped", str(call("api_login", "sPhone", "13700137000", "sPassword", "stopped123"), "status_id"));
        // A new login replaces the token; member-only calls check iMID + sToken.
        String old = str(byPhone.getAsJsonObject("parameter"), "sToken");
        // The login at 140 replaced the token returned at 136.
        assertEquals("invalid_token", str(call("api_load_member_order_list", "iMID", "1", "sToken", old), "status_id"));
        // Sending no iMID or sToken at all is also reported as invalid_token.
        assertEquals("invalid_token", str(call("api_load_talk_list"), "status_id"));
        String[] auth = login("parent@example.com", "parent123");
        // The four auth strings form two key/value pairs: "iMID" with the id, then "sToken" with
        // the token.
        assertEquals("success", str(call("api_load_member_order_list", auth[0], auth[1], auth[2], auth[3]), "status"));
        JsonObject other = call("api_create_other_system_user", "type", "3", "userid", "wx-uid-1", "access_token", "t");
        // The same type and userid map to the same member even when the access_token differs.
        JsonObject again = call("api_create_other_system_user", "type", "3", "userid", "wx-uid-1", "access_token", "t2");
        assertEquals(str(other.getAsJsonObject("parameter"), "iMID"), str(again.getAsJsonObject("parameter"), "iMID"));
    }

    @Test
    public void identifyCodesGateRegistrationAndPhoneChange() throws Exception {
        assertEquals("success", str(call("api_send_identify_code", "phone_number", "13600000001"), "status"));
        // lastCode reads the server's own record of the last code sent to a number. A number that
        // never had a code sent gives null.
        String code = server.lastCode("13600000001");
        assertNotNull(code);
        assertNull(server.lastCode("13600000002"));
        // Any six-digit value other than the real code will do; 111111 is used only when the real
        // code is 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertTrue(str(call("api_validate_identify_code", "phone_number", "13600000001", "code", wrong), "status").contains("error"));
        // The code was sent but not validated yet, so registration is refused.
        assertEquals("code_not_validated", str(call("api_register_member", "sPhone", "13600000001", "sPassword", "secret1"), "status_id"));
        assertEquals("success", str(call("api_validate_identify_code", "phone_number", "13600000001", "code", code), "status"));
        JsonObject reg = call("api_register_member", "sPhone", "13600000001", "sPassword", "secret1");
        assertEquals("success", str(reg, "status"));
        assertEquals("same_phone", str(call("api_register_member", "sPhone", "13600000001", "sPassword", "secret1"), "status_id"));
        String[] auth = login("13600000001", "secret1");
        // Phone change: taken number -> same_phone; a new number needs a validated code.
        JsonObject taken = call("api_update_member_profile", auth[0], auth[1], auth[2], auth[3], "sPhone", "13800138000");
        assertEquals("same_phone", str(taken, "status_id"));
        // On a phone clash, parameter is a JSON array rather than an object.
        assertTrue(taken.get("parameter").isJsonArray());
        assertEquals("code_not_validated", str(call("api_update_member_profile", auth[0], auth[1], auth[2], auth[3],
                "sPhone", "13600000009"), "status_id"));
        call("api_send_identify_code", "phone_number", "13600000009");
        call("api_validate_identify_code", "phone_number", "13600000009", "code", server.lastCode("13600000009"));
        assertEquals("success", str(call("api_update_member_profile", auth[0], auth[1], auth[2], auth[3], "sPhone", "13600000009"), "status"));
        assertEquals("success", str(call("api_update_member_profile", auth[0], auth[1], auth[2], auth[3], "sFirstName", "Ann"), "status"));
        // Logging in with the new number and the unchanged password shows that both the phone
        // change and the name change were stored.
        JsonObject relogin = call("api_login", "sPhone", "13600000009", "sPassword", "secret1");
        assertEquals("Ann", str(relogin.getAsJsonObject("parameter"), "sFirstName"));
    }

    @Test
    public void favouritesArePerMember() throws Exception {
        String[] parent = login("13800138000", "parent123"), studio = login("13900139001", "studio123");
        // The course detail reports favourite as "yes" or "no", while the favourite list at 196
        // gives "1".
        assertEquals("no", str(detail(parent, "1"), "favourite"));
        assertEquals("success", str(call("api_add_favourite", parent[0], parent[1], parent[2], parent[3], "iOID", "1", "iType", "1"), "status"));
        assertEquals("success", str(call("api_add_favourite", parent[0], parent[1], parent[2], parent[3], "iOID", "3", "iType", "2"), "status"));
        // iOID 99 is not a seeded item, so adding it fails.
        assertEquals("fail", str(call("api_add_favourite", parent[0], parent[1], parent[2], parent[3], "iOID", "99", "iType", "1"), "status"));
        assertEquals("yes", str(detail(parent, "1"), "favourite"));
        assertEquals("no", str(detail(studio, "1"), "favourite"));
        JsonArray courses = call("api_load_member_favourite_list", parent[0], parent[1], parent[2], parent[3], "iType", "1",
                "iPage", "1", "iMaxRow", "20").getAsJsonArray("parameter");
        assertEquals(1, courses.size());
        assertEquals("1", str(courses.get(0).getAsJsonObject(), "favourite"));
        // iType 2 lists events, which carry iEID instead of iCID, and no paging pairs are sent.
        JsonArray events = call("api_load_member_favourite_list", parent[0], parent[1], parent[2], parent[3], "iType", "2")
                .getAsJsonArray("parameter");
        assertEquals("3", str(events.get(0).getAsJsonObject(), "iEID"));
        assertEquals(0, call("api_load_member_favourite_list", studio[0], studio[1], studio[2], studio[3], "iType", "1")
                .getAsJsonArray("parameter").size());
        assertEquals("success", str(call("api_remove_favourite", parent[0], parent[1], parent[2], parent[3], "iOID", "1", "iType", "1"), "status"));
        // Removing a favourite that is already gone reports fail.
        assertEquals("fail", str(call("api_remove_favourite", parent[0], parent[1], parent[2], parent[3], "iOID", "1", "iType", "1"), "status"));
        assertEquals("no", str(detail(parent, "1"), "favourite"));
    }

    @Test
    public void courseListFiltersAndPages() throws Exception {
        assertEquals(List.of("1", "2"), ids(call("api_load_course_list", "iCCFID", "1"), "iCID"));
        assertEquals(List.of("3"), ids(call("api_load_course_list", "iCCFID", "2", "iCCID", "21"), "iCID"));
        assertEquals(List.of("3", "4"), ids(call("api_load_course_list", "iDistrictID", "2003"), "iCID"));
        assertEquals(List.of("1", "2", "3"), ids(call("api_load_course_list", "iMinPrice", "101", "iMaxPrice", "200"), "iCID"));
        assertEquals(List.of("5"), ids(call("api_load_course_list", "iMinPrice", "301"), "iCID"));
        // A maximum of 0 is applied as a real bound, not treated as absent; if it were ignored, a
        // full page of courses would come back.
        assertEquals(List.of(), ids(call("api_load_course_list", "iMinPrice", "0", "iMaxPrice", "0"), "iCID"));
        assertEquals(List.of("1", "3"), ids(call("api_load_course_list", "iScore", "4"), "iCID"));
        JsonObject first = call("api_load_course_list", "iPage", "1", "iMaxRow", "4");
        // parameter_total counts all 27 matches, not only the 4 on this page.
        assertEquals(27, first.get("parameter_total").getAsInt());
        assertEquals(List.of("1", "2", "3", "4"), ids(first, "iCID"));
        assertEquals(List.of("5", "6", "7", "8"), ids(call("api_load_course_list", "iPage", "2", "iMaxRow", "4"), "iCID"));
        assertEquals(List.of("9", "10", "11", "12"), ids(call("api_load_course_list", "iPage", "3", "iMaxRow", "4"), "iCID"));
        // Page 8 of 4 would start at item 29, past the 27 courses, so it is empty; page 7 holds
        // items 25 to 27.
        assertTrue(call("api_load_course_list", "iPage", "8", "iMaxRow", "4").getAsJsonArray("parameter").isEmpty());
        // Empty iMaxRow counts as absent: the default page size applies.
        assertEquals(20, ids(call("api_load_course_list", "iPage", "1", "iMaxRow", ""), "iCID").size());
        // The reviews of course 1 come back as 3 before 1.
        assertEquals(List.of("3", "1"), ids(call("api_load_review_list", "iCID", "1"), "iRID"));
        // With one review per page, page 2 holds the second entry, review 1.
        assertEquals(List.of("1"), ids(call("api_load_review_list", "iCID", "1", "iPage", "2", "iMaxRow", "1"), "iRID"));
        assertEquals(List.of("1", "2", "5"), ids(call("api_load_member_course_list", "iMemberId", "2"), "iCID"));
        // Member 2 has three courses, so page 2 of size 2 holds only the third, course 5.
        assertEquals(List.of("5"), ids(call("api_load_member_course_list", "iMemberId", "2", "iPage", "2", "iMaxRow", "2"), "iCID"));
        assertEquals(List.of("1", "2"), ids(call("api_load_member_course_list", "iMemberId", "2", "iType", "1"), "iCID"));
    }

    @Test
    public void stationsAreSortedByDistance() throws Exception {
        // The same two stations swap order as the point moves, so the order follows distance from
        // sLat/sLng and not id.
        assertEquals(List.of("2", "3"), ids(call("api_load_ditu_workshop_list", "sLat", "22.52", "sLng", "113.94"), "iMID"));
        assertEquals(List.of("3", "2"), ids(call("api_load_ditu_workshop_list", "sLat", "22.5555518", "sLng", "113.7736826"), "iMID"));
        // A point far from both stations gets none, so stations out of range are left out.
        assertTrue(call("api_load_ditu_workshop_list", "sLat", "39.9", "sLng", "116.4").getAsJsonArray("parameter").isEmpty());
    }

    @Test
    public void ordersTakeSeatsAndCarryAQrImage() throws Exception {
        String[] auth = login("13800138000", "parent123");
        assertEquals("2", seatsOf601(auth));
        // Asking for 3 seats when 2 remain fails, and parameter, which otherwise carries the new
        // order id, is 0.
        JsonObject tooMany = call("api_add_order", auth[0], auth[1], auth[2], auth[3], "sClassId", "601", "sQuantity", "3", "iCourseId", "6");
        assertEquals("no_seat", str(tooMany, "status_id"));
        assertEquals(0, tooMany.get("parameter").getAsInt());
        // Class 101 sent with iCourseId 6 is refused before seats are checked.
        assertEquals("bad_request", str(call("api_add_order", auth[0], auth[1], auth[2], auth[3], "sClassId", "101",
                "sQuantity", "1", "iCourseId", "6"), "status_id"));
        JsonObject ok = call("api_add_order", auth[0], auth[1], auth[2], auth[3], "sClassId", "601", "sQuantity", "2", "iCourseId", "6");
        assertEquals("success", str(ok, "status"));
        int id = ok.get("parameter").getAsInt();
        // The order of 2 took both remaining seats, so a further order of 1 fails at 251.
        assertEquals("0", seatsOf601(auth));
        assertEquals("no_seat", str(call("api_add_order", auth[0], auth[1], auth[2], auth[3], "sClassId", "601", "sQuantity", "1",
                "iCourseId", "6"), "status_id"));
        JsonArray tickets = call("api_load_member_order_list", auth[0], auth[1], auth[2], auth[3], "iPage", "1", "iMaxRow", "20")
                .getAsJsonArray("parameter");
        // The member already had one order; the new one is listed first.
        assertEquals(2, tickets.size());
        assertEquals(String.valueOf(id), str(tickets.get(0).getAsJsonObject(), "iOID"));
        JsonObject detail = call("api_load_order_detail", auth[0], auth[1], auth[2], auth[3], "iOID", String.valueOf(id))
                .getAsJsonObject("parameter");
        assertEquals("0", str(detail, "iPayStatus"));
        // The expected amount is for a quantity of 2.
        assertEquals("160.00", str(detail, "dAmount"));
        // qr_code is an image URL; its decoded text starts with the order id and member 1.
        assertTrue(decodeQr(str(detail, "qr_code")).startsWith("ORDER:" + id + ";MEMBER:1;"));
        String[] studio = login("13900139001", "studio123");
        // Another member cannot read this order.
        assertEquals("fail", str(call("api_load_order_detail", studio[0], studio[1], studio[2], studio[3], "iOID", String.valueOf(id)), "status"));
        assertTrue(str(call("api_order_alipay_parameter", "order_id", String.valueOf(id)), "parameter").contains("total_fee=\"160.00\""));
        // Order 1, not the one just made, gets no Alipay parameters.
        assertEquals("fail", str(call("api_order_alipay_parameter", "order_id", "1"), "status"));
        assertTrue(call("api_order_weixin_parameter", "order_id", String.valueOf(id)).getAsJsonObject("parameter").get("timestamp").getAsInt() > 0);
    }

    // ---------------------------------------------------------------- helpers

    private String seatsOf601(String[] auth) throws Exception {
        // Course 6's detail lists its classes under ClassSchedule; the loop returns the iSeat of
        // class 601 as text, or null if that class is absent.
        for (JsonElement e : detail(auth, "6").getAsJsonArray("ClassSchedule")) {
            if ("601".equals(str(e.getAsJsonObject(), "iCLID"))) return str(e.getAsJsonObject(), "iSeat");
        }
        return null;
    }

    private JsonObject detail(String[] auth, String cid) throws Exception {
        return call("api_load_course_detail", auth[0], auth[1], auth[2], auth[3], "iCID", cid).getAsJsonObject("parameter");
    }

    /** Logs in and returns {"iMID", id, "sToken", token} for appending to a call. */
    private String[] login(String phoneOrEmail, String password) throws Exception {
        // Any value containing "@" is sent as sEmail, anything else as sPhone.
        JsonObject u = call("api_login", phoneOrEmail.contains("@") ? "sEmail" : "sPhone", phoneOrEmail, "sPassword", password)
                .getAsJsonObject("parameter");
        return new String[]{"iMID", str(u, "iMID"), "sToken", str(u, "sToken")};
    }

    /**
     * kv alternates key and value; an odd count throws on kv[i + 1]. Only values are URL-encoded,
     * so keys must already be form-safe.
     */
    private JsonObject call(String api, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/cl_api/" + api).openConnection();
        // Enabling output and writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The whole body must be one JSON object; a top-level array or other value throws
            // here.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String str(JsonObject o, String k) {
        // A missing key and a JSON null both give null. A number comes back as its text, so an
        // iMID of 1 compares equal to "1" whether the server sends a string or a number.
        return o.get(k) == null || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    private static List<String> ids(JsonObject answer, String key) {
        List<String> out = new ArrayList<>();
        // Every element of parameter must be an object; the value is null where an element lacks
        // the key.
        for (JsonElement e : answer.getAsJsonArray("parameter")) out.add(str(e.getAsJsonObject(), key));
        return out;
    }

    private static String decodeQr(String url) throws Exception {
        // Fetches the image over HTTP from the URL the server returned.
        BufferedImage img = ImageIO.read(new URL(url));
        // getRGB gives packed ARGB pixels row by row, with the image width as the row stride.
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        // HybridBinarizer turns the luminance into black and white for QRCodeReader; no readable
        // code makes decode throw, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
    }
}
