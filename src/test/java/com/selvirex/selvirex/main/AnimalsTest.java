/*
 * Runs the animal screens end to end against the test server: animals are seeded by request, lists
 * are opened by setting Commons fields before the screen starts, and each tap is followed by
 * starting whatever screen it launched. The flows cover listing and searching, the three-step add
 * and edit chain of pictures, video and details, another member's animal, one's own animal,
 * ratings and the list tabs. Server state is fetched again after each step, and dialogs are
 * answered through the latest shown dialog before the main looper is idled.
 */
package com.selvirex.selvirex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.selvirex.selvirex.AppTest;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.User;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

public class AnimalsTest extends AppTest {

    /** Finished screens are not destroyed here, so clear what their onDestroy would clear. */
    @After
    public void closeScreens() {
        Commons.newAnimalActivity = null;
        Commons.editAnimalPicturesActivity = null;
        Commons.editAnimalVideoActivity = null;
    }

    /**
     * Returns the member id from the login reply; tests use it to seed records for someone other
     * than the signed-in member.
     */
    private int member(String email) throws Exception {
        return call("login", "email", email, "password", "pw").getJSONObject("data").getInt("id");
    }

    /**
     * Uploads a dog with fixed details for the owner and returns the new animal id; only the name
     * and the option, such as lost, found or fordonation, vary.
     */
    private int addAnimal(int owner, String name, String option) throws Exception {
        return call("uploadAnimalInfo", "member_id", "" + owner, "name", name, "category", "dogs", "option", option,
                "address", "1 Elm St", "latitude", "48.85", "longitude", "2.35", "breeding", "yes",
                "birthday", "Mar 05, 2020", "sex", "male", "fertile", "fertile", "races", "lab", "weight", "20",
                "height", "50", "fav_food", "meat", "eyes", "brown", "veterinary", "Dr Lee").getInt("animal_id");
    }

    /**
     * Scans the full animal list for the id and returns null when no row has it, which is how a
     * deletion is checked.
     */
    private JSONObject stored(int id) throws Exception {
        JSONArray all = call("getAllAnimals", "member_id", "0").getJSONArray("data");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        return null;
    }

    /**
     * The guide picks which list is shown, such as allanimals, myanimals, useranimals or
     * favorites, and the tab picks the option filter; both are set before start so the new screen
     * opens on them.
     */
    private AnimalListActivity list(String guide, String tab) {
        Commons.animallistguide = guide;
        Commons.selectedAnimalOption = tab;
        AnimalListActivity list = start(AnimalListActivity.class, null);
        waitFor(() -> ((GridView) list.findViewById(R.id.list)).getAdapter() != null);
        return list;
    }

    /**
     * Joins names in adapter order with commas; lists put the newest first, so Rex added before
     * Tom gives "Tom,Rex".
     */
    private String names(Activity list) {
        GridView grid = list.findViewById(R.id.list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((com.selvirex.selvirex.models.Animal) grid.getAdapter().getItem(i)).get_name());
        }
        return names.toString();
    }

    /** Taps the animal in the list and answers the screen it opens, launched as the tap launches it. */
    private Activity open(Activity list, String name) {
        // Every row whose name matches is tapped, and the screen returned is read from the started
        // intents afterwards.
        GridView grid = list.findViewById(R.id.list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((com.selvirex.selvirex.models.Animal) grid.getAdapter().getItem(i)).get_name().equals(name)) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        return next(list);
    }

    @SuppressWarnings("unchecked")
    private Activity next(Activity from) {
        // Starts the class named in the next started intent with that same intent, so its extras
        // reach the new screen; when nothing was started the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static String lastToast() {
        // Returns null when no toast has been shown, otherwise the text of the toast's custom view
        // found by the text id.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * For dialogs built on the platform AlertDialog; idling the main looper runs the work the
     * click posts before the test checks it.
     */
    private static void answerDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Same as answerDialog, for the support library AlertDialog that the delete and sale prompts
     * use.
     */
    private static void answerSupportDialog(int button) {
        android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) d).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theListShowsSearchesRefreshesAndOpensAnimals() throws Exception {
        User me = signIn("ann@example.org");
        int bob = member("bob@example.org");
        addAnimal(bob, "Rex", "lost");
        addAnimal(me.get_idx(), "Tom", "found");
        AnimalListActivity list = list("allanimals", "all");
        assertEquals("Tom,Rex", names(list));

        list.findViewById(R.id.searchButton).performClick();
        // The query matches Rex despite its upper case and leaves out Tom; clearing it brings back
        // the full list.
        type(list, R.id.edt_search, "RE");
        assertEquals("Rex", names(list));
        type(list, R.id.edt_search, "");

        // Max is added after the list loaded, so only a refresh shows it; the spinner is turned on
        // first so the test can see the refresh turn it off.
        addAnimal(bob, "Max", "fordonation");
        SwipyRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        list.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor(() -> names(list).equals("Max,Tom,Rex"));
        assertFalse(swipe.isRefreshing());

        // Which detail screen opens depends on the owner: Rex belongs to bob, Tom to the signed-in
        // member.
        assertTrue(open(list, "Rex") instanceof PetDetailInfoActivity);
        assertTrue(open(list, "Tom") instanceof MyPetDetailInfoActivity);
    }

    @Test
    public void anAnimalIsAddedWithPicturesVideoAndAPickedPlace() throws Exception {
        User me = signIn("ann@example.org");
        // The option chosen before adding becomes the stored option, asserted as lost below.
        Commons.selectedAnimalOption = "lost";
        NewAnimalActivity pictures = start(NewAnimalActivity.class, null);
        assertFalse(shown(pictures, R.id.nextButton));
        pictures.findViewById(R.id.addPicture).performClick();
        pickAndCrop(pictures, pictureFile(0xCC3333));
        pictures.findViewById(R.id.addPicture).performClick();
        pickAndCrop(pictures, pictureFile(0x33CC33));
        // Two pictures are added so the stored count of 2 below shows each was sent.
        assertTrue(shown(pictures, R.id.nextButton));
        pictures.findViewById(R.id.nextButton).performClick();

        NewAnimalVideoActivity video = (NewAnimalVideoActivity) next(pictures);
        video.pickPhoto(null);   // a video no frame can be read from
        shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(File.createTempFile("broken", ".mp4"))));
        // A picked file with no frame registered for its path yields no thumbnail, so next is
        // refused with a toast.
        video.findViewById(R.id.nextButton).performClick();
        assertEquals(video.getString(R.string.video_thumbnail_not_saved), lastToast());
        // This pick has metadata and a frame registered for its path, so a thumbnail can be made
        // and next appears.
        File clip = videoFile();
        video.pickPhoto(null);
        shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(clip)));
        assertTrue(shown(video, R.id.nextButton));
        video.findViewById(R.id.nextButton).performClick();

        UploadAnimalInfoActivity form = (UploadAnimalInfoActivity) next(video);
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(form.getString(R.string.enter_animal_name), lastToast());
        type(form, R.id.nameBox, "Rex");
        ((TextView) form.findViewById(R.id.category)).setText("dogs");
        for (int id : new int[] {R.id.birthday, R.id.racesBox, R.id.weightBox, R.id.heightBox, R.id.foodBox,
                R.id.eyesBox, R.id.veterinaryBox}) type(form, id, "3");
        for (int id : new int[] {R.id.male, R.id.fertile, R.id.yes_breeding}) ((RadioButton) form.findViewById(id)).setChecked(true);
        form.openMap(null);
        PickLocationActivity place = (PickLocationActivity) next(form);
        type(place, R.id.addressBox, "1 Elm St");
        type(place, R.id.latitudeBox, "48.85");
        type(place, R.id.longitudeBox, "2.35");
        // OK closes the picker and hands the address back to the form's address view.
        place.findViewById(R.id.okButton).performClick();
        assertTrue(place.isFinishing());
        assertEquals("1 Elm St", ((TextView) form.findViewById(R.id.address)).getText().toString());

        form.findViewById(R.id.submitButton).performClick();
        waitFor(form::isFinishing);
        // Finishing the details form also closes the pictures and video screens of the chain.
        assertTrue(pictures.isFinishing() && video.isFinishing());
        JSONObject rex = call("getAllAnimals", "member_id", "0").getJSONArray("data").getJSONObject(0);
        assertEquals("Rex", rex.getString("name"));
        assertEquals(me.get_idx(), rex.getInt("member_id"));
        assertEquals("lost", rex.getString("option"));
        assertEquals("yes", rex.getString("breeding"));
        assertEquals(48.85, rex.getDouble("latitude"), 1e-9);
        // The video is stored on the test server, and both pictures are listed for the animal.
        assertTrue(rex.getString("video_url").startsWith(server.url()));
        assertEquals(2, call("animalPictures", "animal_id", rex.getString("id")).getJSONArray("data").length());
    }

    /** A video file as the device's camera would record it, with one frame its decoder yields. */
    private static File videoFile() throws Exception {
        // The file holds only a few header bytes; what the decoder reports comes from the size of
        // 64 by 48, the duration and the single frame registered for its absolute path.
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String path = clip.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 500000, frame);
        return clip;
    }

    @Test
    public void anotherMembersAnimalShowsItsOwnerIsLikedUnlikedPlacedAndRated() throws Exception {
        int bob = member("bob@example.org");
        int rex = addAnimal(bob, "Rex", "lost");
        signIn("ann@example.org");
        PetDetailInfoActivity detail = (PetDetailInfoActivity) open(list("allanimals", "all"), "Rex");
        // The owner's name loads after opening; once it shows, the server's view count already
        // reads 1.
        waitFor(() -> ((TextView) detail.findViewById(R.id.user_name)).getText().length() > 0);
        assertEquals("1", stored(rex).getString("views"));
        assertTrue(((RadioButton) detail.findViewById(R.id.yes_breeding)).isChecked());

        // addAnimal sends no inventory, so adding this animal to the cart is refused.
        detail.addToCart(null);
        assertEquals("Inventory is 0.", lastToast());

        detail.findViewById(R.id.btn_like).performClick();
        waitFor(() -> detail.getString(R.string.save_favorite).equals(lastToast()));
        AnimalListActivity favorites = list("favorites", "all");
        assertEquals("Rex", names(favorites));
        PetDetailInfoActivity liked = (PetDetailInfoActivity) open(favorites, "Rex");
        // Deleting a favorite asks first and the negative button goes ahead; the screen then
        // closes and the server holds no favorites for the member.
        liked.findViewById(R.id.btn_delete).performClick();
        answerSupportDialog(DialogInterface.BUTTON_NEGATIVE);
        waitFor(liked::isFinishing);
        assertEquals(0, call("getFavoriteAnimals", "member_id", "" + Commons.thisUser.get_idx()).getJSONArray("data").length());

        // The place screen starts a geo-scheme intent and finishes itself.
        detail.toLoc(null);
        Activity place = next(detail);
        assertEquals("geo", shadowOf(place).getNextStartedActivity().getData().getScheme());
        assertTrue(place.isFinishing());

        detail.addRating(null);
        assertEquals("animal", shadowOf(detail).getNextStartedActivity().getStringExtra("category"));
    }

    @Test
    public void myAnimalGoesToAndFromMarketIsEditedAndDeleted() throws Exception {
        User me = signIn("ann@example.org");
        int tom = addAnimal(me.get_idx(), "Tom", "lost");
        Commons.inMarket = false;
        MyPetDetailInfoActivity mine = (MyPetDetailInfoActivity) open(list("myanimals", "all"), "Tom");
        // Photos and extra details load after the owner's detail opens; both must be there before
        // its buttons are used.
        waitFor(() -> Commons.animal.get_photoList() != null && ((TextView) mine.findViewById(R.id.more)).getText().length() > 0);

        // Putting on sale needs a price: an empty field and a lone dot get the same prompt, while
        // 120 with an inventory of 2 is stored with market yes.
        mine.findViewById(R.id.btn_to_market).performClick();
        assertEquals(mine.getString(R.string.enter_price), lastToast());
        type(mine, R.id.edt_price, ".");
        mine.findViewById(R.id.btn_to_market).performClick();
        assertEquals(mine.getString(R.string.enter_price), lastToast());
        type(mine, R.id.edt_price, "120");
        type(mine, R.id.edt_inventory, "2");
        mine.findViewById(R.id.btn_to_market).performClick();
        waitFor(() -> mine.getString(R.string.animal_added_sale).equals(lastToast()));
        assertEquals("yes", stored(tom).getString("market"));
        assertEquals(2, stored(tom).getInt("inventory"));
        mine.removeFromSale(null);
        // The negative answer confirms taking the animal off sale, setting market back to no.
        answerSupportDialog(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> mine.getString(R.string.animal_removed_sale).equals(lastToast()));
        assertEquals("no", stored(tom).getString("market"));

        mine.addRating(null);
        assertEquals("animal", shadowOf(mine).getNextStartedActivity().getStringExtra("category"));

        // Edit runs the same chain as adding: one new picture, the video step passed without a
        // pick, then the details form with the name changed.
        mine.editAnimalInfo(null);
        EditAnimalPicturesActivity pictures = (EditAnimalPicturesActivity) next(mine);
        pictures.findViewById(R.id.addPicture).performClick();
        pickAndCrop(pictures, pictureFile(0x3333CC));
        pictures.findViewById(R.id.nextButton).performClick();
        EditAnimalVideoActivity video = (EditAnimalVideoActivity) next(pictures);
        video.findViewById(R.id.nextButton).performClick();
        EditAnimalInfoActivity form = (EditAnimalInfoActivity) next(video);
        type(form, R.id.nameBox, "Tommy");
        form.findViewById(R.id.submitButton).performClick();
        waitFor(form::isFinishing);
        // Submitting closes the whole chain and the owner's detail screen it started from.
        assertTrue(pictures.isFinishing() && video.isFinishing() && mine.isFinishing());
        assertEquals("Tommy", stored(tom).getString("name"));
        // The option survives the edit, and the one picture added is the only one stored, as
        // addAnimal uploads none.
        assertEquals("lost", stored(tom).getString("option"));
        assertEquals(1, call("animalPictures", "animal_id", "" + tom).getJSONArray("data").length());

        MyPetDetailInfoActivity again = (MyPetDetailInfoActivity) open(list("myanimals", "all"), "Tommy");
        again.deletePet(null);
        answerSupportDialog(DialogInterface.BUTTON_NEGATIVE);
        waitFor(again::isFinishing);
        assertEquals(null, stored(tom));
    }

    @Test
    public void animalsAndAccessoriesAreRatedAndTheirRatingsListed() throws Exception {
        int bob = member("bob@example.org");
        int rex = addAnimal(bob, "Rex", "lost");
        int bowl = call("uploadAccessory", "member_id", "" + bob, "name", "Bowl", "category", "food", "price", "3",
                "inventory", "5").getInt("accessory_id");
        signIn("ann@example.org");
        // The rating screen rates the animal or accessory whose id is set in Commons, picked by
        // the category extra.
        Commons.animal.set_idx(rex);
        Commons.accessory.set_idx(bowl);

        RateActivity rate = start(RateActivity.class, intent(RateActivity.class).putExtra("category", "animal"));
        rate.findViewById(R.id.submitButton).performClick();
        // Submitting without stars asks for a rating; a comment is optional, as the accessory
        // rating below sends none.
        assertEquals(rate.getString(R.string.choose_rating), lastToast());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        type(rate, R.id.commentBox, "lovely dog");
        rate.findViewById(R.id.submitButton).performClick();
        waitFor(rate::isFinishing);
        // With a single rating of 4 the stored ratings value is 4.0; the accessory's single 2
        // likewise reads 2.0.
        assertEquals(4.0, stored(rex).getDouble("ratings"), 1e-9);

        RateActivity rateBowl = start(RateActivity.class, intent(RateActivity.class).putExtra("category", "accessory"));
        ((RatingBar) rateBowl.findViewById(R.id.ratingBar)).setRating(2);
        rateBowl.findViewById(R.id.submitButton).performClick();
        waitFor(rateBowl::isFinishing);
        JSONObject stored = call("getAccessories", "member_id", "0", "category", "").getJSONArray("data").getJSONObject(0);
        assertEquals(2.0, stored.getDouble("ratings"), 1e-9);

        RatingListActivity ratings = start(RatingListActivity.class, intent(RatingListActivity.class).putExtra("category", "animal"));
        ListView rows = ratings.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("lovely dog", ((TextView) row.findViewById(R.id.comment)).getText().toString());
        // Only the first three letters of the shown member name are compared, case-folded.
        assertEquals("ann", ((TextView) row.findViewById(R.id.member_name)).getText().toString().substring(0, 3).toLowerCase());
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingbar)).getRating(), 0f);
    }

    @Test
    public void eachTabShowsItsAnimals() throws Exception {
        User me = signIn("ann@example.org");
        int bob = member("bob@example.org");
        addAnimal(bob, "Rex", "lost");
        addAnimal(bob, "Fido", "found");
        int max = addAnimal(bob, "Max", "fordonation");
        addAnimal(me.get_idx(), "Tom", "lost");
        AnimalListActivity all = list("allanimals", "all");
        assertEquals("Tom,Max,Fido,Rex", names(all));
        // Each pair holds a tab's view id as text and the names that tab must list; the lost tab
        // lists lost animals of every owner, so Tom and Rex.
        String[][] tabs = {{"" + R.id.lyt_mypets, "Tom"}, {"" + R.id.lyt_lostanimals, "Tom,Rex"},
                {"" + R.id.lyt_foundanimals, "Fido"}, {"" + R.id.lyt_animalsfordonation, "Max"},
                {"" + R.id.lyt_allanimals, "Tom,Max,Fido,Rex"}};
        for (String[] tab : tabs) {
            all.findViewById(Integer.parseInt(tab[0])).performClick();
            assertEquals(tab[1], names(all));
        }
        all.findViewById(R.id.lyt_lostanimals).performClick();
        // The my-animals list with the lost option shows only the member's own lost animal and
        // hides the my-pets tab.
        AnimalListActivity mine = list("myanimals", "lost");
        assertEquals("Tom", names(mine));
        assertFalse(shown(mine, R.id.lyt_mypets));
        // Setting the viewed user to bob makes the user's list show bob's lost animal.
        Commons.user.set_idx(bob);
        assertEquals("Rex", names(list("useranimals", "lost")));
        // A like made straight through the server is enough for the favorites list.
        call("likeAnimal", "member_id", "" + me.get_idx(), "animal_id", "" + max);
        assertEquals("Max", names(list("favorites", "all")));
    }

    @Test
    public void aPictureRemovedBeforeUploadIsNotSent() throws Exception {
        User me = signIn("ann@example.org");
        NewAnimalActivity fresh = start(NewAnimalActivity.class, null);
        fresh.findViewById(R.id.addPicture).performClick();
        pickAndCrop(fresh, pictureFile(0x0000CC));
        ListView list = fresh.findViewById(R.id.list);
        // Removing the only picture, confirmed with the positive button, hides next again and
        // empties the shared list of loaded files.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_del).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(shown(fresh, R.id.nextButton));
        assertEquals(0, Commons.loadedImageFiles.size());

        int tom = addAnimal(me.get_idx(), "Tom", "lost");
        MyPetDetailInfoActivity mine = (MyPetDetailInfoActivity) open(list("myanimals", "all"), "Tom");
        waitFor(() -> ((TextView) mine.findViewById(R.id.more)).getText().length() > 0);
        mine.editAnimalInfo(null);
        EditAnimalPicturesActivity pictures = (EditAnimalPicturesActivity) next(mine);
        // Two pictures are added to the edit and the first is removed, leaving one row.
        for (int rgb : new int[] {0xCC0000, 0x00CC00}) {
            pictures.findViewById(R.id.addPicture).performClick();
            pickAndCrop(pictures, pictureFile(rgb));
        }
        ListView picked = pictures.findViewById(R.id.list);
        picked.getAdapter().getView(0, null, picked).findViewById(R.id.btn_del).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, picked.getAdapter().getCount());
        pictures.findViewById(R.id.nextButton).performClick();
        EditAnimalVideoActivity video = (EditAnimalVideoActivity) next(pictures);
        video.findViewById(R.id.nextButton).performClick();
        EditAnimalInfoActivity form = (EditAnimalInfoActivity) next(video);
        form.findViewById(R.id.submitButton).performClick();
        waitFor(form::isFinishing);
        // Only the picture left after the removal reaches the server.
        JSONArray sent = call("animalPictures", "animal_id", "" + tom).getJSONArray("data");
        assertEquals(1, sent.length());
    }
}
