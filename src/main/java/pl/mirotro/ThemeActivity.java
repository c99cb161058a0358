/*
 * Base for the app's screens: on creation it applies the navigation bar colour. It stores and
 * reads the current page as one string extra on the activity's intent.
 */
package pl.mirotro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pl.mirotro.tools.ToolUtils;

public abstract class ThemeActivity extends AppCompatActivity {
    protected BaseActivity.PageType getCurrentPage() {
        return BaseActivity.PageType.fromName(
                getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE"));
    }

    protected String getCurrentPageName() {
        return getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE");
    }

    protected void setPageName(String page) {
        getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE", page);
    }

    protected void setPage(BaseActivity.PageType page) {
        // Stores the enum name, the same string form that setPageName writes and
        // getCurrentPageName returns.
        getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE", page.name());
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        ToolUtils.applyNavigationBarColor(this);
    }
}
