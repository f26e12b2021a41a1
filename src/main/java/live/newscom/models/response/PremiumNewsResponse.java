/*
 * Has the same shape as NewsResponse: a success flag, limit, total and a NewsData list, all
 * read-only.
 */
package live.newscom.models.response;

import java.util.List;

public class PremiumNewsResponse {

    boolean success;
    int limit;
    List<NewsData> data;
    int total;

    public boolean isSuccess() {
        return success;
    }

    public int getLimit() {
        return limit;
    }

    public List<NewsData> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
