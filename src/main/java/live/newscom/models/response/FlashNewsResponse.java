/*
 * Wraps a list of FlashNews with a success flag, a limit and a total count, all exposed read-only.
 */
package live.newscom.models.response;

import java.util.List;

public class FlashNewsResponse {

    boolean success;
    int limit;
    List<FlashNews> data;
    int total;

    public boolean isSuccess() {
        return success;
    }

    public int getLimit() {
        return limit;
    }

    public List<FlashNews> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
