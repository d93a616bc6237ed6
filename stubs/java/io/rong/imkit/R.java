// Small working replacement of the IM SDK's UI-kit resource class: the one id the app reads, equal to the app's own id.
package io.rong.imkit;

public final class R {
    public static final class id {
        public static int tv_title = com.thevoicelover2.app.R.id.tv_title;
    }
}
