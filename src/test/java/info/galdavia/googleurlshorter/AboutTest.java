/*
 * Robolectric tests of the About screen, each reaching it the way a user would, from
 * MainActivity's menu. The setup checks that the menu item starts About and then builds About from
 * that same intent. click presses a button, drains the main looper and returns the activity it
 * started, or null. install registers a package with the shadow PackageManager, so the screen's
 * checks for an installed app can be switched on partway through a test.
 */
package info.galdavia.googleurlshorter;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import info.galdavia.googleurlshorter.utils.About;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    About about;

    @Before
    public void openAboutFromTheMenu() {
        MainActivity main = MainActivityTest.launch();
        MainActivityTest.chooseMenuItem(main, R.id.action_about_us);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(About.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views exist before any
        // test reads them.
        about = Robolectric.buildActivity(About.class, intent).setup().get();
    }

    Intent click(int id) {
        about.findViewById(id).performClick();
        // Runs the work the click posted before the started intent is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(about).getNextStartedActivity();
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(about.getPackageManager()).installPackage(info);
    }

    @Test
    public void showsDescriptionVersionAndUnderlinedLink() {
        TextView subtitle = about.findViewById(R.id.tv_subtitle);
        // The subtitle is the description, a line break, then "v " and the version name.
        assertEquals(about.getString(R.string.label_app_description) + "\nv 1.0", subtitle.getText().toString());

        CharSequence link = ((TextView) about.findViewById(R.id.tv_link_web)).getText();
        assertEquals(about.getString(R.string.label_app_link_web), link.toString());
        assertEquals(1, ((Spanned) link).getSpans(0, link.length(), UnderlineSpan.class).length);
    }

    @Test
    public void feedbackOpensTheMailChooserOnlyOnline() {
        Intent chooser = click(R.id.ibFeedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to a single feedback address, and its subject holds the app name and
        // version.
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Send app " + about.getString(R.string.app_name) + " 1.0 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With no network the button starts nothing and shows a toast instead.
        MainActivityTest.goOffline(about);
        assertNull(click(R.id.ibFeedback));
        assertEquals(about.getString(R.string.lbl_feedback_not_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telegramAndLearnMoreOpenTheirPagesInTelegramWhenInstalled() {
        Intent profile = click(R.id.ib_feedback_telegram);
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("http://telegram.me/" + about.getString(R.string.user_profile), profile.getDataString());
        // Without the messenger installed, the intent names no package, so any app able to view
        // the link can take it.
        assertNull(profile.getPackage());

        install("org.telegram.messenger");
        Intent channel = click(R.id.ib_learn_more);
        assertEquals("http://telegram.me/" + about.getString(R.string.label_channel), channel.getDataString());
        // Once the package is installed, the same kind of link is aimed at that app only.
        assertEquals("org.telegram.messenger", channel.getPackage());
    }

    @Test
    public void whatsAppNeedsTheAppInstalled() {
        // Without its package installed, the button starts nothing and shows a toast.
        assertNull(click(R.id.ib_feedback_whatsapp));
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());

        install("com.whatsapp");
        Intent chooser = click(R.id.ib_feedback_whatsapp);
        // With the package present, a chooser wraps a SENDTO intent for the stored number, aimed
        // at that package.
        Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals("smsto:" + about.getString(R.string.user_number), message.getDataString());
        assertEquals("com.whatsapp", message.getPackage());
    }

    @Test
    public void donateOpensTheDonationPage() {
        Intent donate = click(R.id.ib_donate);
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals(about.getString(R.string.label_donate_paypal), donate.getDataString());
    }
}
