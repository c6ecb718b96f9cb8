/*
 * Stand-in for Google+ PlusShare: builds the share screen's Intent (ACTION_SEND) with the text,
 * content URL and deep link in its extras.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

    private PlusShare() {
    }

    public static class Builder {

        private String type;
        private CharSequence text;
        private Uri contentUrl;
        private String deepLinkId;
        private String title;
        private String description;
        private Uri thumbnailUri;

        /**
         * The activity is ignored, and the Intent built below names no package, while the Google+
         * builder addresses it to the Google+ app.
         */
        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
            this.deepLinkId = deepLinkId;
            this.title = title;
            this.description = description;
            this.thumbnailUri = thumbnailUri;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** Intent.ACTION_SEND with the type, EXTRA_TEXT and the extras that were set. */
        public Intent getIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (type != null) {
                intent.setType(type);
            }
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            putIfSet(intent, "contentUrl", contentUrl == null ? null : contentUrl.toString());
            putIfSet(intent, "deepLinkId", deepLinkId);
            putIfSet(intent, "title", title);
            putIfSet(intent, "description", description);
            putIfSet(intent, "thumbnailUri", thumbnailUri == null ? null : thumbnailUri.toString());
            return intent;
        }

        private static void putIfSet(Intent intent, String key, String value) {
            if (value != null) {
                intent.putExtra(key, value);
            }
        }
    }
}
