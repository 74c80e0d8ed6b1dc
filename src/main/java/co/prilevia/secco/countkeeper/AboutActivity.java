package co.prilevia.secco.countkeeper;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.EdgeToEdgeUtils;
import co.prilevia.secco.commons.Utils;
import co.prilevia.secco.countkeeper.utils.DesignUtils;

/**
 * Shows the app name, version and developer, with buttons to write an email, visit the website,
 * read the privacy policy and rate the app.
 */
public class AboutActivity extends AppCompatActivity {

    private static final String CLASS_NAME = "AboutActivity ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DesignUtils.setUserTheme(this);
        super.onCreate(savedInstanceState);
        EdgeToEdgeUtils.beforeSetContentView(this);
        setContentView(R.layout.activity_about);
        EdgeToEdgeUtils.afterSetContentView(this);

        setTitle(R.string.about_title);
        new AdUtils(this, findViewById(R.id.adContainerView));

        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, Utils.getApplicationVersion(this)));
        ((TextView) findViewById(R.id.about_developer)).setText(getString(R.string.about_developer, Constants.DEVELOPER));

        findViewById(R.id.about_button_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CountKeeper", CLASS_NAME + "onClick email");
                Utils.sendEmail(AboutActivity.this);
            }
        });
        findViewById(R.id.about_button_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CountKeeper", CLASS_NAME + "onClick website");
                Utils.visitWebpage(AboutActivity.this, Constants.WEBSITE_URL);
            }
        });
        findViewById(R.id.about_button_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CountKeeper", CLASS_NAME + "onClick privacy policy");
                Utils.visitWebpage(AboutActivity.this, Constants.PRIVACY_LINK);
            }
        });
        findViewById(R.id.about_button_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CountKeeper", CLASS_NAME + "onClick rate");
                Utils.visitWebpage(AboutActivity.this, Constants.GP_LINK + getPackageName());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
