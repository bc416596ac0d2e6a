/*
 * Robolectric tests of the paid-membership path to posting a deal: MembershipActivity, then
 * CheckoutActivity, then the deal info and picture screens, and finally the posted deal on the
 * server and in DealDetailActivity. Each screen after the first is built from the intent the
 * previous one started, so extras travel as they would in the app. Server flags (setPaid,
 * addAdPaid) decide which branch the checkout and plans screens take. Values such as the price,
 * the quantity and the location move through static Commons fields.
 */
package com.selvirex.selvirex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.User;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MembershipDealTest extends MarketTestBase {

    /**
     * Builds a checkout for the given type at a selected price of 10. Commons.selectedPrice must
     * be set before setup, because it is a static read by the app.
     */
    private CheckoutActivity pay(String type) {
        Commons.selectedPrice = 10;
        return Robolectric.buildActivity(CheckoutActivity.class, intent(CheckoutActivity.class).putExtra("type", type))
                .setup().get();
    }

    @Test
    public void anUnpaidMemberGetsNoDealFormWhileAPaidOneIsLedToIt() throws Exception {
        int me = signIn("me@example.org").get_idx();
        MembershipActivity plans = start(MembershipActivity.class, null);
        // The plans screen's pay button starts a checkout with type "yearly".
        plans.topay(null);
        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals("yearly", next.getStringExtra("type"));

        User before = Commons.thisUser;
        CheckoutActivity unpaid = pay("advertisement");
        // The checkout replaces Commons.thisUser with a freshly loaded user. Waiting on a change
        // of reference tells the test that the reload has finished.
        waitFor(() -> Commons.thisUser != before);
        assertNull(shadowOf(unpaid).getNextStartedActivity());
        assertEquals("", Commons.thisUser.get_paid_time());

        // Once the server marks the member as paid, the same advertisement checkout finishes and
        // leads to the deal form.
        server.setPaid(me, true);
        CheckoutActivity paid = pay("advertisement");
        waitFor(paid::isFinishing);
        assertEquals(UploadDealInfoActivity.class.getName(),
                shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAlreadyPaidPackageLeadsToTheDealFormAndPictureWhichPostTheDeal() throws Exception {
        int me = signIn("me@example.org").get_idx();
        // Records an already paid ad package. The plans screen then offers it in a dialog, and the
        // 2000 reappears as Commons.selectedQuantity.
        server.addAdPaid(me, 1000, 2000);
        MembershipActivity plans = start(MembershipActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        UploadDealInfoActivity info = Robolectric.buildActivity(UploadDealInfoActivity.class,
                shadowOf(plans).getNextStartedActivity()).setup().get();
        assertEquals(2000, Commons.selectedQuantity);

        type(info, R.id.dealTitleBox, "Half price");
        type(info, R.id.companyBox, "Pets Inc");
        type(info, R.id.phoneBox, "555");
        ((TextView) info.findViewById(R.id.addressBox)).setText("1 Main St");
        // The address text and location are set directly instead of through the map picker.
        Commons.selectedLocation = new LatLng(40.5, -3.5);
        type(info, R.id.couponBox, "HALF");
        type(info, R.id.descriptionBox, "all toys");
        info.next(null);
        UploadDealPictureActivity picture = Robolectric.buildActivity(UploadDealPictureActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();

        // Uploading with no picture is refused with pick_deal_picture.
        picture.upload(null);
        assertEquals(picture.getString(R.string.pick_deal_picture), toastText());
        picture.pickPicture(null);
        pickAndCrop(picture, pictureFile(0x3366CC));
        picture.upload(null);
        waitFor(picture::isFinishing);

        JSONObject deal = call("getDeals", "member_id", "" + me).getJSONArray("data").getJSONObject(0);
        assertEquals("Half price", deal.getString("title"));
        assertEquals("HALF", deal.getString("coupon_code"));
        assertEquals(2000, deal.getInt("quantity"));
        assertTrue(deal.getString("picture_url").startsWith(server.url() + "files/"));
        // Posting the deal uses up the paid package, so none remains for the member.
        assertEquals(0, call("getMyAdPaid", "me_id", "" + me).getJSONArray("data").length());

        // Points Commons.deal at the deal just loaded, so the detail screen shows the posted deal.
        Commons.deal = Commons.dealToLoaded;
        DealDetailActivity detail = start(DealDetailActivity.class, null);
        assertEquals("Half price", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Pets Inc", ((TextView) detail.findViewById(R.id.companyBox)).getText().toString());
        assertNotSame(-1, ((TextView) detail.findViewById(R.id.couponBox)).getText().toString().indexOf("HALF"));
    }
}
