// Stand-in for the support Custom Tabs library: the URL opens through a plain ACTION_VIEW intent.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CustomTabsIntent {
    public final Intent intent;

    private CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static class Builder {
        /**
         * The colour is ignored here, while the support library puts it in the intent's extras.
         */
        public Builder setToolbarColor(int color) {
            return this;
        }

        public Builder enableUrlBarHiding() {
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(new Intent(Intent.ACTION_VIEW));
        }
    }
}
