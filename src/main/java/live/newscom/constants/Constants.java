/*
 * Holds fixed values shared across the app: contact strings, the content language, a news limit of
 * ten, the six default category names in order, the shared-link base, the heading text and one
 * notification id.
 */
package live.newscom.constants;

/**
 * Fixed values shared by the screens, the database and the messaging service.
 */
public class Constants {
    public static final String PHONE = "910000000000";
    public static final String MAIL_ID = "contact@newscom.live";
    public static final String WEB = "https://newscom.live";
    public static final String LANG = "Malayalam";
    public static final int NEWS_LIMIT = 10;
    public static final String[] categoryNames = {"Kerala", "India", "World News", "Sports", "Business", "Entertainment"};
    public static final String BASE_DYNAMIC_LINK = "https://newscom.page.link";
    public static final String HEADLINE_ML = "Headlines";
    public static final int NOTIFICATION_ID = 1;
}
