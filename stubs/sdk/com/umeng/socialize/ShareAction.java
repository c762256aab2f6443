// Stand-in for Umeng U-Share's com.umeng.socialize.ShareAction (SDK not served by any registry).
// The share is handed to Android's ACTION_SEND (text/plain, image/* with an image): the title goes in
// EXTRA_SUBJECT, the text and the target url in EXTRA_TEXT, the image in EXTRA_STREAM. open() shows
// the system chooser, share() sends directly.
// The listener gets onResult when the intent could be started, onError when no activity handles it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private UMImage media;
    private String title;
    private String text;
    private String targetUrl;
    private SHARE_MEDIA[] displayList;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Share panel: the system chooser over ACTION_SEND. */
    public void open() {
        SHARE_MEDIA reported = platform;
        if (reported == null && displayList != null && displayList.length > 0) {
            reported = displayList[0];
        }
        start(true, reported);
    }

    /** Direct share: ACTION_SEND without a chooser. */
    public void share() {
        start(false, platform);
    }

    private void start(boolean chooser, SHARE_MEDIA reported) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        StringBuilder body = new StringBuilder();
        if (text != null) {
            body.append(text);
        }
        if (targetUrl != null) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(targetUrl);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());

        if (activity == null) {
            fail(reported, "2008 no activity to share from");
            return;
        }
        Uri image = media == null ? null : media.toUri(activity);
        if (image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image);
        }
        // Umeng reports code 2008 when the target app is missing; the app's listener looks for it.
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            fail(reported, "2008 no app handles ACTION_SEND");
            return;
        }
        try {
            activity.startActivity(chooser ? Intent.createChooser(send, title) : send);
        } catch (ActivityNotFoundException e) {
            fail(reported, "2008 " + e.getMessage());
            return;
        }
        if (callback != null) {
            callback.onResult(reported);
        }
    }

    private void fail(SHARE_MEDIA reported, String message) {
        if (callback != null) {
            callback.onError(reported, new Throwable(message));
        }
    }
}
