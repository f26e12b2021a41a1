/*
 * One news story: ids, media links, text, author, publish time, like flags and counts, and a short
 * link. Every field has a getter, but only shareImageUrl, shortLink and isExpanded can be changed
 * afterwards. With no constructor arguments, the other values are filled by direct field access.
 */
package live.newscom.models.response;

import java.util.Date;
import java.util.List;

public class NewsData {

    String _id;
    String imageUrl;
    String thumbnailUrl;
    String title;
    String category;
    String type;
    String status;
    String group;
    String lang;
    int publishedIndex;
    String content;
    String shareImageUrl;
    Author author;
    Date publishedTime;
    boolean isLike;
    int defaultLikeCount;
    int userLikeCount;
    int order;
    boolean isCloud;
    String youtube;
    /**
     * Holds a list of strings rather than a single id.
     */
    List<String> deviceId;
    boolean verified;
    boolean userLike;
    String audioUrl;
    String shortLink;
    /**
     * False on construction; only setExpanded changes it. No other field is read or written
     * together with it.
     */
    boolean isExpanded = false;

    public String getShortLink() {
        return shortLink;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    public int getOrder() {
        return order;
    }

    public String getStatus() {
        return status;
    }

    public String getGroup() {
        return group;
    }

    public String getLang() {
        return lang;
    }

    public boolean isLike() {
        return isLike;
    }

    public int getDefaultLikeCount() {
        return defaultLikeCount;
    }

    public int getUserLikeCount() {
        return userLikeCount;
    }

    public boolean isUserLike() {
        return userLike;
    }

    public boolean isVerified() {
        return verified;
    }

    public List<String> getDeviceId() {
        return deviceId;
    }

    public int getPublishedIndex() {
        return publishedIndex;
    }

    public String getId() {
        return _id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public Author getAuthor() {
        return author;
    }

    public Date getPublishedTime() {
        return publishedTime;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    /**
     * Returns the youtube field; the class has no separate video id field.
     */
    public String getVideoId() {
        return youtube;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}
