/*
 * An activity showing the app's description and version, an underlined web link, and buttons for
 * feedback, contacts, a channel and donations. onCreate inflates the layout, registers this
 * activity as the click listener for every button and the link, and scrolls the view to its
 * bottom. onClick sends each click to a helper based on the view id. The version read in onCreate
 * is reused in the feedback email subject.
 */
package info.galdavia.googleurlshorter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import info.galdavia.googleurlshorter.R;

public class About extends Activity implements View.OnClickListener {

    ScrollView sv;
    SharedPreferences sharedpreferences;

    int verCode;
    String version;
    TextView tvSubtitle;
    TextView tvLinkWeb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        tvLinkWeb = findViewById(R.id.tv_link_web);
        tvLinkWeb.setClickable(true);
        tvLinkWeb.setOnClickListener(this);
        findViewById(R.id.ibFeedback).setOnClickListener(this);
        findViewById(R.id.ib_feedback_telegram).setOnClickListener(this);
        findViewById(R.id.ib_feedback_whatsapp).setOnClickListener(this);
        findViewById(R.id.ib_learn_more).setOnClickListener(this);
        findViewById(R.id.ib_donate).setOnClickListener(this);

        tvSubtitle = findViewById(R.id.tv_subtitle);
        try {
            // Reads the installed package's own info. If it is not found, the subtitle keeps its
            // layout text and version stays null, so the feedback subject would contain the word
            // "null".
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            verCode = pInfo.versionCode;

            tvSubtitle.setText(getResources().getString(R.string.label_app_description) + "\nv " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SpannableString string = new SpannableString(getResources().getString(R.string.label_app_link_web));
        // Underlines the whole string, from index 0 to its length, so the link looks like a
        // hyperlink.
        string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
        tvLinkWeb.setText(string);

        sv = findViewById(R.id.scrollViewAboutUs);
        // Before layout, getBottom() may still be 0, so this call alone may not move the view.
        sv.scrollTo(0, sv.getBottom());

        // The posted task runs later on the UI thread, after layout has had a chance to give the
        // content its height, so fullScroll can reach the real bottom.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Below API 22 the email chooser opens straight away. From API 22 on it opens only when
     * isDeviceConnected reports a connection, and otherwise a toast is shown.
     */
    private void sendFeedback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Send app " + getResources().getString(R.string.app_name) + " " + version + " feedback");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.lbl_feedback)));
        }
        else if (isDeviceConnected()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Send app " + getResources().getString(R.string.app_name) + " " + version + " feedback");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.lbl_feedback)));
        }
        else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_feedback_not_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A network type the device lacks returns null and counts as disconnected. The result is true
     * if either mobile data or Wi-Fi is CONNECTED.
     */
    private boolean isDeviceConnected() {
        ConnectivityManager connectManager =
                (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobileInfo != null && mobileInfo.getState() ==
                NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() ==
                        NetworkInfo.State.CONNECTED);
    }

    /**
     * Builds a send-to intent addressed through an smsto: URI for the given phone number and
     * limits it to the messaging app's package.
     */
    public void onClickWhatsApp(String phone){
        PackageManager pm = getPackageManager();
        try {
            Uri uri = Uri.parse("smsto:" + phone);
            Intent waIntent = new Intent(Intent.ACTION_SENDTO, uri);

            String text = getResources().getString(R.string.lbl_hello);

            //Check if package exists or not. If not then code
            //in catch block will be called
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, getResources().getString(R.string.lbl_open_with)));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    void openWhatsappContact(String number) {

        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_SENDTO);

        try {

            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

            String url = "smsto:" + number;
            i.setData(Uri.parse(url));
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.lbl_hello));
            i.setPackage("com.whatsapp");
            startActivity(Intent.createChooser(i, ""));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the named package is installed. getPackageInfo throws
     * NameNotFoundException when it is not, and that maps to false.
     */
    public static boolean isAppAvailable(Context context, String appName)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Opens the web link built from the alias. If the messaging app is installed, the intent is
     * limited to it. Otherwise any app that handles the link, such as a browser, can open it.
     */
    public void openTelegramContact(String alias) throws PackageManager.NameNotFoundException {
        if(sharedpreferences == null){
            sharedpreferences = getSharedPreferences(Constants.CREDENTIALS, Context.MODE_PRIVATE);
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://telegram.me/" + alias));

        if(isAppAvailable(getApplicationContext(),"org.telegram.messenger")) {
            i.setPackage("org.telegram.messenger");
        }
        startActivity(i);
    }
    public void openDonate(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The donation address comes from a string resource and opens in whichever app handles
        // that link.
        i.setData(Uri.parse(getString(R.string.label_donate_paypal)));
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Both the telegram feedback button and the learn-more button call openTelegramContact,
        // each with a different string resource as the alias.
        switch (v.getId()) {
            case R.id.ibFeedback:
                sendFeedback();
                break;
            case R.id.ib_feedback_telegram:
                try {
                    openTelegramContact(getResources().getString(R.string.user_profile));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ib_feedback_whatsapp:
                onClickWhatsApp(getResources().getString(R.string.user_number));
                break;
            case R.id.ib_learn_more:
                try {
                    openTelegramContact(getResources().getString(R.string.label_channel));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ib_donate:
                openDonate();
                break;
            default:
                break;
        }
    }
}
