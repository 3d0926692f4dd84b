/*
 * Every field is a compile-time constant except baseUrl, which is read once when the class is
 * first loaded, so setting the property after that has no effect. The default base ends in a slash
 * and the paths have none at the start, so plain concatenation puts one slash between them, as
 * ItemDetailFragment does with stored image paths. Other callers pass a path on its own to an API
 * call, as the item and issue calls do.
 */
package com.drabedex.morarka;

/**
 * The server's address and its endpoints. baseUrl comes from the system property morarka.baseUrl
 * and by default points at this machine, where the stand-in server of stubs/ listens. The others
 * are paths from the host root, with no leading slash; some take more segments at the end.
 */
public class UrlList {
    /**
     * A value set without a trailing slash would join host and path with nothing between them.
     */
    public static final String baseUrl = System.getProperty("morarka.baseUrl", "http://localhost:8765/");

    public static final String selectLanguage = "api/language/list";
    /**
     * Paths that end in a slash take the rest of the address at the end; DrawerUtils appends the
     * language code to this one to fetch that language's texts.
     */
    public static final String getAllWordsList = "api/words/";
    public static final String login = "api/guest/login";
    public static final String register = "api/guest/register";
    public static final String loginWithFb = "api/guest/loginWithFacebook";
    public static final String loginWithGoogle = "api/guest/loginWithGoogle";
    public static final String forgetPwd = "api/guest/forgotPassword";
    public static final String changePassword = "api/guest/changePassword";
    public static final String logout = "api/guest/logout/";
    public static final String updateGuest = "api/guest/update";
    public static final String updateGuestLanguage = "api/guest/language";
    public static final String updateGuestProfile = "api/guest/photo";
    public static final String setAnonymous = "api/guest/anonymous";
    public static final String addGuestToken = "api/guest/token";
    public static final String addGuestVisitor = "api/guest/feedback";
    public static final String addGuestIssue = "api/guest/issue";
    public static final String getGuestCurrentLocation = "api/guest/location";
    public static final String termConditions = "api/terms/";
    public static final String getcountry = "api/country/";
    public static final String getState = "api/state/";
    public static final String aboutDetails = "api/about/";
    public static final String museumList = "api/museum/";
    public static final String visitedMuseum = "api/visitedMuseum";
    public static final String galleryItemlist = "api/gallery/";
    public static final String eventList = "api/event/";
    public static final String eventIntrested = "api/eventAnswer";
    public static final String viewNotification = "api/notification/";
    public static final String allBeaconsList = "api/item/list";
    public static final String bookmarkItemlist = "api/item/bookmarks";
    public static final String getItemDetails = "api/item/beacon";
    public static final String addLikeItem = "api/item/like";
    public static final String addVisitorBeacon = "api/item/visit";
    public static final String sharedItems = "api/item/share";
    public static final String commentList = "api/comment/list";
    public static final String getUserComment = "api/comment/add";
}
