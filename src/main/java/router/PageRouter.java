package router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravorio.fsds.account.MyTicketActivity;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;

/**
 * Opens an app page by its route name:
 * <ul>
 * <li>"vipMember2": the VIP purchase page (PayMoreCountsActivity)</li>
 * <li>"myTicket": the user's coupons (MyTicketActivity)</li>
 * </ul>
 * The route name goes to the page as its "from" extra. Usage:
 * {@code PageRouter.with(context).setFlag(false).open("vipMember2")}.
 */
public class PageRouter {
    private static final String TAG = "PageRouter";

    public static final String VIP_MEMBER = "vipMember2";
    public static final String MY_TICKET = "myTicket";

    private final Context context;
    /** Start the page in a new task; by default only when the context is not an activity. */
    private boolean newTask;

    private PageRouter(Context context) {
        this.context = context;
        this.newTask = !(context instanceof Activity);
    }

    public static PageRouter with(Context context) {
        return new PageRouter(context);
    }

    /**
     * Whether the page starts in a new task. A context that is not an activity always needs one,
     * so false is ignored for it.
     */
    public PageRouter setFlag(boolean newTask) {
        this.newTask = newTask || !(context instanceof Activity);
        return this;
    }

    /** The page class of a route, or null for an unknown route. */
    public static Class<?> getPage(String route) {
        if (VIP_MEMBER.equals(route)) {
            return PayMoreCountsActivity.class;
        }
        if (MY_TICKET.equals(route)) {
            return MyTicketActivity.class;
        }
        return null;
    }

    /** Opens the page of route; returns false for an unknown route or when the start fails. */
    public boolean open(String route) {
        Class<?> page = getPage(route);
        if (page == null || context == null) {
            Log.e(TAG, "open: unknown route " + route);
            return false;
        }
        Intent intent = new Intent(context, page);
        intent.putExtra("from", route);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "open: " + route + ", " + e.getMessage());
            return false;
        }
    }
}
