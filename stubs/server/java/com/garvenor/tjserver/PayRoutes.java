// Part of the replacement for the app's backend server (stubs/server, see TjServer).
package com.garvenor.tjserver;

import static com.garvenor.tjserver.TjServer.reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Membership routes (replacement server): the order that PayActivity asks for before it hands over
 * to the payment service. Orders are kept in the state and stay unpaid: nothing here takes money or
 * makes a user VIP.
 */
public class PayRoutes implements TjServer.Routes {
    /** The orders made since the state was loaded. */
    public static class Orders {
        public final List<Map<String, String>> list = new ArrayList<>();
    }

    public void register(TjServer s) {
        s.route("WxOrder", r -> {
            State.User u = s.state.users.get(r.get("userID"));
            if (u == null) {
                return reply("0");
            }
            Orders orders = s.state.area(Orders.class);
            Map<String, String> order = new LinkedHashMap<>();
            order.put("orderID", String.valueOf(orders.list.size() + 1));
            order.put("prepayid", "wx" + u.id + "p" + order.get("orderID"));
            order.put("userID", u.id);
            order.put("paid", "0");
            orders.list.add(order);
            Map<String, Object> m = reply("1");
            m.put("orderID", order.get("orderID"));
            m.put("prepayid", order.get("prepayid"));
            return m;
        });
    }
}
