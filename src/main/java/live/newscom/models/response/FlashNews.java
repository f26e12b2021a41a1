/*
 * Read-only flash item with background, font size, order, time, title and image. It has no setters
 * or constructor arguments, so its values come from direct field access.
 */
package live.newscom.models.response;

public class FlashNews {

    String flashBackground;
    double fontSize;
    int order;
    int time;
    String title;
    String imageUrl;

    public int getOrder() {
        return order;
    }

    public String getFlashBackground() {
        return flashBackground;
    }

    public double getFontSize() {
        return fontSize;
    }

    public int getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
