/*
 * Holds state that lives for the whole process and is shared between screens. It covers the
 * current users and language, the item selected in each section (animal, article, deal, event,
 * feed, accessory, group, order, plan), the lists loaded for those sections, picked media, and
 * references to live activities and views so one screen can reach another. Every field is public,
 * static and mutable, and is replaced by plain assignment. Model fields start as empty instances,
 * so reading them before assignment gives default objects, while File, Uri, activity and view
 * fields start as null and must be checked.
 */
package com.selvirex.selvirex.commons;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirex.selvirex.main.CartActivity;
import com.selvirex.selvirex.main.EditAnimalPicturesActivity;
import com.selvirex.selvirex.main.EditAnimalVideoActivity;
import com.selvirex.selvirex.main.EditPicturesActivity;
import com.selvirex.selvirex.main.HomeActivity;
import com.selvirex.selvirex.main.MarketAnimalProductsActivity;
import com.selvirex.selvirex.main.MarketFoodActivity;
import com.selvirex.selvirex.main.MarketPlaceActivity;
import com.selvirex.selvirex.main.MyPetDetailInfoActivity;
import com.selvirex.selvirex.main.NewAccessoryActivity;
import com.selvirex.selvirex.main.NewAnimalActivity;
import com.selvirex.selvirex.main.NewAnimalVideoActivity;
import com.selvirex.selvirex.main.OrderConfirmActivity;
import com.selvirex.selvirex.main.OrderDetailActivity;
import com.selvirex.selvirex.models.Accessory;
import com.selvirex.selvirex.models.Animal;
import com.selvirex.selvirex.models.Article;
import com.selvirex.selvirex.models.CartItem;
import com.selvirex.selvirex.models.Deal;
import com.selvirex.selvirex.models.Event;
import com.selvirex.selvirex.models.Feed;
import com.selvirex.selvirex.models.Group;
import com.selvirex.selvirex.models.Order;
import com.selvirex.selvirex.models.Plan;
import com.selvirex.selvirex.models.User;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;

public class Commons {

    /**
     * thisUser and user are two separate User instances, so a change to one does not affect the
     * other.
     */
    public static User thisUser = new User();
    public static User user = new User();
    public static ArrayList<User> users = new ArrayList<>();
    /**
     * BaseActivity.onCreate overwrites this from the "lang" preference each time an activity is
     * created.
     */
    public static String lang = "en";
    /**
     * Starts at 1 until it is changed.
     */
    public static int curMapTypeIndex = 1;

    public static Animal animal = new Animal();
    public static ArrayList<Animal> animals = new ArrayList<>();
    public static ArrayList<Bitmap> loadedImages = new ArrayList<>();
    public static ArrayList<File> loadedImageFiles = new ArrayList<>();
    /**
     * The video file, address view and selected location stay null until some screen assigns them.
     */
    public static File videoFile = null;
    public static TextView addressView = null;
    public static LatLng selectedLocation = null;
    public static String animallistguide = "";
    public static String userlistguide = "";

    public static Article article = new Article();
    public static String articlelistguide = "";

    public static Deal deal = new Deal();
    public static ArrayList<Deal> deals = new ArrayList<>();
    /**
     * clusterDeals is a separate list from deals, so filling one does not fill the other.
     */
    public static ArrayList<Deal> clusterDeals = new ArrayList<>();
    /**
     * Not read anywhere in the app; no unit is stated here.
     */
    public static double R = 20;
    public static String deallistguide = "";
    public static String dealdetailguide = "";

    public static ArrayList<CartItem> carts = new ArrayList<>();
    public static ArrayList<CartItem> orderItems = new ArrayList<>();
    /**
     * Each stored activity stays referenced by this static field until the field is reset to null.
     */
    public static CartActivity cartActivity = null;
    public static MarketPlaceActivity marketPlaceActivity = null;
    public static MarketAnimalProductsActivity marketAnimalProductsActivity = null;
    public static MarketFoodActivity marketFoodActivity = null;
    public static OrderDetailActivity orderDetailActivity = null;
    public static OrderConfirmActivity orderConfirmActivity = null;

    public static Order order = new Order();

    public static Event event = new Event();
    public static ArrayList<Event> events = new ArrayList<>();
    public static String eventlistguide = "";
    public static String eventdetailguide = "";

    public static HomeActivity homeActivity = null;

    /**
     * Starts at 1, not 0, until it is assigned.
     */
    public static int requestedmemberid = 1;
    public static Plan plan = new Plan();
    /**
     * Price 0.0 and quantity 0 mean nothing has been selected yet.
     */
    public static double selectedPrice = 0.0;
    public static int selectedQuantity = 0;

    /**
     * A separate Deal instance from deal, so the two can hold different deals at the same time.
     */
    public static Deal dealToLoaded = new Deal();

    /**
     * An empty string until a compressed video URL is stored.
     */
    public static String compressedvideoUrl = "";
    public static File videoThumbnail = null;
    public static Uri videoUri = null;
    public static Bitmap videoThumbBitmap = null;
    public static String selectedAnimalOption = "";

    public static NewAnimalActivity newAnimalActivity = null;
    public static NewAnimalVideoActivity newAnimalVideoActivity = null;
    public static MyPetDetailInfoActivity myPetDetailInfoActivity = null;
    public static EditAnimalPicturesActivity editAnimalPicturesActivity = null;
    public static EditAnimalVideoActivity editAnimalVideoActivity = null;
    /**
     * Starts as false.
     */
    public static boolean inMarket = false;

    public static ArrayList<Feed> feeds = new ArrayList<>();
    public static Feed feed = new Feed();
    /**
     * These comment TextViews are null until a screen registers them.
     */
    public static TextView myCommentBox = null;
    public static TextView commentsBox = null;
    public static ArrayList<User> followedFeedUsers = new ArrayList<>();
    public static ArrayList<User> followers = new ArrayList<>();
    public static ArrayList<Feed> likedFeeds = new ArrayList<>();
    public static ArrayList<Feed> savedFeeds = new ArrayList<>();

    public static Accessory accessory = new Accessory();
    public static ArrayList<Accessory> accessoryArrayList = new ArrayList<>();
    public static NewAccessoryActivity newAccessoryActivity = null;
    public static EditPicturesActivity editPicturesActivity = null;

    public static Group group = new Group();
    public static ImageView confirmShippedButton = null;
    /**
     * Holds boxed Integer values, so contains() and remove(Object) compare them by value.
     */
    public static ArrayList<Integer> sellerIDs = new ArrayList<>();
}
