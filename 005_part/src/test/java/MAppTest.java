import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Phone;

public class MAppTest {

    /** Launch: MApp sets its exit URI and ends; the phone opens that URI once it has ended. */
    @Test
    public void setsTheExitUriAndEnds() throws Exception {
        String out = Phone.runToEnd("MApp", 30000);
        assertTrue(out, out.contains("notifyDestroyed"));
        assertTrue(out, out.contains("Exit URI, opened by the phone: "
                + "http://downloads.example/app/preload/download.ashx?t=1&m=LX265&c=1"));
    }
}
