/*
 * Holds the Flurry analytics event names the app reports, as public static strings grouped by
 * screen, plus one helper that sends a name to Flurry. A caller picks a field and passes it to
 * logFlurryEventWithNoPara, which records a page view and then an event with that exact string,
 * with no parameter map. Most values have a Screen or Screen_Action shape: the part before the
 * underscore names the page, and the part after names the control or choice on it. The class keeps
 * no state beyond these fields, so calls need no set order among themselves.
 */
package com.dordetia.myflight.Utils;

import com.flurry.android.FlurryAgent;

/**
 * Every member is static, so the class is used without an instance. The fields are plain public
 * static strings, not final, so an assignment to one anywhere changes the name that later calls
 * log.
 */
public class FlurryHelper {
	
    //Home page
    public static String FLURRY_HOME_SPLASH = "Splash";
    /**
     * The home page has two layouts, and each has its own event family. HomePageClassic_* and
     * HomePageCustom_* names share suffixes such as Notice, SearchFlight, FlipWeather and Map, so
     * the same tap is counted separately for each layout. FLURRY_HOME_SPLASH above is a bare
     * screen name with no action suffix.
     */
    public static String FLURRY_HOME_CLASSICMODE = "HomePageClassic";
    public static String FLURRY_HOME_PERSONALMODE = "HomePagePersonal";
    public static String FLURRY_HOME_CLASSIC_NOTICE  = "HomePageClassic_Notice";
    public static String FLURRY_HOME_CLASSIC_SEARCH_FLIGHT  = "HomePageClassic_SearchFlight";
    public static String FLURRY_HOME_CLASSIC_WEATHER  = "HomePageClassic_FlipWeather";
    public static String FLURRY_HOME_CLASSIC_MAP = "HomePageClassic_Map";
    public static String FLURRY_HOME_CLASSIC_DEPARTURE = "HomePageClassic_DepartureTab";
    public static String FLURRY_HOME_CLASSIC_ARRIVE = "HomePageClassic_ArrivalTab";
    /**
     * The custom layout repeats the classic notice, search, weather and map actions and adds four
     * of its own: things you may like, shortcut icon, add or edit, and the desktop panel.
     */
    public static String FLURRY_HOME_CUSTOM_NOTICE  = "HomePageCustom_Notice";
    public static String FLURRY_HOME_CUSTOM_SEARCH_FLIGHT  = "HomePageCustom_SearchFlight";
    public static String FLURRY_HOME_CUSTOM_WEATHER  = "HomePageCustom_FlipWeather";
    public static String FLURRY_HOME_CUSTOM_MAP = "HomePageCustom_Map";
    public static String FLURRY_HOME_CUSTOM_THINK_YOU_MAY_LIKE  = "HomePageCustom_ThingsYouMayLike";
    public static String FLURRY_HOME_CUSTOM_SHORTCUT_ICON  = "HomePageCustom_ShortcutIcon";
    public static String FLURRY_HOME_CUSTOM_SHORTCUT_ADD_EDIT  = "HomePageCustom_AddOrEdit";
    public static String FLURRY_HOME_CUSTOM_DESKTOP_PANEL  = "HomePageCustom_DesktopPanel";

    //Splash
    public static String FLURRY_SPLASH_ADS_CLOSE  = "SplashAdvertisement_Close";
    /**
     * The stay-connected prompt on the splash has three outcomes (accept, back and decline), each
     * with its own name, so a caller logs exactly one of them per choice. The terms prompt and the
     * user guide have one outcome each here.
     */
    public static String FLURRY_SPLASH_WIFI_ACCEPT  = "SplashStayConnected_Accept";
    public static String FLURRY_SPLASH_WIFI_BACK  = "SplashStayConnected_Back";
    public static String FLURRY_SPLASH_WIFI_DECLINE  = "SplashStayConnected_Decline";
    public static String FLURRY_SPLASH_TNC_ACCEPT  = "SplashTerms&Condition_Accept";
    public static String FLURRY_SPLASH_USER_GUIDE_SKIP  = "SplashUserGuide_Skip";

    //Flight Arrival Search
    public static String FLURRY_FLIGHT_SEARCH_ARRIVAL  = "FlightSearchArrival";
    /**
     * FLURRY_FLIGHT_SEARCH_ARRIVAL above is the screen name, and each field from here appends an
     * action to it; for example, the search button logs FlightSearchArrival_Search. The field
     * names swap word order (SEARCH_ARRIVAL for the screen, ARRIVAL_SEARCH for the action), while
     * the strings differ only by the suffix.
     */
    public static String FLURRY_FLIGHT_ARRIVAL_SEARCH  = "FlightSearchArrival_Search";
    public static String FLURRY_FLIGHT_ARRIVAL_FLIGHT_DETAIL  = "FlightSearchArrival_FlightDetail";
    public static String FLURRY_FLIGHT_ARRIVAL_TAB_DATE  = "FlightSearchArrival_TabDate";
    public static String FLURRY_FLIGHT_ARRIVAL_SCAN  = "FlightSearchArrival_ScanBoardingPass";

    //Flight Depart Search
    public static String FLURRY_FLIGHT_SEARCH_DEPARTURE  = "FlightSearchDeparture";
    /**
     * Departure search matches the arrival group one for one, with Departure in place of Arrival
     * in both field and value, so the two tabs can be compared action by action.
     */
    public static String FLURRY_FLIGHT_DEPARTURE_SEARCH  = "FlightSearchDeparture_Search";
    public static String FLURRY_FLIGHT_DEPARTURE_FLIGHT_DETAIL  = "FlightSearchDeparture_FlightDetail";
    public static String FLURRY_FLIGHT_DEPARTURE_TAB_DATE  = "FlightSearchDeparture_TabDate";
    public static String FLURRY_FLIGHT_DEPARTURE_SCAN  = "FlightSearchDeparture_ScanBoardingPass";

    //Flight Arrival Detail
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL  = "FlightArrivalDetail";
    /**
     * The arrival and departure detail groups share the procedure, terminal map, share, airport
     * info, transport and tracking names, but their map pins differ. Arrival has belt and arrival
     * hall maps plus a destination page, while departure has gate, check-in and transfer desk
     * maps.
     */
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL_PROCE = "FlightArrivalDetail_Departure&ArrivalsProcedure";
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL_TERMINAL_MAP  = "FlightArrivalDetail_PinTerminalMap";
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL_SHARE  = "FlightArrivalDetail_Share";
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL_ABOUT_AIRPORT  = "FlightArrivalDetail_AboutTheAirport";
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL_BELT_MAP  = "FlightArrivalDetail_PinBeltMap";
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL_ABOUT_DEST  = "FlightArrivalDetail_AboutDestination";
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL_TRANSPORT  = "FlightArrivalDetail_TransportToSearch";
    /**
     * Tracking is logged as two separate names, TrackFlightOff and TrackFlightOn. The helper takes
     * no flag, so the caller must pick the name that matches the new state.
     */
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL_TRACK_OFF  = "FlightArrivalDetail_TrackFlightOff";
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL_TRACK_ON  = "FlightArrivalDetail_TrackFlightOn";
    public static String FLURRY_FLIGHT_ARRIVAL_DETAIL_HALL_MAP  = "FlightArrivalDetail_PinArrivalHallMap";

    //Flight Depart Detail
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL  = "FlightDepartureDetail";
    /**
     * The procedure suffix, Departure&ArrivalsProcedure, is the same string as on the arrival
     * page, so only the FlightDepartureDetail prefix tells the two apart in the data.
     */
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL_PROCE = "FlightDepartureDetail_Departure&ArrivalsProcedure";
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL_TERMINAL_MAP  = "FlightDepartureDetail_PinTerminalMap";
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL_SHARE  = "FlightDepartureDetail_Share";
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL_ABOUT_AIRPORT  = "FlightDepartureDetail_AboutTheAirport";
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL_GATE_MAP  = "FlightDepartureDetail_PinGateMap";
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL_CHECK_IN_MAP  = "FlightDepartureDetail_PinCheckInMap";
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL_TRANSFER_MAP  = "FlightDepartureDetail_PinTransferDeskMap";
    /**
     * The value ends in TransportFromSearch, while the arrival page logs TransportToSearch; the
     * two differ by one word, so take care not to swap them.
     */
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL_TRANSPORT  = "FlightDepartureDetail_TransportFromSearch";
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL_TRACK_OFF  = "FlightDepartureDetail_TrackFlightOff";
    public static String FLURRY_FLIGHT_DEPARTURE_DETAIL_TRACK_ON  = "FlightDepartureDetail_TrackFlightOn";

    //Ferry Arrival Schedule
    public static String FLURRY_FERRY_OUR_SERVICE  = "AboutOurFerryService";
    /**
     * FLURRY_FERRY_OUR_SERVICE above is a screen name on its own. The fields from here are the
     * arrival schedule screen and its list, search, service-info and date-tab actions.
     */
    public static String FLURRY_FERRY_LIST_ARRIVAL  = "SkypierFerryScheduleArrivals";
    public static String FLURRY_FERRY_ARR_LIST  = "SkypierFerryScheduleArrivals_List";
    public static String FLURRY_FERRY_ARR_SEARCH  = "SkypierFerryScheduleArrivals_Search";
    public static String FLURRY_FERRY_ARR_ABT_OUR_FERRY_SERVICE  = "SkypierFerryScheduleArrivals_AboutOurFerryService";
    public static String FLURRY_FERRY_ARR_TABDATE  = "SkypierFerryScheduleArrivals_TabDate";

    //Ferry Depart Schedule
    public static String FLURRY_FERRY_LIST_DEPARTURE  = "SkypierFerryScheduleDepartures";
    /**
     * Ferry departures carry the same four actions as arrivals (list, service info, date tab and
     * search), declared in a different order. Order has no effect, since each field is read by
     * name.
     */
    public static String FLURRY_FERRY_DEP_LIST  = "SkypierFerryScheduleDepartures_List";
    public static String FLURRY_FERRY_DEP_ABT_OUR_FERRY_SERVICE  = "SkypierFerryScheduleDepartures_AboutOurFerryService";
    public static String FLURRY_FERRY_DEP_TABDATE  = "SkypierFerryScheduleDepartures_TabDate";
    public static String FLURRY_FERRY_DEP_SEARCH  = "SkypierFerryScheduleDepartures_Search";

    //Ferry Arrival Detail
    public static String FLURRY_FERRY_DETAIL_ARRIVAL  = "SkypierFerryScheduleArrivalsDetailPage";
    /**
     * FLURRY_FERRY_DETAIL_ARRIVAL above is the detail page itself. The fields here are its five
     * list entries and two map pins, all prefixed with that page name.
     */
    public static String FLURRY_FERRY_ARR_DETAIL_LIST_LIST_USEFUL_CONTACT  = "SkypierFerryScheduleArrivalsDetailPage_ListUsefulContact";
    public static String FLURRY_FERRY_ARR_DETAIL_LIST_BAGGAGE_TAG_THROUGH  = "SkypierFerryScheduleArrivalsDetailPage_ListBaggageTagThrough";
    public static String FLURRY_FERRY_ARR_DETAIL_LIST_FERRY_TRANSFER  = "SkypierFerryScheduleArrivalsDetailPage_ListFerryTransfer";
    public static String FLURRY_FERRY_ARR_DETAIL_LIST_AIRLINE_CHECK_IN_AT_PRD_SEAPORTS  = "SkypierFerryScheduleArrivalsDetailPage_ListAirlineCheckInAtPRDSeaPorts";
    public static String FLURRY_FERRY_ARR_DETAIL_LIST_TAX_REFUND  = "SkypierFerryScheduleArrivalsDetailPage_ListTaxRefund";
    public static String FLURRY_FERRY_ARR_DETAIL_PIN_PORT  = "SkypierFerryScheduleArrivalsDetailPage_PinPort";
    public static String FLURRY_FERRY_ARR_DETAIL_PIN_COUNTER  = "SkypierFerryScheduleArrivalsDetailPage_PinCounter";

    //Ferry Depart Detail
    public static String FLURRY_FERRY_DETAIL_DEPARTURE  = "SkypierFerryScheduleDeparturesDetailPage";
    /**
     * The departure detail page has only two list entries, useful contact and ferry transfer, plus
     * the same port and counter pins as arrivals. The baggage, check-in and tax refund entries
     * exist only on the arrival side.
     */
    public static String FLURRY_FERRY_DEP_DETAIL_LIST_LIST_USEFUL_CONTACT  = "SkypierFerryScheduleDeparturesDetailPage_ListUsefulContact";
    public static String FLURRY_FERRY_DEP_DETAIL_LIST_FERRY_TRANSFER  = "SkypierFerryScheduleDeparturesDetailPage_ListFerryTransfer";
    public static String FLURRY_FERRY_DEP_DETAIL_PIN_PORT  = "SkypierFerryScheduleDeparturesDetailPage_PinPort";
    public static String FLURRY_FERRY_DEP_DETAIL_PIN_COUNTER  = "SkypierFerryScheduleDeparturesDetailPage_PinCounter";

    //Skylimo
    public static String FLURRY_SKYLIMO = "Skylimo";

    //Main Land Coach
    public static String FLURRY_COACH_OUR_SERVICE  = "AboutOurCoachService";
    /**
     * These are the coach arrival schedule actions. The matching screen names,
     * FLURRY_COACH_LIST_ARRIVAL and FLURRY_COACH_LIST_DEPARTURE, are declared further down with
     * the coach detail fields, not in this group.
     */
    public static String FLURRY_MAIN_COACH_ARR_LIST  = "MainlandCoachScheduleArrivals_List";
    public static String FLURRY_MAIN_COACH_ARR_TAB_DATE  = "MainlandCoachScheduleArrivals_TabDate";
    public static String FLURRY_MAIN_COACH_ARR_ABT_OUR_COACH_SERVICE  = "MainlandCoachScheduleArrivals_AboutOurCoachService";

    //Main Land Coach Depart
    public static String FLURRY_MAIN_COACH_DEP_LIST  = "MainlandCoachScheduleDepartures_List";
    /**
     * The departure coach schedule has list, service info and date tab actions. Neither coach
     * schedule group declares a search action, unlike the ferry groups.
     */
    public static String FLURRY_MAIN_COACH_DEP_ABT_OUR_COACH_SERVICE  = "MainlandCoachScheduleDepartures_AboutOurFerryService";
    public static String FLURRY_MAIN_COACH_DEP_TAB_DATE  = "MainlandCoachScheduleDepartures_TabDate";

    //Dep Arr Proce
    public static String FLURRY_DEP_ARR_LIST  = "Departures&ArrivalsProcedures";
    /**
     * The bare name FLURRY_DEP_ARR_LIST above is the list screen, and the _List value is a tap on
     * an entry in it. The detail page has a separate screen name and a single action, a text link
     * in its list.
     */
    public static String FLURRY_DEP_ARR_LIST_ACTION  = "Departures&ArrivalsProcedures_List";
    public static String FLURRY_DEP_ARR_DETAIL  = "Departures&ArrivalsProceduresDetailPage";
    public static String FLURRY_DEP_ARR_DETAIL_TEXT_LINK  = "Departures&ArrivalsProceduresDetailPage_ListTextLink";

    //Facilities
    public static String FLURRY_FAC_LIST  = "Facilities&Services";
    /**
     * Facilities follows the same list-then-detail pattern, and its detail page has a map pin in
     * addition to its list action.
     */
    public static String FLURRY_FAC_LIST_ACTION  = "Facilities&Services_List";
    public static String FLURRY_FAC_DETAIL  = "Facilities&ServicesDetailPage";
    public static String FLURRY_FAC_DETAIL_ACTION  = "Facilities&ServicesDetailPage_List";
    public static String FLURRY_FAC_DETAIL_MAP  = "Facilities&ServicesDetailPage_PinMap";

    //Shop & Dine
    public static String FLURRY_SHOP_DINE_DINE_TOP  = "Shop&Shop&DineDine";
    /**
     * FLURRY_SHOP_DINE_DINE_TOP above is the dining screen, and these fields are its list, map and
     * search actions. The entertainment, shopping and promotion groups below repeat this list, map
     * and search layout.
     */
    public static String FLURRY_SHOP_DINE_DINE_LIST  = "Shop&DineDine_List";
    public static String FLURRY_SHOP_DINE_DINE_MAP  = "Shop&DineDine_Map";
    public static String FLURRY_SHOP_DINE_DINE_SEARCH_DETAIL  = "Shop&DineDine_Search";

    //Shop & Dine Dine
    public static String FLURRY_DINE_DETAIL  = "Shop&DineDineDetailPage";
    /**
     * Each shop and dine detail page declares exactly one action, a location pin, named with that
     * page's own DetailPage prefix.
     */
    public static String FLURRY_SHOP_DINE_DINE_DETAIL_LOCATION  = "Shop&DineDineDetailPage_PinLocation";

    //Shop & Dine Ent
    public static String FLURRY_SHOP_DINE_ENTER_TOP  = "Shop&DineEntertainment";
    /**
     * Entertainment list, map and search actions, parallel to the dining group.
     */
    public static String FLURRY_SHOP_DINE_ENTER_LIST  = "Shop&DineEntertainment_List";
    public static String FLURRY_SHOP_DINE_ENTER_MAP  = "Shop&DineEntertainment_Map";
    public static String FLURRY_SHOP_DINE_ENTER_SEARCH_DETAIL  = "Shop&DineEntertainment_Search";

    //Shop & Dine Ent Detail
    public static String FLURRY_ENTER_DETAIL = "Shop&DineEntertainmentDetailPage";
    /**
     * The single pin action on the entertainment detail page.
     */
    public static String FLURRY_SHOP_DINE_ENTER_DETAIL_LOCATION = "Shop&DineEntertainmentDetailPage_PinLocation";

    //Shopping
    public static String FLURRY_SHOP_DINE_SHOP_TOP  = "Shop&DineShopping";
    /**
     * Shopping has one extra field. FLURRY_SHOP_DINE_SHOP_SEARCH logs Shop&DineSearch with no
     * category, while FLURRY_SHOP_DINE_SHOP_SEARCH_DETAIL logs Shop&DineShopping_Search. They are
     * separate names, so a caller must pick the one for the search it records.
     */
    public static String FLURRY_SHOP_DINE_SHOP_LIST  = "Shop&DineShopping_List";
    public static String FLURRY_SHOP_DINE_SHOP_MAP  = "Shop&DineShopping_Map";
    public static String FLURRY_SHOP_DINE_SHOP_SEARCH  = "Shop&DineSearch";
    public static String FLURRY_SHOP_DINE_SHOP_SEARCH_DETAIL  = "Shop&DineShopping_Search";

    //Shopping Detail
    public static String FLURRY_SHOP_DINE_SHOP_DETAIL_LOCATION  = "Shop&DineShoppingDetailPage_PinLocation";
    /**
     * In this group the pin field is declared before the page field, unlike the other detail
     * groups; the values still follow the page-then-action pattern.
     */
    public static String FLURRY_SHOP_DETAIL  = "Shop&DineShoppingDetailPage";

    //Promo
    public static String FLURRY_SHOP_DINE_PROMOTION_TOP  = "Shop&DinePromotion";
    /**
     * Promotion list, map and search actions under the Shop&DinePromotion prefix.
     */
    public static String FLURRY_SHOP_DINE_PROMO_LIST  = "Shop&DinePromotion_List";
    public static String FLURRY_SHOP_DINE_PROMO_MAP  = "Shop&DinePromotion_Map";
    public static String FLURRY_SHOP_DINE_PROMO_SEARCH  = "Shop&DinePromotion_Search";

    //Promo Detail
    public static String FLURRY_PROMOTION_DETAIL = "Shop&Shop&DinePromotionDetailPage";
    /**
     * The single pin action on the promotion detail page.
     */
    public static String FLURRY_SHOP_DINE_PROMO_DETAIL_LOCATION = "Shop&DinePromotionDetailPage_PinLocation";

    //Shop Filter Location
    public static String FLURRY_SHOP_DINE_FLITER_LOCATION = "Shop&DineFilterLocation";
    /**
     * FLURRY_SHOP_DINE_FLITER_LOCATION above is the filter screen. The two FLIT fields here are
     * its list tap and its Done button.
     */
    public static String FLURRY_SHOP_DINE_FLIT_LOCATION = "Shop&DineFilterLocation_List";
    public static String FLURRY_SHOP_DINE_FLIT_LOCATION_DONE  = "Shop&DineFilterLocation_Done";

    //Shop Filter Cat
    public static String FLURRY_SHOP_DINE_FLITER_CATE = "Shop&DineFilterCategory";
    /**
     * The category filter uses the same three-part layout as the location filter: screen, list
     * tap, and Done.
     */
    public static String FLURRY_SHOP_DINE_FLIT_CATE = "Shop&DineFilterCategory_List";
    public static String FLURRY_SHOP_DINE_FLIT_CATE_DONE = "Shop&DineFilterCategory_Done";

    //Notice Listing
    public static String FLURRY_NOTICE  = "NoticeListing";
    /**
     * The notice listing screen, a press on a list row, and a separate detail screen name.
     */
    public static String FLURRY_NOTICE_LIST_PRESS  = "NoticeListing_ListPressed";
    public static String FLURRY_NOTICE_DETAIL  = "NoticeDetail";

    //Weather
    public static String FLURRY_WEATHER_LIST  = "Weather_List";
    /**
     * These are the weather actions, and the two screen names follow them. Their field names do
     * not match their values: FLURRY_WEATHER_HONGKONG logs WeatherDefault and FLURRY_WEATHER_OTHER
     * logs WeatherSearchResult. To trace a reported event back here, search by the string rather
     * than the field name.
     */
    public static String FLURRY_WEATHER_SEARCH  = "Weather_Search";
    public static String FLURRY_WEATHER_TABDATE  = "Weather_TabDate";
    public static String FLURRY_WEATHER_HONGKONG  = "WeatherDefault";
    public static String FLURRY_WEATHER_OTHER  = "WeatherSearchResult";


    //Wifi
    public static String FLURRY_WIFI  = "StayConnected";
    /**
     * These stay-connected choices are separate from the splash prompt's SplashStayConnected names
     * above. The same decision is therefore counted under a different event depending on which
     * screen shows it.
     */
    public static String FLURRY_WIFI_AGREE  = "StayConnected_Agree";
    public static String FLURRY_WIFI_DISAGREE  = "StayConnected_Disagree";
    public static String FLURRY_WIFI_SETUP  = "StayConnected_Setup";
    public static String FLURRY_WIFI_INSTALLPRFILE  = "StayConnected_InstallProfile";

    //Scan
    public static String FLURRY_SCAN_FLASH  = "ScanBoardingPass_Flash";
    /**
     * FLURRY_CAMERA is the scan screen name, ScanBoardingPass, and the flash toggle above is its
     * only action. The flight search groups log their own scan buttons under their search screen
     * prefix.
     */
    public static String FLURRY_CAMERA  = "ScanBoardingPass";

    //Things You May Like
    public static String FLURRY_THING_YOU_MAG_LIKE  = "ThingsYouMayLike";
    /**
     * Three content tabs and a downward arrow, each a separate action on the ThingsYouMayLike
     * screen.
     */
    public static String FLURRY_THING_YOU_MAG_LIKE_PROMOTION  = "ThingsYouMayLike_Promotions";
    public static String FLURRY_THING_YOU_MAG_LIKE_NEWS = "ThingsYouMayLike_News";
    public static String FLURRY_THING_YOU_MAG_LIKE_ART  = "ThingsYouMayLike_Art&Culture";
    public static String FLURRY_THING_YOU_MAG_LIKE_ARROW  = "ThingsYouMayLike_DownwardsArrow";

    //My Bookmark
    public static String FLURRY_BOOKMARK_FLIGHT =  "MyBookmarkFlights";
    /**
     * Bookmarks come in pairs of a screen name and a _List action, for flights, shop and dine, and
     * art and culture.
     */
    public static String FLURRY_BOOKMARK_FLIGHT_LIST  = "MyBookmarkFlights_List";
    public static String FLURRY_BOOKMARK_SHOP  = "MyBookmarkShop&Dine";
    public static String FLURRY_BOOKMARK_SHOP_LIST  = "MyBookmarkShop&Dine_List";
    public static String FLURRY_BOOKMARK_ART  = "MyBookmarkArt&Culture";
    public static String FLURRY_BOOKMARK_ART_LIST  = "MyBookmarkArt&Culture_List";

    //Art & Culture
    public static String FLURRY_ART_LIST  = "Art&Culture";
    /**
     * The art list screen and its detail screen; no action names are declared for either.
     */
    public static String FLURRY_ART_DETAIL  = "Art&CultureDetailPage";

    //Notice Bar
    public static String FLURRY_NOTICE_CLOSE = "DesktopPanel_Close";
    /**
     * The field names say NOTICE, but the values log under the DesktopPanel prefix, for close,
     * open detail and flight detail.
     */
    public static String FLURRY_NOTICE_CLICK_TO_SEE_DETAIL  = "DesktopPanel_ClickToSeeDetail";
    public static String FLURRY_NOTICE_FLIGHT_DETAIL = "DesktopPanel_FlightDetail";

    //Personalize Home Page
    public static String FLURRY_PERSONAL_DESKTOP  = "ShortcutIcon";
    /**
     * The ShortcutIcon screen name and its add, remove and back actions.
     */
    public static String FLURRY_SHORTCUT_ADD  = "ShortcutIcon_Add";
    public static String FLURRY_SHORTCUT_REMOVE = "ShortcutIcon_Remove";
    public static String FLURRY_SHORTCUT_BACK = "ShortcutIcon_Back";

    //Chat bot
    public static String FLURRY_CHATBOT_ARRIVAL_DETAIL_TRACK_OFF  = "ChatBotArrivalFlight_TrackFlightOff";
    /**
     * Chat bot tracking reuses the TrackFlightOn and TrackFlightOff suffixes of the detail pages
     * under a ChatBot prefix. Tracking from chat is therefore counted apart from tracking on a
     * flight detail page.
     */
    public static String FLURRY_CHATBOT_ARRIVAL_DETAIL_TRACK_ON  = "ChatBotArrivalFlight_TrackFlightOn";
    public static String FLURRY_CHATBOT_DEPARTURE_DETAIL_TRACK_OFF  = "ChatBotDepartureFlight_TrackFlightOff";
    public static String FLURRY_CHATBOT_DEPARTURE_DETAIL_TRACK_ON  = "ChatBotDepartureFlight_TrackFlightOn";

    //Park
    public static String FLURRY_SMART_CAR_PARK  ="CarParkServicesBooking";
    /**
     * Car park booking names have no underscore action suffix; for example,
     * CarParkServicesBookingChooseEntryTime. They are declared in the sequence introduction, entry
     * time, exit time, car park and payment, then the confirm, order and modify pages.
     */
    public static String FLURRY_SMART_CAR_PARK_INTRODUCTION  = "CarParkServicesBookingIntroduction";
    public static String FLURRY_SMART_CAR_PARK_CHOOSE_ENTRY_TIME = "CarParkServicesBookingChooseEntryTime";
    public static String FLURRY_SMART_CAR_PARK_CHOOSE_EXIT_TIME = "CarParkServicesBookingChooseExitTime";
    public static String FLURRY_SMART_CAR_PARK_CHOOSE_CAR_PARK = "CarParkServicesBookingChooseCarPark";
    public static String FLURRY_SMART_CAR_PARK_CHOOSE_PAYMENT = "CarParkServicesBookingChoosePayment";
    public static String FLURRY_SMART_CAR_PARK_CONFIRM_ORDERY  = "CarParkServicesConfirmOrder";
    public static String FLURRY_SMART_CAR_PARK_MY_PARKING_ORDERY = "CarParkServicesMyParkingOrder";
    public static String FLURRY_SMART_CAR_PARK_MODIFY_MY_PARKING_ORDERY = "CarParkServicesModifyMyOrder";

    /**
     * Reserve-now and payment share the CarParkServicesBooking prefix with the booking steps
     * above.
     */
    public static String FLURRY_SMART_CAR_PARK_RESERVE_NOW = "CarParkServicesBookingReserveNow";
    public static String FLURRY_SMART_CAR_PARK_PAYMENT = "CarParkServicesBookingPayment";

    /**
     * Parking information screen names, outside the booking prefix.
     */
    public static String FLURRY_CAR_PARK  = "Car_Parking";
    public static String FLURRY_PARK_CHARGE  = "CarParkParkingCharges";
    public static String FLURRY_PARK_SPACE  = "CarParkSpaceAvailability";

    //Setting
    public static String FLURRY_SETTING  = "Setting";
    /**
     * Each of the five languages has its own name, one per choice. Each on/off option has a pair
     * of names, so a toggle logs the name for its new state. The two notification toggles are told
     * apart only by the 1 and 2 in their values.
     */
    public static String FLURRY_SETTING_LANG_EN  = "Setting_LanguageEN";
    public static String FLURRY_SETTING_LANG_SC  = "Setting_LanguageGC";
    public static String FLURRY_SETTING_LANG_TC  = "Setting_LanguageTC";
    public static String FLURRY_SETTING_LANG_KR  = "Setting_LanguageKR";
    public static String FLURRY_SETTING_LANG_JP  = "Setting_LanguageJP";
    public static String FLURRY_SETTING_ACCESSIBILITY  = "Setting_AccessiblityStatement";
    public static String FLURRY_SETTING_TERM_COND  = "Setting_Terms&Conditions";
    public static String FLURRY_SETTING_PRIVACY  = "Setting_PrivacyPolicy";
    public static String FLURRY_SETTING_CONTACT  = "Setting_ContactUs";
    public static String FLURRY_SETTING_ELEVATOR_ON  = "Setting_UseElevatorOnlyOn";
    public static String FLURRY_SETTING_ELEVATOR_OFF  = "Setting_UseElevatorOnlyOff";
    public static String FLURRY_SETTING_NOTIF_1_ON  = "Setting_Notification1On";
    public static String FLURRY_SETTING_NOTIF_1_OFF  = "Setting_Notification1Off";
    public static String FLURRY_SETTING_NOTIF_2_ON  = "Setting_Notification2On";
    public static String FLURRY_SETTING_NOTIF_2_OFF  = "Setting_Notification2Off";
    public static String FLURRY_SETTING_TIPS  = "Setting_UsageTips";
    /**
     * The theme choice logs one of two names, matching the classic and personalized home page
     * event families.
     */
    public static String FLURRY_SETTING_CLASSIC_MODE  = "Setting_ThemeClassicMode";
    public static String FLURRY_SETTING_PERSONAL_MODE  = "Setting_ThemePersonalizeMode";
    public static String FLURRY_SETTING_BACK  = "Setting_Back";

    // Transport
    public static String FLURRY_MORE  = "More";
    /**
     * FLURRY_MORE above is the More screen name, declared in this group. Result-page actions use
     * the TransportTo&FromAirportResult prefix and the city search page uses TransportTo&FromCity,
     * so the from, to, switch and option-done actions each exist once per page.
     */
    public static String FLURRY_TRANPOSRT_TO_FROM_CITY = "TransportTo&FromAirport";
    public static String FLURRY_TRANPOSRT_DETAIL_PAGE  = "TransportTo&FromAirportDetailPage";
    public static String FLURRY_TRANPOSRT_DETAIL_LIST  = "TransportTo&FromAirportDetailPage_List";
    public static String FLURRY_TRANPOSRT_DETAIL_NOTICE  = "TransportTo&FromAirportDetailPage_TextLinkImportantNotice";
    public static String FLURRY_TRANPOSRT_RESULT_LIST  = "TransportTo&FromAirportResult";
    public static String FLURRY_TRANPOSRT_USEFUL_LINK  = "UsefulLink&Number";
    public static String FLURRY_TRANPOSRT_NUMBER_LIST  = "UsefulLink&Number_List";
    public static String FLURRY_TRANPOSRT_SEARCH_RESULT_LIST  = "TransportTo&FromAirportResult_List";
    public static String FLURRY_TRANPOSRT_SEARCH_RESULT_MAP  = "TransportTo&FromAirportResult_PinMap";
    public static String FLURRY_TRANPOSRT_SEARCH_RESULT_TAB_DAY  = "TransportTo&FromAirportResult_TabDaytime";
    public static String FLURRY_TRANPOSRT_SEARCH_RESULT_TAB_NIGHT  = "TransportTo&FromAirportResult_TabOvernight";
    /**
     * Less walking is a toggle logged as an On or Off name, like the tracking and settings pairs.
     */
    public static String FLURRY_TRANPOSRT_SEARCH_RESULT_LESS_WALK_ON  = "TransportTo&FromAirportResult_LessWalkingOn";
    public static String FLURRY_TRANPOSRT_SEARCH_RESULT_LESS_WALK_OFF  = "TransportTo&FromAirportResult_LessWalkingOff";
    public static String FLURRY_TRANPOSRT_SEARCH_RESULT_FROM  = "TransportTo&FromAirportResult_SearchFrom";
    public static String FLURRY_TRANPOSRT_SEARCH_RESULT_TO  = "TransportTo&FromAirportResult_SearchTo";
    public static String FLURRY_TRANPOSRT_SEARCH_RESULT_SELECT_PLACE  = "TransportTo&FromAirportResult_OptionDone";
    public static String FLURRY_TRANPOSRT_SEARCH_RESULT_SWITCH  = "TransportTo&FromAirportResult_SwitchFromTo";
    public static String FLURRY_TRANPOSRT_SEARCH_FROM  = "TransportTo&FromCity_SearchFrom";
    public static String FLURRY_TRANPOSRT_SEARCH_TO  = "TransportTo&FromCity_SearchTo";
    public static String FLURRY_TRANPOSRT_SEARCH_LIST  = "TransportTo&FromCity_List";
    public static String FLURRY_TRANPOSRT_SEARCH_LINK  = "TransportTo&FromCity_UsefulLink&Number";
    public static String FLURRY_TRANPOSRT_SEARCH_NOTICE  = "TransportTo&FromAirport_TextLinkImportantNotice";
    public static String FLURRY_TRANPOSRT_SEARCH_SWITCH  = "TransportTo&FromCity_SwitchFromTo";
    public static String FLURRY_TRANPOSRT_SEARCH_SELECT_PLACE = "TransportTo&FromCity_OptionDone";

    //More
    public static String FLURRY_MORE_APP_1  = "More_IconMyHongKongGuide";
    /**
     * Each icon tap on the More screen has its own name with the More_ prefix. The three app
     * fields are numbered in their field names, while their values name the linked apps.
     */
    public static String FLURRY_MORE_APP_2  = "More_IconHongKongeTransport";
    public static String FLURRY_MORE_APP_3  = "More_IconSafeguardHK";
    public static String FLURRY_MORE_WIFI  = "More_StayConnected";
    public static String FLURRY_MORE_SHOPONLINENOW  = "More_ShopOnlineNow";
    public static String FLURRY_MORE_WEATHER  = "More_Weather";
    public static String FLURRY_MORE_SKYLIMO  = "More_Skylimo";
    public static String FLURRY_MORE_PARKING  = "More_Parking";
    public static String FLURRY_MORE_TRANSPORT_TO_FROM  = "More_TransportTo&FromCity";
    public static String FLURRY_MORE_MAINLAND_TRANSPORT  = "More_MainlandTransportConnection";
    public static String FLURRY_MORE_DEP_ARR  = "More_Departures&ArrivalProcedures";
    public static String FLURRY_MORE_FAC  = "More_Facilities&Services";
    public static String FLURRY_MORE_ART_CULT  = "More_Art&Culture";
    public static String FLURRY_MORE_SETTING  = "More_Setting";
    public static String FLURRY_MORE_MAP  = "More_Map";
    public static String FLURRY_MORE_USEFUL_INFO  = "More_UsefulInformation";
    public static String FLURRY_MORE_BOOKMARK  = "More_MyBookmark";
    public static String FLURRY_MORE_FERRY  = "More_SkypierFerrySchedule";
    public static String FLURRY_MORE_COACH  = "More_MainlandCoachSchedule";
    /**
     * Social links on the More screen, one event name per network.
     */
    public static String FLURRY_MORE_FACEBOOK  = "More_Facebook";
    public static String FLURRY_MORE_TWITTER  = "More_Twitter";
    public static String FLURRY_MORE_SINA  = "More_Sina";
    public static String FLURRY_MORE_YOUTUBE  = "More_Youtube";
    public static String FLURRY_MORE_INSTAGRAM  = "More_Instagram";

    //Bottom Bar
    public static String FLURRY_BOTTOM_HOME  = "BottomMenu_Home";
    /**
     * Five names for the five bottom menu tabs. When passed to the helper, each tap also counts a
     * page view, since the helper calls onPageView before logEvent.
     */
    public static String FLURRY_BOTTOM_FLIGHT  = "BottomMenu_FlightSearch";
    public static String FLURRY_BOTTOM_SHOP_DINE  = "BottomMenu_Shop&Dine";
    public static String FLURRY_BOTTOM_MEMBER  = "BottomMenu_Member";
    public static String FLURRY_BOTTOM_MORE  = "BottomMenu_More";

    //About The Airline
    public static String FLURRY_ABOUT_THE_AIRLINE  = "AboutTheAirline";
    /**
     * The airline info screen and its website, contact, online check-in, airline and lounge map
     * pin actions.
     */
    public static String FLURRY_ABOUT_THE_AIRLINE_WEBSITE  = "AboutTheAirline_IconWebsite";
    public static String FLURRY_ABOUT_THE_AIRLINE_CONTACT  = "AboutTheAirline_IconContact";
    public static String FLURRY_ABOUT_THE_AIRLINE_CHECKIN  = "AboutTheAirline_IconOnlineCheckIn";
    public static String FLURRY_ABOUT_THE_AIRLINE_AIRLINE  = "AboutTheAirline_Airline";
    public static String FLURRY_ABOUT_THE_AIRLINE_MAP  = "AboutTheAirline_PinLoungeMap";

    //Airport Coach Schedule
    public static String FLURRY_COACH_LIST_ARRIVAL  = "MainlandCoachScheduleArrivals";
    /**
     * These are the coach schedule screen names and both coach detail pages. The arrival detail
     * page declares seven actions and the departure page four: departure has the mainland coach
     * list, useful contact and the two pins, but no Skylimo, land port check-in or airport link
     * entries.
     */
    public static String FLURRY_COACH_LIST_DEPARTURE  = "MainlandCoachScheduleDepartures";
    public static String FLURRY_COACH_DETAIL_ARRIVAL  = "MainlandCoachScheduleArrivalsDetailPage";
    public static String FLURRY_COACH_ARR_DETAIL_SKY_LIMO  = "MainlandCoachScheduleArrivalsDetailPage_ListSkylimo";
    public static String FLURRY_COACH_ARR_DETAIL_LIST_MAINLAND_COACH  = "MainlandCoachScheduleArrivalsDetailPage_ListMainlandCoach";
    public static String FLURRY_COACH_ARR_DETAIL_LIST_USEFUL_CONTACT  = "MainlandCoachScheduleArrivalsDetailPage_ListUsefulContact";
    public static String FLURRY_COACH_ARR_DETAIL_LIST_AIRLINE_CHECK_IN_AT_PRD_LAND_PORT  = "MainlandCoachScheduleArrivalsDetailPage_ListAirlineCheckInAtPRDLandPorts";
    public static String FLURRY_COACH_ARR_DETAIL_LIST_HK_SHEN_ZHEN_AIRPORT_LINK  = "MainlandCoachScheduleArrivalsDetailPage_ListHongKongShenZhenAirportsLink";
    public static String FLURRY_COACH_ARR_DETAIL_PIN_COACH_TERMINUS  = "MainlandCoachScheduleArrivalsDetailPage_PinCoachTerminus";
    public static String FLURRY_COACH_ARR_DETAIL_PIN_SERVICE_DESK  = "MainlandCoachScheduleArrivalsDetailPage_PinServiceDesk";
    public static String FLURRY_COACH_DEP_DETAIL_LIST_MAINLAND_COACH  = "MainlandCoachScheduleDeparturesDetailPage_ListMainlandCoach";
    public static String FLURRY_COACH_DEP_DETAIL_LIST_USEFUL_CONTACT  = "MainlandCoachScheduleDeparturesDetailPage_ListUsefulContact";
    public static String FLURRY_COACH_DEP_DETAIL_PIN_COACH_TERMINUS  = "MainlandCoachScheduleDeparturesDetailPage_PinCoachTerminus";
    public static String FLURRY_COACH_DEP_DETAIL_PIN_SERVICE_DESK  = "MainlandCoachScheduleDeparturesDetailPage_PinServiceDesk";
    /**
     * The departure detail page name comes after its actions, at the end of the group.
     */
    public static String FLURRY_COACH_DETAIL_DEPARTURE  = "MainlandCoachScheduleDeparturesDetailPage";

    /**
     * Sends one analytics event for the given name, with no parameter map. It calls
     * FlurryAgent.onPageView first, so every call, whether for a screen or a button tap, adds one
     * page view as well as one named event. For example, logging FLURRY_SETTING_BACK counts a page
     * view plus a Setting_Back event. The method does not check its argument, so any string is
     * sent exactly as given.
     */
    public static void logFlurryEventWithNoPara(String flurry_event){
        // The page view is counted before the event on every call, with no condition.
        FlurryAgent.onPageView();
        // Flurry groups events by this exact string, so changing a value above logs under a new
        // event name rather than continuing the old one.
        FlurryAgent.logEvent(flurry_event);
    }

}
