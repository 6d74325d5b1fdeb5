package info.galdavia.googleurlshorter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ShortenerStub;

/**
 * The app's start here, where Robolectric is the Android host: starts the shortener stand-in,
 * points ShortURL at it, launches MainActivity as the launcher does, shortens -Durl=... when given,
 * and prints the screen. It asserts nothing, and the default test run leaves it out:
 * mvn -q test -Dtest=StartApp [-Durl=http://example.com/]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer stub = ShortenerStub.start(0);
        System.setProperty(ShortURL.API_PROPERTY, "http://127.0.0.1:" + stub.getAddress().getPort() + ShortenerStub.API_PATH);
        MainActivity activity = MainActivityTest.launch();
        if (System.getProperty("url") != null) {
            MainActivityTest.shorten(activity, System.getProperty("url"));
        }
        System.out.println("URL field: " + MainActivityTest.field(activity).getText());
        System.out.println("Result:    " + MainActivityTest.label(activity).getText());
        int rows = MainActivityTest.list(activity).getChildCount();
        System.out.println("History:   " + rows + " row(s)");
        for (int i = 0; i < rows; i++) {
            System.out.println("  " + MainActivityTest.row(activity, i));
        }
        stub.stop(0);
    }
}
