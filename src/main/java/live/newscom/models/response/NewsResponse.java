/*
 * Wraps a list of NewsData with a success flag, a limit and a total count, all exposed read-only.
 */
package live.newscom.models.response;

import java.util.List;

public class NewsResponse {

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
