/*
 * Checks NewsListAdapter.getDate: the current date gives "Today," and a date 24 hours earlier
 * gives its dd/MM/yyyy form followed by a comma.
 */
package live.newscom.home;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsListAdapterTest {

    @Test
    public void storiesOfTodayAreLabelledTodayAndOthersByTheirDate() {
        // Only getDate is called, so the adapter is built with an empty list and a null final
        // argument.
        NewsListAdapter adapter = new NewsListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), "native", null);
        assertEquals("Today,", adapter.getDate(new Date()));
        Date yesterday = new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(yesterday) + ",", adapter.getDate(yesterday));
    }
}
