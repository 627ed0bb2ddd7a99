/*
 * Tests the payment result page for a failed and a paid answer, then follows "browse order" into
 * HomeActivity. Home is built first and kept in a field. The started intent is then delivered to
 * it with newIntent, and the test checks that the me tab shows its ticket list. The @After tears
 * home down along with the activities AppRunner started.
 */
package co.calribex.webapp.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.payment.view.PaymentResultActivity;
import co.calribex.webapp.module.personal.view.MyselfFragment;
import co.calribex.webapp.module.ticket.TicketFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment result page and "browse order" into the me tab's tickets. */
@RunWith(RobolectricTestRunner.class)
public class PaymentResultActivityTest {

    /**
     * Kept so the running home activity can receive the browse-order intent and be destroyed after
     * the test.
     */
    private ActivityController<HomeActivity> home;

    @After
    public void closeHome() {
        if (home != null) {
            // Moves home through pause, stop and destroy so it does not outlive the test.
            home.pause().stop().destroy();
        }
        AppRunner.closeStarted();
    }

    /**
     * The price is passed as the string "120.0"; the paid page shows it after "¥" unchanged.
     */
    private static Activity result(boolean paid) {
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), PaymentResultActivity.class)
                .putExtra("payResult", paid).putExtra("totalPrice", "120.0"));
    }

    @Test
    public void resultPagesShowPriceOrFailureAndBrowseOpensTickets() throws Exception {
        AppRunner.server();
        AppRunner.login();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppRunner.settle(1000);

        Activity failed = result(false);
        assertEquals("支付失败", ((TextView) failed.findViewById(R.id.tv_pay_result)).getText().toString());
        // A failed payment hides the total price.
        assertFalse(failed.findViewById(R.id.tv_total_price).isShown());

        Activity paid = result(true);
        AppRunner.settle(500);
        assertEquals("¥120.0", ((TextView) paid.findViewById(R.id.tv_total_price)).getText().toString());
        assertTrue(paid.findViewById(R.id.btn_browse_order).isShown());
        paid.findViewById(R.id.btn_browse_order).performClick();
        // The shadow records the started intent without launching anything, so the test delivers
        // it to home by hand.
        Intent intent = shadowOf(paid).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("checkOrder", intent.getStringExtra("checkOrder"));

        // HomeActivity is singleTask: the running one gets the intent.
        home.newIntent(intent);
        // Waits for the me tab and its ticket list to load.
        AppRunner.settle(2000);
        MyselfFragment me = (MyselfFragment) home.get().getSupportFragmentManager()
                .findFragmentByTag(MyselfFragment.class.getName());
        assertFalse(me.isHidden());
        assertTrue(((RadioButton) me.getView().findViewById(R.id.rb_ticket)).isChecked());
        Fragment tickets = me.getChildFragmentManager().findFragmentByTag(TicketFragment.class.getName());
        assertFalse(tickets.isHidden());
        View list = tickets.getView();
        // The ticket list must contain a course title from the server's data.
        assertTrue(AppRunner.texts(list).toString(), AppRunner.texts(list).contains("儿童水彩画启蒙"));
    }
}
