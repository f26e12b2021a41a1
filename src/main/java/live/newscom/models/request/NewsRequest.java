/*
 * Holds the parameters of a news request, each a String even when numeric, all set once by the
 * constructor. It has no getters, so its values can only be read through its fields, for example
 * by a reflection-based serializer.
 */
package live.newscom.models.request;

public class NewsRequest {

    String limit;
    String publishedIndex;
    String type;
    String category;
    String categoryList;
    String lang;
    String deviceId;
    String group;
    String categoryFilter;

    public NewsRequest(String limit, String publishedIndex, String type, String category, String categoryList,
                       String lang, String deviceId, String group, String categoryFilter) {
        this.limit = limit;
        this.publishedIndex = publishedIndex;
        this.type = type;
        this.category = category;
        this.categoryList = categoryList;
        this.lang = lang;
        this.deviceId = deviceId;
        this.group = group;
        this.categoryFilter = categoryFilter;

    }
}
