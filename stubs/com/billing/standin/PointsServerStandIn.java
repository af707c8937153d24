/*
 * Stand-in for the points server (point-api, reached by PointsApi over pinned TLS). It answers
 * unpaid: every account starts with 0 points and no purchases, and no payment ever adds points, so
 * a purchase that spends points is refused with "0212" (not enough points). It keeps the protocol
 * of PointsApi: uid/generate, points/get, purchases (GET with version, POST with purchase[...]).
 * Hand it to PointsApi through its ClientFactory (ClipApplication.getPtServSecureClientBuilder).
 */
package com.billing.standin;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class PointsServerStandIn extends InProcessHttpClient {
    private static class Account {
        long points;
        int version = 1;
        JSONArray purchases = new JSONArray();
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();

    @Override
    protected synchronized String answer(HttpRequest request) throws Exception {
        Uri uri = Uri.parse(request.getRequestLine().getUri());
        String path = uri.getPath();
        if (path.endsWith("/uid/generate")) {
            if (isEmpty(uri.getQueryParameter("addr"))) {
                return error("0202");
            }
            String uid = UUID.randomUUID().toString();
            accounts.put(uid, new Account());
            return ok().put("uid", uid).toString();
        }
        Account account = accounts.get(uri.getQueryParameter("uid"));
        if (account == null) {
            return error("0201");
        }
        if (path.endsWith("/points/get")) {
            return ok().put("point", account.points).toString();
        }
        if (!path.endsWith("/purchases")) {
            return error("0404");
        }
        if ("POST".equals(request.getRequestLine().getMethod())) {
            String sku = uri.getQueryParameter("purchase[sku]");
            long pt = Long.parseLong(uri.getQueryParameter("purchase[pt]"));
            String before = uri.getQueryParameter("purchase[ptb]");
            long change = before == null ? pt : pt - Long.parseLong(before);
            if (isEmpty(sku) || account.points + change < 0) {
                return error("0212");
            }
            long pd = uri.getQueryParameter("purchase[pd]") == null ? System.currentTimeMillis()
                    : Long.parseLong(uri.getQueryParameter("purchase[pd]"));
            int dd = uri.getQueryParameter("purchase[dd]") == null ? 0
                    : Integer.parseInt(uri.getQueryParameter("purchase[dd]"));
            String type = before != null ? "cum" : dd > 0 ? "sub" : "nc";
            if ("cum".equals(type)) {
                removeEntry(account, sku);
            }
            account.purchases.put(new JSONArray().put(0).put(type).put(sku).put(pt).put(pd).put(dd));
            account.points += change;
            account.version++;
        } else if (String.valueOf(account.version).equals(uri.getQueryParameter("version"))) {
            return ok().put("point", account.points).put("version", String.valueOf(account.version))
                    .put("purchases", "not_modified").toString();
        }
        return ok().put("point", account.points).put("version", String.valueOf(account.version))
                .put("purchases", new JSONArray(account.purchases.toString())).toString();
    }

    private static void removeEntry(Account account, String sku) throws Exception {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < account.purchases.length(); i++) {
            JSONArray entry = account.purchases.getJSONArray(i);
            if (!("cum".equals(entry.getString(1)) && sku.equals(entry.getString(2)))) {
                kept.put(entry);
            }
        }
        account.purchases = kept;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "ok");
    }

    private static String error(String code) throws Exception {
        return new JSONObject().put("status", "error").put("error_code", code).toString();
    }
}
