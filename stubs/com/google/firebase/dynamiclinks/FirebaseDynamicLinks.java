// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (com.google.firebase.dynamiclinks),
// whose link service cannot be reached here. It makes short links under the given domain prefix
// and remembers, for this process, the deep link each one stands for.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static final String CODE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseDynamicLinks instance;

    // Short link (without query) -> deep link.
    private final Map<String, Uri> deepLinks = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    // Succeeds with null when the intent's data is none of the short links made here.
    public Task<PendingDynamicLinkData> getDynamicLink(final Intent intent) {
        final TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        final Uri data = intent == null ? null : intent.getData();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Uri deepLink = null;
                if (data != null) {
                    synchronized (deepLinks) {
                        // Only short links made by this process match, compared without their
                        // query and fragment. Firebase resolves a project's links through its
                        // service, so links made elsewhere also resolve.
                        deepLink = deepLinks.get(data.buildUpon().clearQuery().fragment(null).build().toString());
                    }
                }
                source.setResult(deepLink == null ? null : new PendingDynamicLinkData(deepLink));
            }
        });
        return source.getTask();
    }

    Task<ShortDynamicLink> shorten(final Uri link, final String domainUriPrefix) {
        final TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (link == null || domainUriPrefix == null) {
                    source.setException(new IllegalArgumentException("A link and a domain URI prefix are required."));
                    return;
                }
                String prefix = domainUriPrefix.replaceAll("/+$", "");
                Uri shortLink;
                synchronized (deepLinks) {
                    do {
                        shortLink = Uri.parse(prefix + "/" + newCode());
                    } while (deepLinks.containsKey(shortLink.toString()));
                    deepLinks.put(shortLink.toString(), link);
                }
                source.setResult(new ShortDynamicLink(shortLink));
            }
        });
        return source.getTask();
    }

    private String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
        }
        return code.toString();
    }
}
